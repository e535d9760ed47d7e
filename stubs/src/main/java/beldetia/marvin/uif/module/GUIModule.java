/*
 * Stand-in for the outside toolkit's menu framework: from a DefaultModuleConfiguration it creates one
 * Action per <action> (public no-arg constructor of the named class), the menu bar and the toolbars
 * whose items share those Action instances, and keeps the actions in a registry that applies every
 * configurer to the existing actions and to later ones.
 */
package beldetia.marvin.uif.module;

import beldetia.marvin.uif.builder.DefaultModuleConfiguration;
import beldetia.marvin.uif.model.GUIRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GUIModule {

    /** Action value holding the id of the action in the menu configuration. */
    public static final String ACTION_ID_KEY = "GUIModule_ActionID";

    /** The action registry: one Action per id. */
    public static class Actions {
        private final Map<String, Action> actions = new LinkedHashMap<>();
        private final List<Configurer> configurers = new ArrayList<>();

        private void add(String id, Action action) {
            actions.put(id, action);
            for (Configurer c : configurers) {
                c.configure(action);
            }
        }

        public void addConfigurer(Configurer c) {
            configurers.add(c);
            for (Action a : actions.values()) {
                c.configure(a);
            }
        }

        public Action getAction(String id) {
            return actions.get(id);
        }
    }

    private final Actions actions = new Actions();
    private final GUIRegistry registry = new GUIRegistry();
    private final Map<String, JToolBar> toolBars = new LinkedHashMap<>();
    private final JMenuBar menuBar = new JMenuBar();

    public GUIModule(DefaultModuleConfiguration cfg) throws ConfigurationException {
        NodeList list = cfg.getRoot().getElementsByTagName("action");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            try {
                Action a = (Action) Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
                if (e.hasAttribute("name")) {
                    a.putValue(Action.NAME, e.getAttribute("name"));
                }
                if (e.hasAttribute("tooltip")) {
                    a.putValue(Action.SHORT_DESCRIPTION, e.getAttribute("tooltip"));
                }
                a.putValue(ACTION_ID_KEY, e.getAttribute("id"));
                actions.add(e.getAttribute("id"), a);
            } catch (ReflectiveOperationException | ClassCastException ex) {
                throw new ConfigurationException("Cannot create action " + e.getAttribute("id"), ex);
            }
        }
        list = cfg.getRoot().getElementsByTagName("menubar");
        for (int i = 0; i < list.getLength(); i++) {
            fill(menuBar, (Element) list.item(i));
        }
        list = cfg.getRoot().getElementsByTagName("toolbar");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            JToolBar toolBar = new JToolBar(e.getAttribute("id"));
            fill(toolBar, e);
            toolBars.put(e.getAttribute("id"), toolBar);
            registry.addToolBar(e.getAttribute("id"), number(e, "row"), number(e, "index"));
        }
    }

    private static int number(Element e, String attribute) {
        return e.hasAttribute(attribute) ? Integer.parseInt(e.getAttribute(attribute)) : 0;
    }

    private void fill(JComponent parent, Element element) throws ConfigurationException {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            if ("menu".equals(e.getTagName())) {
                JMenu menu = new JMenu(e.getAttribute("text"));
                fill(menu, e);
                parent.add(menu);
            } else if ("separator".equals(e.getTagName())) {
                if (parent instanceof JMenu) {
                    ((JMenu) parent).addSeparator();
                } else if (parent instanceof JToolBar) {
                    ((JToolBar) parent).addSeparator();
                }
            } else if ("item".equals(e.getTagName())) {
                Action a = actions.getAction(e.getAttribute("action"));
                if (a == null) {
                    throw new ConfigurationException("Unknown action " + e.getAttribute("action"), null);
                }
                parent.add(parent instanceof JToolBar ? new JButton(a) : new JMenuItem(a));
            }
        }
    }

    public void addConfigurer(Configurer c) {
        actions.addConfigurer(c);
    }

    public Actions getActions() {
        return actions;
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    public JToolBar getToolBar(String id) {
        return toolBars.get(id);
    }

    public String[] getToolBarIDs() {
        return toolBars.keySet().toArray(new String[0]);
    }

    public GUIRegistry getGUIRegistry() {
        return registry;
    }

    /** Puts the actions into the component's action map under their ids. */
    public void bindComponent(JComponent c) {
        for (Map.Entry<String, Action> e : actions.actions.entrySet()) {
            c.getActionMap().put(e.getKey(), e.getValue());
        }
    }
}
