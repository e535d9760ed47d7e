/*
 * A dialog that edits the value in the selected row of either the schema or the example property
 * table of ReactionEditorApplication. initializeEditor stores which table is in use ("Schema" or
 * "Example") as a client property and reads the row's name and value. It then shows an editor
 * chosen by name: a chemical-terms code-assist pane for REACTIVITY, SELECTIVITY and EXCLUDE, or a
 * standardizer configuration panel for STANDARDIZATION when one could be created. Any other name
 * gets a plain text pane. Accept writes the editor's value back to column 1 of that row, and both
 * Accept and Cancel hide the dialog and re-enable the application.
 */
package beldetia.alchemist.reactor.reactioneditor.ide;

import beldetia.alchemist.configbuilder.ConfigBuilderPanel;
import beldetia.alchemist.configbuilder.ConfigBuilderPanelFactory;
import beldetia.alchemist.configbuilder.ConfigurationReaderFactory;
import beldetia.alchemist.configbuilder.standardizer.StandardizerConfigurationWriter;
import beldetia.alchemist.utils.AlchemistInnerDialog;
import beldetia.marvin.util.codeassist.CodeAssistDataProvider;
import beldetia.marvin.util.codeassist.CodeAssistFactory;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

@Deprecated
class PropertyEditorDialog extends AlchemistInnerDialog {

	private final ReactionEditorApplication app;

	/**
	 * The editors are static, so every dialog instance shares them, and one code-assist pane
	 * serves three property names. getEditor remembers the editor it picked so that getValue reads
	 * from that same editor.
	 */
	@SuppressWarnings("serial")
	private static final class PresentationChooser {
		
		private static final JTextPane DEFAULT_EDITOR = new JTextPane();
		private static final Map<String,Component> CACHE = new HashMap<String,Component>();
		
		static {
			DEFAULT_EDITOR.setContentType("text");
			
			final JTextPane codeAssistPane = CodeAssistFactory.createChemicalTermsTextPane(true, CodeAssistDataProvider.Context.REACTION);
			
			ConfigBuilderPanel configBuilder = null;
			
			// If the panel cannot be created, STANDARDIZATION has no entry and falls back to the
			// plain text pane.
			try {
				configBuilder = ConfigBuilderPanelFactory.createStandardizerPanel(true);
			}
			catch(Exception e) { }
			
			CACHE.put("REACTIVITY", codeAssistPane);
			CACHE.put("SELECTIVITY", codeAssistPane);
			CACHE.put("EXCLUDE", codeAssistPane);
			
			if(configBuilder != null) {
				CACHE.put("STANDARDIZATION", configBuilder);
			}
		}
		
		private Component editor = null;
		
		/**
		 * Loads the value into the chosen editor. A text pane takes it as plain text, while the
		 * configuration panel parses it as a standardizer configuration.
		 */
		Component getEditor(String propertyName, String propertyValue) {
			
			editor = CACHE.get(propertyName);
			
			if(editor == null) {
				editor = DEFAULT_EDITOR;
			}
			
			if(editor instanceof JTextPane) {
				((JTextPane)editor).setText(propertyValue);
			}
			else if(editor instanceof ConfigBuilderPanel) {
				((ConfigBuilderPanel)editor).readConfiguration(ConfigurationReaderFactory.createStandardizerConfigurationReader(propertyValue));
			}
			
			return editor;
		}
		
		/**
		 * Returns "" if getEditor has never run. A text pane returns its raw text. The
		 * configuration panel is written out through StandardizerConfigurationWriter and the bytes
		 * are decoded as UTF-8. That text is then wrapped in ComponentFactory.PropertyWrapper. A
		 * write error is ignored, so whatever output was written is still used.
		 */
		Object getValue() {
			
			Object result = "";
			
			if(editor != null) {
				if(editor instanceof JTextPane) {
					return ((JTextPane)editor).getText();
				}
				else if(editor instanceof ConfigBuilderPanel) {
					final ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					
					try {
						((ConfigBuilderPanel)editor).writeConfiguration(new StandardizerConfigurationWriter(ostream));
					}
					catch (IOException e) { }
					
					try {
						result = ostream.toString("UTF-8");
					}
					catch (UnsupportedEncodingException e) {
						result = ostream.toString();
					}
					
					result = new ComponentFactory.PropertyWrapper(result);
				}
				
			}
			
			return result;
		}
	}

