package beldetia.alchemist.commonpages;

import beldetia.alchemist.AlchemistPage;
import beldetia.alchemist.utils.AlchemistFileChooser;
import beldetia.alchemist.utils.AlchemistFileChooserForMarvin;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistMViewAccessory;
import beldetia.alchemist.utils.AlchemistMoleculeView;
import beldetia.alchemist.utils.AlchemistState;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

/**
 * Panel for managing files in a list with certain operations, like file choosing, reordering, preview.
 */
@Deprecated
public class FileListHandlerPanel extends AlchemistPage {
    
    private static final long serialVersionUID = -1923661099622302455L;
    
    /** 
     * Property which stores the last directory that a file from which has been
     * chosen by the user in the file chooser. 
     * It is stored as a persistent property when leaving the page.
     */
    public static final String PROPERTY_KEY_LAST_USED_DIR = "FileListHandlerPanel_LastUsedDir";
    
    /**
     * Property which stores the files of the list managed by the component. 
     */ 
    public static final String PROPERTY_KEY_INPUT_FILE_LIST = "FileListHandlerPanel_InputFileList";
    
    /** 
     * Property which shows that the order of the files has been changed through this component.
     * Its old and new values are the indices of the moved element.
     */ 
    public static final String PROPERTY_KEY_INPUT_FILE_ORDER = "FileListHandlerPanel_InputFileOrder";
    
    private JPanel contentPanel = null;
    
    private JButton addButton = null;
    private JButton removeButton = null;
    private JScrollPane scrollPane = null;
    private JSplitPane previewSplit = null;
    
    private JList fileList = null;
    private AlchemistFileChooserForMarvin openDialog = null;
    private JButton upButton = null;
    private JButton downButton = null;
    /**
     * Fixed at construction; decides between a plain list and a list with a molecule preview.
     */
    private final boolean preview;
    
    private AlchemistMoleculeView view = null;
    
    /**
     * Action for adding files to the list
     */
    private final Action ADD_FILE_ACTION = new AbstractAction() {
        private static final long serialVersionUID = -3064288345615610667L;

        public void actionPerformed(ActionEvent e) {
           JComponent accessory = getOpenDialog().getAccessory();
           // The accessory is told to reload before the dialog opens, so its preview is refreshed.
           if (accessory instanceof AlchemistMViewAccessory){
               ((AlchemistMViewAccessory)accessory).forceMoleculeReload();
           }             
           if ( getOpenDialog().showOpenDialog(null) == JFileChooser.APPROVE_OPTION ) 
           {
               File[] fileArray = getOpenDialog().getSelectedFiles();
               if (fileArray != null) {
                   for (int i = 0; i < fileArray.length; i++) {
                       ((DefaultListModel)getFileList().getModel()).addElement(fileArray[i]);                                
                   }        
               }
               getNotifier().firePropertyChange(PROPERTY_KEY_INPUT_FILE_LIST, 
                                                null, 
                                                ((DefaultListModel)getFileList().getModel()).elements());
           }
           getOpenDialog().clear();
           getNotifier().firePropertyChange(PROPERTY_KEY_LAST_USED_DIR, 
                                            null, 
                                            getOpenDialog().getCurrentDirectory().getAbsolutePath());
        }
    };
    
    /**
     * Action for removing files from the list
     */
    private final Action REMOVE_FILE_ACTION = new AbstractAction() {
        // Fires the list change even when nothing was selected or the user declined the removal.
        private static final long serialVersionUID = 5982994604037685858L;

        public void actionPerformed(ActionEvent e) {
            if (getFileList().getSelectedIndex() != -1) {
                removeFromList();
            }
            getNotifier().firePropertyChange(PROPERTY_KEY_INPUT_FILE_LIST, 
                    null, 
                    ((DefaultListModel)getFileList().getModel()).elements());
        }
    };

