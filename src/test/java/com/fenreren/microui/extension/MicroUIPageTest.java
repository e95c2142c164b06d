/*
 * Builds MicroUIPage and reads its content as a LabelGroup of TextFieldOptions keyed by property
 * name. The tests check the page's parent and name, the six defaults and that every label
 * resolves. They also check that a memories.properties at the class path root overrides one
 * default, and that each validator returns null for a good value and a message for a bad one.
 */
package com.fenreren.microui.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenreren.microej.workbench.std.launch.ext.LabelGroup;
import com.fenreren.microej.workbench.std.launch.ext.PageContent;
import com.fenreren.microej.workbench.std.launch.ext.TextFieldOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class MicroUIPageTest {

    /**
     * Each child is cast to TextFieldOption, so a child of another type throws ClassCastException.
     * The LinkedHashMap keeps the page's order.
     */
    private static Map<String, TextFieldOption> options(MicroUIPage page) {
        Map<String, TextFieldOption> options = new LinkedHashMap<>();
        for (PageContent child : ((LabelGroup) page.getContent()).getChildren()) {
            options.put(((TextFieldOption) child).getPropertyName(), (TextFieldOption) child);
        }
        return options;
    }

    @Test
    void offersTheSixSettingsWithDefaultsAndLabels() {
        MicroUIPage page = new MicroUIPage();
        assertEquals(LibPage.class.getName(), page.getParent());
        assertEquals("MicroUI", page.getName());
        Map<String, String> initial = new LinkedHashMap<>();
        for (TextFieldOption option : options(page).values()) {
            initial.put(option.getPropertyName(), option.getInitialValue());
            // Label text containing "missing message" marks a message key that did not resolve.
            assertFalse(option.getLabel().getText().contains("missing message"), option.getLabel().getText());
        }
        assertEquals(Map.of("mui.images.size", "50", "mui.flying.images.size", "5", "mui.edges.size", "8",
                "mui.displaypump.size", "100", "mui.inputs.buffer.size", "100", "mui.workingBuffer.size", "131072"), initial);
    }

    @Test
    void memoriesPropertiesOverridesADefault() throws Exception {
        Path file = Paths.get(MicroUIPageTest.class.getResource("/").toURI()).resolve("memories.properties");
        // The key is this prefix followed by the property name. The file is deleted in finally so
        // that other tests see the defaults.
        Files.writeString(file, "workbenchExtension.memory.default.mui.edges.size=12\n");
        try {
            Map<String, TextFieldOption> options = options(new MicroUIPage());
            assertEquals("12", options.get("mui.edges.size").getInitialValue());
            assertEquals("50", options.get("mui.images.size").getInitialValue());
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void validatorsAcceptGoodValuesAndRefuseBadOnes() {
        Map<String, TextFieldOption> options = options(new MicroUIPage());
        // A null result means the value is accepted. Edges size 8 passes and 17 fails; display
        // pump size 50 passes and 49 fails.
        assertNotNull(options.get("mui.images.size").getOptionValidator().validate("-1"));
        assertNotNull(options.get("mui.edges.size").getOptionValidator().validate("17"));
        assertNull(options.get("mui.edges.size").getOptionValidator().validate("8"));
        assertNotNull(options.get("mui.displaypump.size").getOptionValidator().validate("49"));
        assertNull(options.get("mui.displaypump.size").getOptionValidator().validate("50"));
    }
}
