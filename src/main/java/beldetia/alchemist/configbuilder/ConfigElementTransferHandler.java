/*
 * Lets a user drag a ConfigElement from a source list and drop it on a destination list, which
 * hands it to the ConfigBuilderPanel. Drags start only from the source list and only as copies,
 * and drops are accepted only on the destination for the ConfigElement flavor.
 */
package beldetia.alchemist.configbuilder;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

@Deprecated
public class ConfigElementTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 9146587976990656436L;

    private final JList source;
    private final JList destination;
    private final ConfigBuilderPanel configBuilderPanel;

    public ConfigElementTransferHandler(final JList source, final JList destination, final ConfigBuilderPanel configBuilderPanel) {
        super();
        this.source = source;
        this.destination = destination;
        this.configBuilderPanel = configBuilderPanel;
    }

    @Override
    public boolean canImport(final JComponent comp, final DataFlavor[] transferFlavors) {
        // Example: flavors [A, FLAVOR] offered to the destination return true at the second entry,
        // while any other component, or no matching MIME type, gives false.
        if (comp.equals(destination)){
            for (int i = 0; i < transferFlavors.length; i++){
                if (transferFlavors[i].isMimeTypeEqual(ConfigElement.FLAVOR)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        // The selected list value is itself the Transferable; any other component yields null, so
        // no transfer starts.
        return c.equals(source) ? (ConfigElement) ((JList) c).getSelectedValue() : null;
    }

    @Override
    public int getSourceActions(final JComponent c) {
        // COPY only, so the dragged item stays in the source list.
        return c.equals(source) ? COPY : NONE;
    }

    @Override
    public boolean importData(final JComponent comp, final Transferable t) {
        if (comp.equals(destination)){
            try {
                configBuilderPanel.addElement((ConfigElement) t.getTransferData(ConfigElement.FLAVOR));
            } catch (final UnsupportedFlavorException | IOException e) {
            }
            return true;
        } else {
            return false;
        }
    }

}