    /**
     * Action for up moving elements
     */
    protected final Action MOVE_UP_ACTION = new AbstractAction() {
        private static final long serialVersionUID = -6211277297124760371L;

        public void actionPerformed(ActionEvent e) {
            DefaultListModel model = (DefaultListModel)getFileList().getModel();
            int pos = getFileList().getSelectedIndex();
            int length = getFileList().getSelectedIndices().length;
            if (pos > 0) {
                Object obj = model.remove(pos-1);
                model.add(pos+length-1, obj);
                // Fire property change event
                getNotifier().firePropertyChange(PROPERTY_KEY_INPUT_FILE_ORDER, 
                        pos - 1, 
                        pos + length - 1);
            }
            // Up is enabled only when the block does not start at the top. Down is enabled only
            // when its last index is below the list's last index: size 4, pos 1, length 2 gives 2
            // < 3.
            MOVE_UP_ACTION.setEnabled(getFileList().getSelectedIndex() > 0);
            MOVE_DOWN_ACTION.setEnabled(getFileList().getSelectedIndex() > -1 && 
                    getFileList().getSelectedIndex() + length - 1 < getFileList().getModel().getSize()-1);
        }
    };

    /**
     * Action for down moving elements
     */
    protected final Action MOVE_DOWN_ACTION = new AbstractAction() {
        private static final long serialVersionUID = -4793814716331455030L;

        public void actionPerformed(ActionEvent e) {
            DefaultListModel model = (DefaultListModel)getFileList().getModel();
            int pos = getFileList().getSelectedIndex();
            int length = getFileList().getSelectedIndices().length;
            // Must run only with a selection: pos -1 and length 0 pass this check. The selection
            // listener disables the action in that case.
            if (pos + length - 1 < model.getSize()-1) {
                Object obj = model.remove(pos+length);
                model.add(pos, obj);
                // The selection is set explicitly to follow the moved block: here it becomes 2 to
                // 3.
                getFileList().setSelectionInterval(pos + 1, pos + length);
                // Fire property change event
                getNotifier().firePropertyChange(PROPERTY_KEY_INPUT_FILE_ORDER, 
                        pos + length, 
                        pos);
            }
            MOVE_UP_ACTION.setEnabled(getFileList().getSelectedIndex() > 0);
            MOVE_DOWN_ACTION.setEnabled(getFileList().getSelectedIndex() > -1 && 
                    getFileList().getSelectedIndex() + length - 1 < getFileList().getModel().getSize()-1);
        }
    };

    
    
    /**
     * Constructor for the FileListHandlerPanel. Preview of a selected file isn't available
     * in this case. 
     */
    public FileListHandlerPanel() {
        this(false);
    }
    
    /**
     * Constructor for the FileListHandlerPanel.
     * @param preview Indicates that preview of the selected file is available or not. When 
     * preview is true the preview of the selected structure will be displayed in a 
     * moleculeView.
     */
    public FileListHandlerPanel(boolean preview) {
        super();
        this.preview=preview;
        initialize();
    }
        
