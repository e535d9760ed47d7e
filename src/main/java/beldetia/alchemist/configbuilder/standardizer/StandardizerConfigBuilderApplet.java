/*
 * Applet that embeds a standardizer ConfigBuilderPanel and exchanges its configuration as XML
 * strings. Failures are not thrown to the caller; they are stored in lastException and read back
 * through hasError and getLastError.
 */
package beldetia.alchemist.configbuilder.standardizer;

import beldetia.alchemist.configbuilder.AbstractConfigurationReader;
import beldetia.alchemist.configbuilder.AbstractConfigurationWriter;
import beldetia.alchemist.configbuilder.ConfigBuilderPanel;
import beldetia.alchemist.configbuilder.ConfigBuilderPanelFactory;
import beldetia.alchemist.configbuilder.ConfigElementFactory;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

@Deprecated
public class StandardizerConfigBuilderApplet extends Applet {

    private static final long serialVersionUID = 2502924191015398953L;

    /**
     * Holds only the latest failure; each new failure replaces it, and getLastError clears it.
     */
    private Exception lastException = null;

    private ConfigBuilderPanel configBuilderPanel = null;

    /**
     * If panel creation fails, the exception is kept and the layout is still built later on the
     * event dispatch thread, but with no panel added.
     */
    public StandardizerConfigBuilderApplet() {
        try {
            setConfigBuilderPanel(ConfigBuilderPanelFactory.createStandardizerPanel());
        } catch (Exception ex) {
            lastException = ex;
        }
        SwingUtilities.invokeLater(() -> {
            setLayout(new BorderLayout());
            if (getConfigBuilderPanel() != null){
                add(getConfigBuilderPanel(), BorderLayout.CENTER);
            }
        });
    }

    public boolean setConfiguration(final String configuration){
        try {
            // Example: a call that fails to parse returns false, and hasError then returns true.
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(configuration.getBytes());
            final AbstractConfigurationReader reader = new StandardizerConfigurationReader(
                    new ConfigElementFactory(ConfigBuilderPanelFactory.DEFAULT_STANDARDIZER_ELEMENT_CONFIGURATION_PATH), inputStream);
            getConfigBuilderPanel().readConfiguration(reader);
            return true;
        } catch (Exception e) {
            lastException = e;
        }
        return false;
    }

    public String getConfiguration(){
        // Returns an empty string when writing fails.
        String result = "";
        try {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final AbstractConfigurationWriter writer = new StandardizerConfigurationWriter(outputStream);
            getConfigBuilderPanel().writeConfiguration(writer);
            outputStream.flush();
            result = outputStream.toString();
        } catch (Exception e) {
            lastException = e;
        }
        return result;
    }

    /**
     * Reading the error also clears it, so a second call returns an empty string and hasError
     * returns false; the returned text is the exception's message.
     */
    public String getLastError(){
        String str = "";
        if (lastException != null){
            str = lastException.getMessage();
            lastException = null;
        }
        return str;
    }

    public boolean hasError(){
        return lastException != null;
    }

    protected void setConfigBuilderPanel(ConfigBuilderPanel configBuilderPanel) {
        this.configBuilderPanel = configBuilderPanel;
    }

    protected ConfigBuilderPanel getConfigBuilderPanel() {
        return configBuilderPanel;
    }
}