	private final PresentationChooser presentationChooser = new PresentationChooser();
	
	private JScrollPane scrollPane = null;
	
	/**
	 * Finds the table again from the stored client property and writes to whichever row is
	 * selected at the moment Accept is pressed.
	 */
	private final Action acceptAction = new AbstractAction("Accept") {

		@Override
		public void actionPerformed(ActionEvent e) {
			
			JTable table = null;

			// For any context other than "Schema" or "Example", nothing is written, but the dialog
			// still closes.
			if ("Schema".equals(getClientProperty("ReactionEditorApplication_PropertyEditorContent"))) {
				table = ComponentFactory.getSchemaPropertyEditorTable(app);
			} else if ("Example".equals(getClientProperty("ReactionEditorApplication_PropertyEditorContent"))) {
				table = ComponentFactory.getExamplePropertyEditorTable(app);
			}
			
			if(table != null) {
				table.getModel().setValueAt(presentationChooser.getValue(), table.getSelectedRow(), 1);
			}
			
			setVisible(false);
			app.setEnabled(true);
		}
	};
	
	private final Action cancelAction = new AbstractAction("Cancel") {

		@Override
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
			app.setEnabled(true);
		}
	};
	
	PropertyEditorDialog(ReactionEditorApplication app) {
		// A single growing cell with 4dlu margins, which holds the editor's scroll pane at (2,2).
		super("Edit property", new FormLayout("4dlu, fill:min:grow, 4dlu", "4dlu, fill:min:grow, 4dlu"));
		this.setActions(new Action[]{acceptAction, cancelAction});
		// Closing the window behaves the same as pressing Cancel.
		this.setCloseAction(cancelAction);
		this.app = app;
		
		setMaximizable(true);
	}
	
	/**
	 * Must run before the dialog is shown, because it sets both the context that Accept reads and
	 * the editor that getValue reads.
	 */
	void initializeEditor(String context) {
		putClientProperty("ReactionEditorApplication_PropertyEditorContent", context);

		JTable table = null;

		if ("Schema".equals(context)) {
			table = ComponentFactory.getSchemaPropertyEditorTable(app);
		} else if ("Example".equals(context)) {
			table = ComponentFactory.getExamplePropertyEditorTable(app);
		}

		if (table != null) {
			final CellConstraints cc = new CellConstraints();
			
			// Empty cells are treated as empty strings for both the name and the value.
			String propertyName = table.getModel().getValueAt(table.getSelectedRow(), 0) == null ? "" : table.getModel().getValueAt(table.getSelectedRow(), 0).toString();
			String propertyValue = table.getModel().getValueAt(table.getSelectedRow(), 1) == null ? "" : table.getModel().getValueAt(table.getSelectedRow(), 1).toString();
			
			final Component newComponent = presentationChooser.getEditor(propertyName, propertyValue);
			
			// The old scroll pane is removed so the cell holds only one editor. The shared editor
			// component is moved into the new scroll pane.
			if(scrollPane != null) {
				getContentPane().remove(scrollPane);
			}
			
			scrollPane = new JScrollPane(newComponent, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			
			getContentPane().add(scrollPane, cc.xy(2,2));
			
			// The configuration panel is sized to 80% of the application frame and centred; for
			// example, a 1000x800 frame gives 800x640. Text editors get a fixed 320x240 and are
			// packed.
			if(newComponent instanceof ConfigBuilderPanel) {
				setNormal();
				setPreferredSize(new Dimension((int)(app.getApplicationFrame().getWidth() * .8f), (int)(app.getApplicationFrame().getHeight() * .8f)));
				setCentered(this);
			}
			else {
				setPreferredSize(new Dimension(320,240));
				setNormal();
				pack();
			}
			validate();
		}
	}
	
	
}