    /**
     * Creates the layout of the pane
     *
     */
    private void initialize() {
        this.setLayout(new BorderLayout());
        this.setSize(380, 380);
        this.setMinimumSize(new Dimension(300,300));
        this.setPreferredSize(new Dimension(380,380));
        this.add(getContentPanel(), BorderLayout.CENTER);
        // Multi-selection lets one approval add several files.
        setOpenDialog(new AlchemistFileChooserForMarvin(true));
        getOpenDialog().setMultiSelectionEnabled(true);
        getOpenDialog().addDefaultOpenFileFilters();
    }
    
    
    /**
     * Creates the content panel 
     * @return content panel JPanel
     */
    private JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            FormLayout layout = 
                new FormLayout("4dlu, fill:default:grow, 2dlu, pref, 4dlu", 
                        	       "4dlu, default, 2dlu, pref, 4dlu, pref, 2dlu, pref, fill:pref:grow, 4dlu");
        	CellConstraints cc = new CellConstraints ();
        	contentPanel.setLayout(layout);    
            // The list, or the preview split, spans rows 2 to 9 beside the four buttons in column
            // 4.
            contentPanel.add(isPreview() ? getPreviewSplit() : getScrollPane(), cc.xywh(2, 2, 1, 8));            
            String placeConstraint = "left, center";
            contentPanel.add(getUpButton(), cc.xy(4, 2, placeConstraint));            
            contentPanel.add(getDownButton(), cc.xy(4, 4, placeConstraint));            
            contentPanel.add(getAddButton(), cc.xy(4, 6, placeConstraint));
            contentPanel.add(getRemoveButton(), cc.xy(4, 8, placeConstraint));
        }
        return contentPanel;
    }
    
    /**
     * Creates the add file button object
     * @return add button
     */
    private JButton getAddButton() {
           if (addButton == null){
               addButton = new JButton(ADD_FILE_ACTION);
               addButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/addmolecule.gif"));
               addButton.setToolTipText("Add file...");
               addButton.setPreferredSize(new Dimension(23, 23));
           }
           return addButton;
    }
      
    /**
     * Creates and returns the remove button, which is responsible for remove elements from the list.
     * @return remove button
     */
    protected JButton getRemoveButton() {
        if (removeButton == null){
            removeButton = new JButton(REMOVE_FILE_ACTION);
            removeButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/toolbar/removemolecule.gif"));
            removeButton.setToolTipText("Remove selected file");
            removeButton.setPreferredSize(new Dimension(23, 23));
            // The remove button stays disabled until the selection listener sees a selected item.
            removeButton.setEnabled(false);            
        }
        return removeButton;
    }
    
    /**
     * Creates and returns up button.
     * @return up button.
     */
    private JButton getUpButton(){
    	if (upButton == null){
    		upButton = new JButton(MOVE_UP_ACTION);		
    		upButton.setToolTipText("Move selected items upwards");
            upButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/up.gif"));            
            upButton.setPreferredSize(new Dimension(23,23));  
    		// Disabling the action also disables the button built from it.
    		MOVE_UP_ACTION.setEnabled(false);
    	}    	 
    	return upButton;
    }
    
    /**
     * Creates and returns down button.
     * @return down button.
     */
    private JButton getDownButton(){
    	if (downButton == null){
    		downButton = new JButton(MOVE_DOWN_ACTION);
    		downButton.setToolTipText("Move selected items downwards");
            downButton.setIcon(AlchemistIconFactory.getIcon("/beldetia/alchemist/images/down.gif"));
            downButton.setPreferredSize(new Dimension(23,23));
    		MOVE_DOWN_ACTION.setEnabled(false);
    	}    	
    	return downButton;
    }
    
    /**
     * Creates and returns split pane which contains the scroll pane and the Molecule View.
     * @return split pane
     */
    private JSplitPane getPreviewSplit() {
        if (previewSplit == null){
            previewSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            previewSplit.setTopComponent(getScrollPane());
            previewSplit.setBottomComponent(getView());
            // The list gets 80 percent of any extra height and the preview gets the rest.
            previewSplit.setResizeWeight(0.8f);
            previewSplit.setOneTouchExpandable(true);
        }
        return previewSplit; 
    }
    
    /**
     * Creates and returns the Molecule View component
     * @return view
     */
    protected AlchemistMoleculeView getView() {
        if (view == null){
            view= new AlchemistMoleculeView(1, 
                                            1,
                                            false);
        }
        return view;
    }    
    
    /**
     * This method initializes jScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */
    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
            scrollPane.setViewportView(getFileList());
        }
        return scrollPane;
    }
    
    
    /**
     * This method initializes jList
     * @return javax.swing.JList
     */
    @SuppressWarnings("unchecked")
    protected JList getFileList() {
        if (fileList == null) {
            fileList = new JList(new DefaultListModel());
            fileList.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            fileList.addListSelectionListener(e -> {
                // Only the final event of a selection change updates the buttons and the preview.
                if (!e.getValueIsAdjusting()) {
                    int length = getFileList().getSelectedIndices().length;
                    getRemoveButton().setEnabled(getFileList().getSelectedIndex() != -1);
                    MOVE_UP_ACTION.setEnabled(getFileList().getSelectedIndex() > 0);
                    MOVE_DOWN_ACTION.setEnabled(getFileList().getSelectedIndex() > -1 &&
                                                getFileList().getSelectedIndex() + length - 1 < getFileList().getModel().getSize()-1);
                    if (isPreview()) {
                        if (getFileList().getSelectedValue() == null) {
                            getView().stopLoading();
                            getView().clear();
                        } else {
                           // Loads the preview from the selected File's string form. With a
                           // multi-item selection, only the first selected item is previewed.
                           getView().importMolecules(getFileList().getSelectedValue().toString());
                        }
                    }
                }
            });
            // Single-interval selection is required by the move actions: they treat the selection
            // as one block that starts at getSelectedIndex and is as long as the selected count.
            fileList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            fileList.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e) {
                    // The Delete key goes through the same action, so the removal confirmation
                    // also applies to it.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE)
                        REMOVE_FILE_ACTION.actionPerformed(null);
                }
                });
        }

        return fileList;
    }
    
    /**
     * Retrieves the ith file from the list
     * @param index The index of the file to get from the list
     * @return The ith file
     */
    public File getFile(int index) {
       // Throws if the index is outside 0 to getFileCount() - 1.
       return (File)((DefaultListModel)getFileList().getModel()).get(index);
    }
   
    /**
     * Retrieves the number of files in list
     * @return the number of files in list
     */
    public int getFileCount() {
        return getFileList().getModel().getSize();
    }

    
    /**
     * The page counts as correct once at least one file is listed.
     */
    public boolean isCorrect() {
        return ((DefaultListModel)getFileList().getModel()).size() > 0;
    }
    
    
    /**
     * Retrieves the file chooser which is used for managing files.
     * @return File chooser
     */
    public AlchemistFileChooser getFileChooser() {
        return getOpenDialog();
    }
    
    /**
     * Implements 'enter page' behavior.
     */
    public void enterPage(AlchemistState state) {
       String path = (String)state.getProperty(PROPERTY_KEY_LAST_USED_DIR);
       // Without a stored directory, the chooser keeps its current directory.
       if (path != null) {
           getOpenDialog().setCurrentDirectory(new File(path));
       }
    }

    
    public void leavePage(AlchemistState state) {
       // Only the directory is persistent. The file list is stored as an Object[], while change
       // events carry an Enumeration.
       state.setPersistentProperty(PROPERTY_KEY_LAST_USED_DIR, 
                                   getOpenDialog().getCurrentDirectory().getAbsolutePath());
       state.setProperty(PROPERTY_KEY_INPUT_FILE_LIST, 
               ((DefaultListModel)getFileList().getModel()).toArray());
    }
    
    
    /**
     * The method which implements removing files from the list
     */
    protected void removeFromList() {
        if (JOptionPane.showConfirmDialog(this,
                "Do You want to remove the selected " + (getFileList().getSelectedIndices().length > 1 ? "files" : "file") + " from the list?",
                "Remove Confirmation",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
           int[] indices = getFileList().getSelectedIndices();
           // Indices are removed from highest to lowest so earlier removals don't shift the rest:
           // for selection 1,2, index 2 goes first, then 1.
           for(int i = indices.length-1; i>-1; i--){
               ((DefaultListModel)getFileList().getModel()).remove(indices[i]);
           }
        }
    }  

    
    protected void setOpenDialog(AlchemistFileChooserForMarvin openDialog) {
        this.openDialog = openDialog;
    }

    
    protected AlchemistFileChooserForMarvin getOpenDialog() {
        return openDialog;
    }
    

    protected boolean isPreview() {
        return preview;
    }
    
}
