/*
 * Stand-in for the outside toolkit's menu framework: keeps the row and index of each toolbar of a
 * GUIModule, by toolbar id.
 */
package beldetia.marvin.uif.model;

import java.util.HashMap;
import java.util.Map;

public class GUIRegistry {

    public static class ToolBarInfo {
        private final int row;
        private final int index;

        ToolBarInfo(int row, int index) {
            this.row = row;
            this.index = index;
        }

        public int getRow() {
            return row;
        }

        public int getIndex() {
            return index;
        }
    }

    private final Map<String, ToolBarInfo> toolBars = new HashMap<>();

    public void addToolBar(String id, int row, int index) {
        toolBars.put(id, new ToolBarInfo(row, index));
    }

    public ToolBarInfo getToolBar(String id) {
        return toolBars.get(id);
    }
}
