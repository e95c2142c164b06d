/*
 * Builds a settings page of six numeric text fields, attached under LibPage. The constructor loads
 * the optional /memories.properties resource once. getContent then builds the options. Each
 * option's initial value comes from that resource through getDefaultValue, or from a constant when
 * the resource has no usable value. Each option also gets a label, a property key, a validator and
 * an XHTML description taken from MicroUIMessages. All six are returned in one LabelGroup. The
 * page supplies no description or visibility expression, and finalize does nothing.
 */
package com.fenreren.microui.extension;

import com.fenreren.microej.workbench.extension.Page;
import com.fenreren.microej.workbench.extension.PagesResolver;
import com.fenreren.microej.workbench.std.launch.ext.Description;
import com.fenreren.microej.workbench.std.launch.ext.LabelGroup;
import com.fenreren.microej.workbench.std.launch.ext.PageContent;
import com.fenreren.microej.workbench.std.launch.ext.StringLabel;
import com.fenreren.microej.workbench.std.launch.ext.TextFieldOption;
import com.fenreren.microej.workbench.std.launch.ext.XHTMLDescription;
import com.fenreren.microej.workbench.std.launch.ext.expr.Expression;
import com.fenreren.microej.workbench.std.launch.ext.validator.IntervalOptionValidator;
import com.fenreren.microej.workbench.std.launch.ext.validator.UIntBoundOptionValidator;
import com.fenreren.microej.workbench.std.launch.ext.validator.UIntOptionValidator;

import java.io.InputStream;
import java.util.Properties;

public class MicroUIPage implements Page {

    /**
     * These are the keys each option's value is stored under. The same keys, placed after
     * DEFAULT_VALUE_PREFIX, look up overriding defaults in the resource file.
     */
    private static final String NBIMAGES_PROPERTY = "mui.images.size"; //$NON-NLS-1$

    private static final String NBFIMAGES_PROPERTY = "mui.flying.images.size"; //$NON-NLS-1$

    private static final String NBEDGES_PROPERTY = "mui.edges.size"; //$NON-NLS-1$

    private static final String DISPLAYPUMPSIZE_PROPERTY = "mui.displaypump.size"; //$NON-NLS-1$

    private static final String NBEVENTS_PROPERTY = "mui.inputs.buffer.size"; //$NON-NLS-1$

    private static final String WORKINGBUFFER_PROPERTY = "mui.workingBuffer.size"; //$NON-NLS-1$

    /**
     * The leading slash makes getResourceAsStream resolve the name from the classpath root rather
     * than from this class's package.
     */
    private static final String DEFAULT_VALUE_FILE = "/memories.properties"; //$NON-NLS-1$

    /**
     * The prefix goes in front of an option key, so the image count default is read from
     * workbenchExtension.memory.default.mui.images.size.
     */
    private static final String DEFAULT_VALUE_PREFIX = "workbenchExtension.memory.default."; //$NON-NLS-1$

    /**
     * These constants are the fallback values, used when the resource lacks a key or its value
     * does not parse.
     */
    private static final int NBIMAGES_DEFAULT = 50;

    private static final int NBFIMAGES_DEFAULT = 5;

    private static final int NBEDGES_DEFAULT = 8;

    private static final int DPSIZE_DEFAULT = 100;

    private static final int NBEVENTS_DEFAULT = 100;

    /**
     * 128 * 1024 = 131072.
     */
    private static final int WORKINGBUFFER_DEFAULT = 128 * 1024;

    /**
     * Filled once in the constructor and afterwards only read by getDefaultValue; stays empty if
     * loading fails.
     */
    private final Properties memoriesProperties;

