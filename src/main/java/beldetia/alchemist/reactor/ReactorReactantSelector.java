package beldetia.alchemist.reactor;

import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.utils.AbstractAlchemistMoleculeEditor;
import beldetia.alchemist.utils.AlchemistState;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.iterator.MoleculeIterator;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTabbedPane;

/**
 * <p>
 * This is a page in the reactor wizard.
 * In this page the user is able to select the input molecules for the reactant pools.
 * </p>
 *
 *
 */
@Deprecated
@SuppressWarnings("deprecation")
public class ReactorReactantSelector extends AlchemistPage implements PropertyChangeListener {
	
	/**
	 * This property is used to get the input sources of the reactant pools.
	 */
	public static final String PROPERTY_KEY_REACTANT_INPUT_SOURCES_ARRAY = "ReactorReactantSelector_ReactantInputSources";

	/**
	 * This property is used to get the molecule iterators of the reactant pools.
	 */
	public static final String PROPERTY_KEY_REACTANT_ITERATOR_ARRAY = "ReactorReactantSelector_ReactantIteratorArray";
	/**
	 * This property is used to get the property names stored in the reactant pools.
	 */
	public static final String PROPERTY_KEY_REACTANT_PROPERTY_NAMES = "ReactorReactantSelector_PropertyNames";
	/**
	 * This property is used to get the revisions of the reactant pools.
	 */
	public static final String PROPERTY_KEY_REACTANT_ITERATOR_REVISIONS = "ReactorReactantSelector_IteratorRevisions";
	
	/**
	 * This property is used to get the last used molecule file location.
	 */
	public static final String PROPERTY_KEY_LAST_USED_DIR = "ReactorReactantSelector_LastUsedDir";

	/**
	 * Generated version id.
	 */
	private static final long serialVersionUID = -6786187131297334424L;
	/**
	 * Tabbed pane to select from the reactants.
	 */
	private JTabbedPane tbdPane = null;
	/**
	 * Reaction to show the chosen reactants from.
	 */
	private RxnMolecule reaction = null;
	/**
	 * The path of the chosen files.
	 */
	private String path = "";
	/**
	 * Whether the reaction is reversed or not.
	 */
	private boolean reversed = false;
	
