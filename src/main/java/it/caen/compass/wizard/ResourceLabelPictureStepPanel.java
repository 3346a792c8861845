package it.caen.compass.wizard;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Step panel showing an HTML text read from a resource (relative to this package)
 * with an optional picture.
 */
public class ResourceLabelPictureStepPanel extends LabelStepPanel {

    private static final Logger LOG = Logger.getLogger(ResourceLabelPictureStepPanel.class.getName());

    /**
     * @param resource HTML resource path, relative to this package
     * @param picture image file name under images/, or null for no picture
     */
    public ResourceLabelPictureStepPanel(String resource, String picture) {
        super();
        setText(readResource(resource));
        if (picture != null) {
            getLabel().setIcon(getIcon(picture));
        }
    }

    private static String readResource(String resource) {
        try (InputStream in = ResourceLabelPictureStepPanel.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "missing resource " + resource, ex); //NOI18N
            return resource;
        }
    }
}