    public MicroUIPage() {

        this.memoriesProperties = new Properties();

        // If the resource is absent the stream is null, so Properties.load throws. The catch then
        // leaves the table empty, and every option falls back to its constant.
        try (InputStream stream = getClass().getResourceAsStream(DEFAULT_VALUE_FILE)) {
            this.memoriesProperties.load(stream);
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public String getParent() {
        // The parent page is named by LibPage's class name.
        return LibPage.class.getName();
    }

    @Override
    public String getName() {
        return MicroUIMessages.CategoryMicroUI;
    }

    /**
     * Each call builds new option objects, and each initial value is resolved at that moment from
     * the loaded table.
     */
    @Override
    public PageContent getContent() {
        // Number of stored images
        final TextFieldOption nbImagesOption = new TextFieldOption(new StringLabel(MicroUIMessages.MUILabelNumberOfImages),
                NBIMAGES_PROPERTY);
        nbImagesOption.setOptionValidator(new UIntOptionValidator(MicroUIMessages.MUILabelNumberOfImages));
        nbImagesOption.setInitialValue(Integer.toString(this.getDefaultValue(NBIMAGES_PROPERTY, NBIMAGES_DEFAULT)));
        nbImagesOption.setDescription(new XHTMLDescription(MicroUIMessages.MicroUIDescImages));

        // Default number of flying images
        final TextFieldOption nbFImagesOption = new TextFieldOption(new StringLabel(MicroUIMessages.MUILabelNumberOfFlyingImages),
                NBFIMAGES_PROPERTY);
        nbFImagesOption.setOptionValidator(new UIntOptionValidator(MicroUIMessages.MUILabelNumberOfFlyingImages));
        nbFImagesOption.setInitialValue(Integer.toString(this.getDefaultValue(NBFIMAGES_PROPERTY, NBFIMAGES_DEFAULT)));
        nbFImagesOption.setDescription(new XHTMLDescription(MicroUIMessages.MicroUIDescFImages));

        // Default number of edges
        final TextFieldOption nbEdgesOption = new TextFieldOption(new StringLabel(MicroUIMessages.MUILabelNumberOfEdges),
                NBEDGES_PROPERTY);
        // This validator is built with the bounds 4 and 16; the constant default of 8 lies between
        // them.
        nbEdgesOption.setOptionValidator(new IntervalOptionValidator(MicroUIMessages.MUILabelNumberOfEdges, 4L, 16L));
        nbEdgesOption.setInitialValue(Integer.toString(this.getDefaultValue(NBEDGES_PROPERTY, NBEDGES_DEFAULT)));
        nbEdgesOption.setDescription(new XHTMLDescription(MicroUIMessages.MicroUIDescEdges));

        // Default size of the display pump
        final TextFieldOption displayPumpSizeOption = new TextFieldOption(
                new StringLabel(MicroUIMessages.MUILabelDisplayPumpSize), DISPLAYPUMPSIZE_PROPERTY);
        displayPumpSizeOption.setOptionValidator(new UIntBoundOptionValidator(MicroUIMessages.MUILabelDisplayPumpSize, 50L, false));
        displayPumpSizeOption.setInitialValue(Integer.toString(this.getDefaultValue(DISPLAYPUMPSIZE_PROPERTY, DPSIZE_DEFAULT)));
        displayPumpSizeOption.setDescription(new XHTMLDescription(MicroUIMessages.MicroUIDescDisplayPumpSize));

        // Default size of the inputs buffer
        final TextFieldOption maxEventOption = new TextFieldOption(new StringLabel(MicroUIMessages.MUILabelNumberOfEvents),
                NBEVENTS_PROPERTY);
        maxEventOption.setOptionValidator(new UIntBoundOptionValidator(MicroUIMessages.MUILabelNumberOfEvents, 50L, false));
        maxEventOption.setInitialValue(Integer.toString(this.getDefaultValue(NBEVENTS_PROPERTY, NBEVENTS_DEFAULT)));
        maxEventOption.setDescription(new XHTMLDescription(MicroUIMessages.MicroUIDescEvents));

        // Working buffer size
        final TextFieldOption workingBufferOption = new TextFieldOption(
                new StringLabel(MicroUIMessages.MUILabelWorkingBufferSize), WORKINGBUFFER_PROPERTY);
        workingBufferOption.setOptionValidator(new UIntOptionValidator(MicroUIMessages.MUILabelWorkingBufferSize));
        workingBufferOption.setInitialValue(Integer.toString(this.getDefaultValue(WORKINGBUFFER_PROPERTY, WORKINGBUFFER_DEFAULT)));
        workingBufferOption.setDescription(new XHTMLDescription(MicroUIMessages.MicroUIDescWorkingBuffer));

        // The array order sets the order of the six options within the group titled by LabelGroup.
        return new LabelGroup(MicroUIMessages.LabelGroup, new PageContent[] { nbImagesOption, nbFImagesOption, nbEdgesOption,
                displayPumpSizeOption, maxEventOption, workingBufferOption }, 1);
    }

    @Override
    public Description getDescription() {
        // No description is supplied for the page itself; each option carries its own.
        return null;
    }

    @Override
    public void finalize(PagesResolver pagesResolver) {
    }

    @Override
    public Expression getVisibility() {
        // No visibility expression is supplied for this page.
        return null;
    }

    /**
     * Parses the prefixed property as a long and narrows it to int. A missing key yields null,
     * which parseLong rejects, and any parse failure returns the constant. Narrowing keeps the low
     * 32 bits, so 4294967297 becomes 1, while 65536 stays 65536.
     */
    private int getDefaultValue(String key, int defaultConstantValue) {
        try {
            return (int) Long.parseLong(this.memoriesProperties.getProperty(DEFAULT_VALUE_PREFIX + key));
        } catch (Exception e) {
        }
        return defaultConstantValue; // missing or invalid property: default value taken from
        // constant
    }
}
