package examples;

import com.fenreren.microej.workbench.std.launch.ext.LabelGroup;
import com.fenreren.microej.workbench.std.launch.ext.PageContent;
import com.fenreren.microej.workbench.std.launch.ext.TextFieldOption;
import com.fenreren.microui.extension.MicroUIPage;

/**
 * Does the IDE's part for the MicroUI launch page (009): creates the page and prints where it goes
 * and, for each option, its label, property key and initial value.
 */
public class MicroUIPageExample {

    public static void main(String[] args) {
        MicroUIPage page = new MicroUIPage();
        System.out.println("parent: " + page.getParent());
        System.out.println("name:   " + page.getName());
        for (PageContent child : ((LabelGroup) page.getContent()).getChildren()) {
            TextFieldOption option = (TextFieldOption) child;
            System.out.println(option.getLabel().getText() + " (" + option.getPropertyName() + ") = " + option.getInitialValue());
        }
    }
}