	/**
	 * This is the default constructor
	 */
	public ReactorReactantSelector() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setLayout(new java.awt.BorderLayout());
		this.setSize(new java.awt.Dimension(259,238));
		this.add(getTbdPane(), java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Method to validate the page.
	 * @return <code>true</code> if there are tabs and all of them are valid.
	 */
	@Override
	public boolean isCorrect() {
		// Syncs dialog paths on each validation so every tab's open dialog starts where the last
		// file was opened.
		setDialogPaths();
		boolean retVal;
		AlchemistPage tabPanel;
		//Check if the owned tabs are correct too.
		if(tbdPane.getComponentCount() > 0) {
			retVal = true;
			for(int i = 0;i<tbdPane.getComponentCount();i++) {
				if(tbdPane.getComponent(i) instanceof AlchemistPage) {
					tabPanel = (AlchemistPage)tbdPane.getComponent(i);
					if(tabPanel.isCorrect() == false) {
						retVal = false;
					}
				}
			}
		} else {
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Auxiliary method to synchronize open dialog of the tabs.
	 */
	private void setDialogPaths() {
		// The first pass takes the first tab whose non-empty path differs from the shared path,
		// and the second pass copies it to all tabs. With tabs "/a" and "/b" and shared path "/a",
		// the path becomes "/b" and both tabs get "/b".
		for(int i = 0;i<tbdPane.getComponentCount();i++) {
			if(tbdPane.getComponent(i) instanceof AlchemistPage) {
				if(((ReactorReactantPanel)tbdPane.getComponent(i)).getOpenDialogPath().equalsIgnoreCase("") == false) {
					if(path.equalsIgnoreCase(((ReactorReactantPanel)tbdPane.getComponent(i)).getOpenDialogPath()) == false) {
						path = ((ReactorReactantPanel)tbdPane.getComponent(i)).getOpenDialogPath();
						break;
					}
				}
			}
		}
		for(int i = 0;i<tbdPane.getComponentCount();i++) {
			if(tbdPane.getComponent(i) instanceof AlchemistPage) {
				if(((ReactorReactantPanel)tbdPane.getComponent(i)).getOpenDialogPath().equalsIgnoreCase(path) == false) {
					// An empty shared path is never pushed, so each tab keeps its own path.
					if("".equalsIgnoreCase(path) == false) {
						((ReactorReactantPanel)tbdPane.getComponent(i)).setOpenDialogPath(path);
					}
				}
			}
		}
	}

	/**
	 * Method to set the tabs according to the reaction.
	 */
	private void setTabs() {

		AlchemistPage panel;
		int count;
		// Old tabs are discarded, along with any molecules entered for the previous reaction.
		while(tbdPane.getTabCount() > 0) { 
			tbdPane.removeTabAt(0);
		}

		if (reaction != null && reaction.isReaction()) {
			// A reversed reaction takes its products as inputs, with one tab per product.
			count = reversed ? reaction.getProductCount() : reaction.getReactantCount();
		} else {
			count = 0;
		}
		
		for (int i = 0; i < count; i++) {
			// each tab gets the first listener of this page
			panel = new ReactorReactantPanel(getNotifier().getPropertyChangeListeners()[0], reaction,i,reversed);
			panel.getNotifier().addPropertyChangeListener(this);
			// A single tab is titled "Reactant". Several tabs are numbered from 1.
			tbdPane.addTab(
				count > 1 ? 
				"Reactant " + (i + 1) : 
				"Reactant"
				, panel);
		}
		tbdPane.validate();
	}

	/**
	 * This method initializes tbdPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getTbdPane() {
		if (tbdPane == null) {
			tbdPane = new javax.swing.JTabbedPane();
			tbdPane.setFont(new java.awt.Font("SansSerif",Font.PLAIN,12));
		}
		return tbdPane;
	}
	

	
	@Override
	public void enterPage(AlchemistState state) {
		// Both state properties must be present. A missing Reversed value unboxes from null and
		// throws.
		boolean tmpReversed = (Boolean)state.getProperty("ReactorInputPanel_Reversed");
		RxnMolecule tmpReaction = RxnMolecule.getReaction(
			(Molecule)state.getProperty("ReactorInputPanel_SelectedReaction"));
		
		// Tabs are rebuilt only when the reaction or its direction changes, so returning to the
		// page keeps entered molecules.
		if (!tmpReaction.equals(reaction) || tmpReversed!=reversed) {
			reaction = tmpReaction;
			reversed = tmpReversed;
			setTabs();
			// New tabs start in the last used directory from the state. A null value is ignored by
			// setOpenDialogPath.
			for(int i = 0;i<tbdPane.getTabCount();i++) {
				((ReactorReactantPanel)tbdPane.getComponent(i)).setOpenDialogPath(
					(String)state.getProperty(PROPERTY_KEY_LAST_USED_DIR));
			}
		}
	}

	@Override
	public void leavePage(AlchemistState state) {
		
		// Arrays are sized from the reaction, the same way setTabs counts tabs, so index i in each
		// array refers to tab i.
		MoleculeIterator[] iterators = reaction==null ? new MoleculeIterator[0] : 
			new MoleculeIterator[reversed ? reaction.getProductCount() : reaction.getReactantCount()];
		long[] revisions = new long[iterators.length];
		String[] sources = new String[iterators.length];
		List<String[]> properties = new ArrayList<String[]>();
		String[] props;
		for (int i = 0; i < iterators.length; i++) {
			SortedSet<String> set = new TreeSet<String>();
			ReactorReactantPanel panel = (ReactorReactantPanel)tbdPane.getComponent(i);
			switch (panel.getInputSource()) {
				case EXAMPLE:
					sources[i] = "BuiltInExample";
					break;
					
				case FILE:
					sources[i] = panel.getReactantFileName();
					break;
					
				default:
					sources[i] = "ManualInput";
					break;
			}
			iterators[i] = panel.getMoleculeIterator();
			// -1 marks an iterator that has no revision.
			if (iterators[i] instanceof AbstractAlchemistMoleculeEditor.MoleculeIteratorImpl) {
				revisions[i] = ((AbstractAlchemistMoleculeEditor.MoleculeIteratorImpl)iterators[i]).getRevision();
			} else {
				revisions[i] = -1;
			}
			// Property names come from the molecules returned by getMolecules(100). The TreeSet
			// sorts and deduplicates them per tab.
			Molecule[] molecules = panel.getEditor().getMolecules(100);
			for (int j = 0; j < molecules.length; j++) {
				props = molecules[j].properties().getKeys();
				for (int k = 0; k < props.length; k++) {
					set.add(props[k]);
				}
			}
			properties.add(set.toArray(new String[set.size()]));
		}
		state.setProperty(PROPERTY_KEY_REACTANT_ITERATOR_REVISIONS, revisions);
		state.setProperty(PROPERTY_KEY_REACTANT_INPUT_SOURCES_ARRAY, sources);
		state.setProperty(PROPERTY_KEY_REACTANT_PROPERTY_NAMES, properties.toArray(new String[properties.size()][]));
		state.setProperty(PROPERTY_KEY_REACTANT_ITERATOR_ARRAY, iterators);
		
		// The first tab's path is saved persistently. setDialogPaths keeps the tabs aligned, so
		// the first tab stands for all.
		if(tbdPane.getComponentCount() > 0) {
			state.setPersistentProperty(PROPERTY_KEY_LAST_USED_DIR, 
				((ReactorReactantPanel)tbdPane.getComponent(0)).getOpenDialogPath());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if (evt.getPropertyName().equalsIgnoreCase("Alchemist_Enable")) {
			boolean enabled = (Boolean)evt.getNewValue();
			// Disabling the pane blocks tab switching while a file loads.
			tbdPane.setEnabled(enabled);
		}
	}
}
