/*
 * Shows a strip-salts action editor inside a config-element editor panel, with a title label built
 * from the element's tooltip above it. initialize runs the superclass setup first and then passes
 * the element's action to the wrapped StripSaltsActionEditor. addComponents places the title and
 * the wrapped editor's component in the form grid.
 */
package beldetia.alchemist.configbuilder.standardizer.editors;

import beldetia.alchemist.configbuilder.AbstractConfigElementEditor;
import beldetia.alchemist.configbuilder.standardizer.configelements.StripSaltsElement;
import beldetia.standardizer.actions.editors.StripSaltsActionEditor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.LayoutManager;

import javax.swing.JLabel;

@Deprecated
public class StripSaltsElementEditor extends AbstractConfigElementEditor
{
	
	private final StripSaltsActionEditor editor;

	/**
	 * Creates a <code>StripSaltsElementEditor</code> with default configuration.
	 */
	public StripSaltsElementEditor()
	{
		editor = new StripSaltsActionEditor();
	}

	private JLabel titleLabel = null;


	/*--------------------------------------------------------------------------*/
	/*                                 Title methods                            */
	/*--------------------------------------------------------------------------*/
	private JLabel getTitleLabel()
	{
		// The label is built once, on first request, so later tooltip changes on the element do
		// not reach it.
		if (titleLabel == null)
			titleLabel = getTitle(getElement().getTooltip());
		return titleLabel;
	}


	/*--------------------------------------------------------------------------*/
	/*                       Methods for adding components                      */
	/*--------------------------------------------------------------------------*/
	/** @see beldetia.alchemist.configbuilder.AbstractConfigElementEditor#getMainLayout() */
	protected LayoutManager getMainLayout()
	{
		// Three columns (4dlu margin, growing content, 4dlu margin) and five rows (4dlu, title,
		// 2dlu gap, editor, 4dlu); cell (2,2) is the title and (2,4) the editor.
		return new FormLayout("4dlu, fill:pref:grow, 4dlu", "4dlu, min, 2dlu, min, 4dlu");
	}


	/** @see beldetia.alchemist.configbuilder.AbstractConfigElementEditor#addComponents() */
	protected void addComponents()
	{
		CellConstraints cc = new CellConstraints();
		mainPanel.add(getTitleLabel(), cc.xy(2, 2));
		mainPanel.add(editor.getComponent(), cc.xy(2, 4));
	}


	/** @see beldetia.alchemist.configbuilder.AbstractConfigElementEditor#initialize() */
	protected void initialize()
	{
		super.initialize();
		// The cast requires getElement() to be a StripSaltsElement, otherwise it throws
		// ClassCastException.
		editor.getEditorComponent(((StripSaltsElement) getElement()).getAction());
	}

}
