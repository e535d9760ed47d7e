package beldetia.alchemist.utils;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.SeekableInputStream;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

@Deprecated
public class AlchemistMoleculeView extends AbstractAlchemistMoleculeView {


	private static final long serialVersionUID = -7071325616152351849L;

	//Loading state change for loading bar
	public static final String PROPERTY_KEY_SELECTED_MOLECULE_CHANGED = "SelectedMoleculeChanged";
	public static final String PROPERTY_KEY_LOADING_STATE_CHANGED = "LoadingStateChanged";

	//default values for the maximum number of columns and rows
	protected static final int DEFAULT_MAX_ROWNUM = 15;
	protected static final int DEFAULT_MAX_COLNUM = 15;
	
	// current row number
	protected int currentRowNum;
	protected int maxMolecules;
	
	// scrollbar for table
	protected JScrollBar scrollBar = null;
	
	// panel for the top area		
	private JPanel topPanel = null;
	// label for row number selection				
	private JLabel rowLabel = null;
	// combo box for row number selection
	protected JComboBox rowComboBox = null;
	// label for column number selection
	private JLabel columnLabel = null;
	// combo box for column number selection
	protected JComboBox columnComboBox = null;
	
	// maximum number of displayable rows and columns
	protected int maxRowNum = DEFAULT_MAX_ROWNUM;
	protected int maxColNum = DEFAULT_MAX_COLNUM;

	//A flag which indicates whether the toolbar of the table is displayed or not.
	protected boolean isToolbarVisible;
	protected int percent = 0;
	
	protected MolImporter importer;
    protected InputStream inputStream;
    
	// flags to indicate if there is inputstream reading in progress
	protected boolean loading;
	
	private boolean isChangingGrid = false;
	
	/**
	 * Written by other threads and read by the loader thread between records.
	 */
	private volatile boolean cancelBackgroundLoaderThread = false;
	
	/// shows the current position in the input stream when the scroll thumb is dragged
	private JTextArea adjustPosition = null;
	
	///tooltip shown above the thumb when used is dragging the scroll thumb
	private Popup tooltip = null;
	
	///the position of the mouse when dragging the scrollbar thumb
	private Point mousePosition = new Point(0, 0);

	/**
	 * @param defaultRowNum the default number of rows in the table.
	 * @param defaultColNum the default number of columns in the table.
	 * @param isToolbarVisible whether the toolbar for the table is visible.
	 */
	public AlchemistMoleculeView(int defaultRowNum, int defaultColNum, boolean isToolbarVisible){
		this(defaultRowNum, defaultColNum, DEFAULT_MAX_ROWNUM, DEFAULT_MAX_COLNUM, isToolbarVisible);
	}
	
	/**
	 * @param defaultRowNum the default number of rows in the table.
	 * @param defaultColNum the default number of columns in the table.
	 * @param maxRowNum the maximum number of rows in the table.
	 * @param maxColNum the maximum number of columns in the table.
	 * @param isToolbarVisible whether the toolbar for the table is visible.
	 */
	public AlchemistMoleculeView(int defaultRowNum, int defaultColNum, int maxRowNum, int maxColNum, boolean isToolbarVisible){
		super(defaultRowNum, defaultColNum);

		// Only an upper limit is applied. Both counts must be at least 1, because colNum is used
		// as a divisor and rowNum - 1 as a combo index.
		rowNum = maxRowNum < defaultRowNum ? maxRowNum : defaultRowNum;
		colNum = maxColNum < defaultColNum ? maxColNum : defaultColNum;
		
		this.maxColNum = maxColNum;
		this.maxRowNum = maxRowNum;
		this.isToolbarVisible=isToolbarVisible;
		initialize();
	}
	
	/**
	 * Imports an extended structure data file
	 * @param filePath path of the file.
	 */
	public void importMolecules(String filePath)
	{
		// A null or empty path is ignored without a message.
		if (filePath != null && !filePath.equalsIgnoreCase("")){
			File file = new File(filePath);
			InputStream in = null;
			try {
				in = new SeekableInputStream(file);
			} catch (FileNotFoundException e1) {
				AlchemistErrorDialog.showError("Could not find input file!", e1);
				return;
			}

			importMolecules(in);
		}
	}

	/**
	 * Imports an extended structure data file
	 * @param is the input stream to read the molecules from
	 */
	public void importMolecules(InputStream is){
		// Cancels and waits for any running loader before the lock is taken for the new import.
		stopLoading();
		synchronized (backgroundLoader)
        {
            //reset everything
			clear();
            
            // clear() has closed the previous importer and stream. From here the view owns this
            // stream, and close() or clear() will close it.
            inputStream = is;
            
            try
            {
                importer = new MolImporter(inputStream);

                setWaitMode(true);

                //inform loading bar about the loading
                firePropertyChange(PROPERTY_KEY_LOADING_STATE_CHANGED,false, true);
                // A single-thread executor runs the loader off the calling thread. Calling
                // shutdown lets that thread end after the task without cancelling it.
                ExecutorService loader = Executors.newSingleThreadExecutor();
                loader.execute(backgroundLoader);
                loader.shutdown();
            }
            catch (IOException ex)
            {
                AlchemistErrorDialog.showError("Can not read input stream.", ex);
                importer = null;
            }			            
        }
	}
	
	/**
	 * Setting the flag before taking the lock makes a running loader leave its skip loop and
	 * release the lock. The flag is reset inside the lock so the next loader is not cancelled at
	 * once. The loader checks the flag only between skipRecord calls.
	 */
	public void stopLoading(){
		
		//signal the backgroundLoader thread to end
		cancelBackgroundLoaderThread = true;
		
		//make sure backgroundLoader thread has finished its job and resources have beens reset
		synchronized (backgroundLoader) {
			//reseting the thread's flag
			cancelBackgroundLoaderThread = false;
		}
	}

	/**
	 * Background thread used to load molecules from the extended structure data file
	 */
    private final Runnable backgroundLoader = () -> {
        // The lock is held for the whole scan, so refreshView, close and clear wait until loading
        // has finished.
        synchronized (this.backgroundLoader)
        {
            loading = true;

            try
            {

                //go through the importer and skip the molecules
                if (importer != null) {
                    percent = 0;
                    // Skipping every record lets the importer learn the record count read
                    // afterwards by getRecordCountMax.
                    while (importer.skipRecord() && !cancelBackgroundLoaderThread) {
                        if (importer.getFile() != null) {
                            // The float cast avoids integer division giving 0. For example, 2500
                            // of 10000 bytes read gives 25.
                            percent = (int) ((float) importer.tell() / importer.getFile().length() * 100f);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // A read error leaves importer null, so maxMolecules becomes 0 and the table shows
                // nothing.
                AlchemistErrorDialog.showError("Can not read input stream.", ex);
                importer = null;
            }

            loading = false;
            setWaitMode(false);
            maxMolecules = importer == null ? 0 : importer.getRecordCountMax();
            currentRowNum = 0;
            // The loader is not on the event thread, so the scrollbar update is posted there.
            resetScrollBar();

            //inform loading bar
            firePropertyChange(PROPERTY_KEY_LOADING_STATE_CHANGED,true, false);
        }
    };

	/**
	 * Sets up the scrollbar according the loaded molecules
	 */
	protected void resetScrollBar(){
		SwingUtilities.invokeLater(() -> {
            // Wrapping the changes in adjusting true/false makes the listener refresh the table
            // once, on the final non-adjusting event, instead of on each property change.
            getScrollBar().setValueIsAdjusting(true);
			getScrollBar().setValues(
					0,
					rowNum,
					0,
					maxMolecules % colNum == 0 ? maxMolecules / colNum : maxMolecules / colNum + 1);
			getScrollBar().setBlockIncrement(rowNum);
            getScrollBar().setValueIsAdjusting(false);

		});
	}
	
	/**
	 * @return <code>true</code> if the molecule are still being loaded, <code>false</code> otherwise.
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Gets the main view---a scrollable table where the molecules are displayed
	 */
	@Override
	protected JTable getView() {
		if(view == null){
			view = super.getView();
			
			view.addMouseWheelListener(e -> {
                // Each wheel event scrolls one page of rowNum rows in its direction, whatever the
                // rotation amount.
                if(e.getWheelRotation() > 0){
                    increaseView(rowNum);
                }else if(e.getWheelRotation()<0){
                    decreaseView(rowNum);
                }
            });
			
			//add key listener to scroll table		
			view.addKeyListener(new KeyAdapter() {
				/* (non-Javadoc)
				 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
				 */
				@Override
				public void keyPressed(KeyEvent ke) {
					
					// Keys scroll only while a cell is selected. With one row, arrows and page
					// keys move one row. With several rows, arrows scroll only at the top or
					// bottom edge, and page keys move rowNum rows.
					if(view.getSelectedRow() != -1 && view.getSelectedColumn() != -1){
						//Scroll Up
						if(view.getSelectedRow() == 0 && AlchemistMoleculeView.this.rowNum == 1){
							if(ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_PAGE_UP){
								decreaseView(1);
							}
							//Scroll Down
							else if(ke.getKeyCode() == KeyEvent.VK_DOWN || ke.getKeyCode() == KeyEvent.VK_PAGE_DOWN){
								increaseView(1);
							}
							else if(ke.getKeyCode() == KeyEvent.VK_HOME){
                                getScrollBar().setValueIsAdjusting(true);
								getScrollBar().setValue(getScrollBar().getMinimum());
                                getScrollBar().setValueIsAdjusting(false);
								// Consumed so the table's own key binding does not also act on the
								// key.
								ke.consume();
							}
							else if(ke.getKeyCode() == KeyEvent.VK_END){
                                getScrollBar().setValueIsAdjusting(true);
								// The range model clamps this to maximum minus visible rows, i.e.
								// the last page.
								getScrollBar().setValue(getScrollBar().getMaximum());
                                getScrollBar().setValueIsAdjusting(false);
								ke.consume();
							}
						}else if(view.getSelectedRow() == 0 && AlchemistMoleculeView.this.rowNum > 1 && ke.getKeyCode() == KeyEvent.VK_UP){
							decreaseView(1);
						}else if(view.getSelectedRow() == AlchemistMoleculeView.this.rowNum - 1 && AlchemistMoleculeView.this.rowNum > 1 && ke.getKeyCode() == KeyEvent.VK_DOWN){
							increaseView(1);
						}
						else if(ke.getKeyCode() == KeyEvent.VK_PAGE_UP){
							decreaseView(AlchemistMoleculeView.this.rowNum);
						}
						//Scroll down
						else if(ke.getKeyCode() == KeyEvent.VK_PAGE_DOWN){
							increaseView(AlchemistMoleculeView.this.rowNum);
						}
						else if(ke.getKeyCode() == KeyEvent.VK_HOME){
                            getScrollBar().setValueIsAdjusting(true);
                            getScrollBar().setValue(getScrollBar().getMinimum());
                            getScrollBar().setValueIsAdjusting(false);
							ke.consume();
						}
						else if(ke.getKeyCode() == KeyEvent.VK_END){
                            getScrollBar().setValueIsAdjusting(true);
                            getScrollBar().setValue(getScrollBar().getMaximum());
                            getScrollBar().setValueIsAdjusting(false);
							ke.consume();
						}
                    }
				}				
            });
			
		}
		return view;
	}
	
	/**
	 * Loads the molecules to the view table, based on the current row and column numbers, in the visible
	 * area of the view. Each visible record {@literal  (colNum*rowNum)} is read by seeking to it
	 * in the extended structure data file.
	 */
	protected void refreshView(){
            //make sure the backgroundLoader thread have finished loading when reading the importer is required
            synchronized (backgroundLoader){
            int j = 0;
            view.putClientProperty("MoleculeTableCellRenderer_CurrentRowNum", currentRowNum);
            view.putClientProperty("MoleculeTableCellRenderer_MoleculeCount", maxMolecules);

            while( j < rowNum*colNum ){
                    
                // Cells are filled row by row from the first visible record. For example,
                // currentRowNum 2, colNum 4 and j 5 give index 13 at row 1, col 1.
                int index = currentRowNum*colNum + j;
                int row = j / colNum;
                int col = j % colNum;

                if(index < maxMolecules && importer != null){
                    try {
                        // Each cell seeks its record directly, which relies on the loader having
                        // skipped through the whole file.
                        importer.seekRecord(index, null);
                        MDocument doc = importer.nextDoc();                     

                        if(doc != null ) {
                        	dataModel.setValueAt( doc.getPrimaryMolecule(), row, col );
                        }
                    }
                    catch (Exception ex) {
                            // A failed record blanks only its own cell, and the remaining cells
                            // are still filled.
                            AlchemistErrorDialog.showError(ex);
                            dataModel.setValueAt(null, row, col);
                    }
                    
                } else {
                    // Cells past the last molecule, or with no importer, are cleared.
                    dataModel.setValueAt(null, row, col);
                }

                j++;


            }
            }
	}
	
	/**
	 * Initialization of the elements and their arrangement
	 */
	private void initialize(){
		//create and add scrollbar		
		add(getScrollBar(), BorderLayout.EAST);
        if (isToolbarVisible) {
            add(getTopPanel(), BorderLayout.NORTH);
            getTopPanel().setOpaque(false);
        }
        createAdjustPosition();
	}
	
	/**
	 * @return The scrollbar for the table
	 */
	protected JScrollBar getScrollBar(){
		if(scrollBar == null){
			// Starts with an empty range. resetScrollBar sets it once loading ends.
			scrollBar = (new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 0));
			scrollBar.addAdjustmentListener(e -> {
                // Updated on every event, even while dragging, so the tooltip can show the drag
                // position before any refresh.
                currentRowNum = scrollBar.getValue();
                if (!scrollBar.getValueIsAdjusting()) {
                    refreshView();
                    if (tooltip != null) {
                        tooltip.hide();
                        tooltip = null;
                    }
                    //inform listeners about the selected molecule
                    firePropertyChange(PROPERTY_KEY_SELECTED_MOLECULE_CHANGED, null, getSelectedMolecule());
                } else {
                    // Shows the 1-based index of the first visible molecule. For example, row 3
                    // with 4 columns and 31 molecules gives "13/31".
                    adjustPosition.setText("" + (currentRowNum * colNum + 1) + "/" + maxMolecules);
                    if (tooltip == null) {
                        // To put the tooltip near the scroll thumb
                        Point coords = new Point(mousePosition);
                        // mousePosition is in scrollbar coordinates, while the popup needs screen
                        // coordinates.
                        SwingUtilities.convertPointToScreen(coords, scrollBar);
                        try {
                        	tooltip = PopupFactory.getSharedInstance().getPopup(scrollBar, adjustPosition, coords.x, coords.y);
                            // While the grid is being rebuilt, the popup is created but not shown.
                            // The final non-adjusting event hides it.
                            if(!isChangingGrid && tooltip != null){
                                tooltip.show();
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            });
			// add tracking the mouse position, the approximating track will show the tooltip 
			scrollBar.addMouseMotionListener(new MouseMotionListener(){

				@Override
				public void mouseMoved(MouseEvent e) {
					mousePosition = e.getPoint();
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					mousePosition = e.getPoint();
				}
			});

		}

		return scrollBar;
	}
	
	/**
	 * @return Gets the toolbar of the table containing comboboxes to change the number of rows and columns.
	 */
	protected JPanel getTopPanel(){
        if (topPanel == null) {
            columnLabel = new JLabel();
            columnLabel.setText("Number of Columns");
            columnLabel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 3));
            rowLabel = new JLabel();
            rowLabel.setText("Number of Rows");
            rowLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
            topPanel = new JPanel();
            // topPanel is already assigned here, so getTopPanel() returns it instead of recursing.
            topPanel.setLayout(new BoxLayout(getTopPanel(), BoxLayout.X_AXIS));
            topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            topPanel.add(rowLabel, null);
            topPanel.add(getRowComboBox(), null);
            topPanel.add(columnLabel, null);
            topPanel.add(getColumnComboBox(), null);
		}
		return topPanel;
	}
	
	/**
	 * @return Gets the combobox for number of rows
	 */
	private JComboBox getRowComboBox() {
		if(rowComboBox == null){
			rowComboBox = new JComboBox();
			for(int i = 0; i<maxRowNum; i++){
				rowComboBox.addItem(String.valueOf(i+1));
			}
			rowComboBox.setSelectedIndex(rowNum-1);

			// The listener is added after the initial selection so that setting it does not
			// trigger refreshGridLayout.
			rowComboBox.addItemListener(e -> {
                if(e.getStateChange() == ItemEvent.SELECTED){
                    refreshGridLayout();
                }
            });
		}
		return rowComboBox;
	}
	
	/**
	 * Clears the view table and refreshes with the new row and column numbers determined by the combo boxes.
	 */
	protected void refreshGridLayout() {
		// The combo selections decide the grid. Index 0 stands for one row or column.
		rowNum = getRowComboBox().getSelectedIndex()+1;
		colNum = getColumnComboBox().getSelectedIndex()+1;

		// The new model starts empty. Cells are filled by the refresh triggered when adjusting
		// ends.
		dataModel = new DefaultTableModel(rowNum, colNum);

		view.setModel(dataModel);
		// Splits the table height evenly, e.g. 600 pixels over 4 rows gives 150. When this gives 1
		// or less, as before layout, 100 is used.
		view.setRowHeight(view.getSize().height/rowNum > 1 ? view.getSize().height/rowNum : 100);
		isChangingGrid = true;
        getScrollBar().setValueIsAdjusting(true);
		getScrollBar().setMaximum(maxMolecules % colNum == 0 ? maxMolecules / colNum : maxMolecules / colNum + 1);
		getScrollBar().setMinimum(0);
		getScrollBar().setVisibleAmount(rowNum);
		getScrollBar().setBlockIncrement(rowNum);
		// Keeps the current value within the new maximum.
		getScrollBar().setValue(getScrollBar().getValue() > getScrollBar().getMaximum() ? getScrollBar().getMaximum() : getScrollBar().getValue());
        getScrollBar().setValueIsAdjusting(false);
		isChangingGrid = false;
	}
	
	/**
	 * @return Gets the combobox for number of columns
	 */
	private JComboBox getColumnComboBox() {
		if (columnComboBox == null) {
			columnComboBox = new JComboBox();
			for(int i = 0; i<maxColNum; i++){
				columnComboBox.addItem(String.valueOf(i+1));
			}
			columnComboBox.setSelectedIndex(colNum-1);
			columnComboBox.addItemListener(e -> {
                if(e.getStateChange() == ItemEvent.SELECTED){
                    refreshGridLayout();
                }
            });
		}
		return columnComboBox;
	}
	
	/**
	 * Creates text area for showing the current position in the input stream.
	 * It is used for the tooltip shown when scrolling.
	 */
	private void createAdjustPosition() {
		adjustPosition = new JTextArea();
		adjustPosition.setEditable(false);
		adjustPosition.setBackground(AlchemistGraphicsUtilities.ALCHEMIST_TOOLTIP_BGR);
		adjustPosition.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(3, 3, 3, 3)));

	}

	/**
	 * Scrolls down the document (increases the scrollbar's value)
	 * @param n number of rows to scroll down
	 */
	protected void increaseView(int n){
		getScrollBar().setValue(getScrollBar().getValue() + n > getScrollBar().getMaximum() ? getScrollBar().getMaximum() : getScrollBar().getValue() + n);
	}
	
	/**
	 * Scrolls up the document (decreases the scrollbar's value)
	 * @param n number of rows to scroll up
	 */
	protected void decreaseView(int n){
		getScrollBar().setValue(getScrollBar().getValue() - n < getScrollBar().getMinimum() ? getScrollBar().getMinimum() : getScrollBar().getValue() - n);
	}

	public void close()
	{
		synchronized (backgroundLoader) {

			try {
				if (importer != null)
					importer.close();
				importer = null;

				if (inputStream != null)
					inputStream.close();
				inputStream = null;
			} catch (IOException ex) {
			}
		}
	}
	
	/**
	 * Sets the column number of the table, limited by the maximum column number.
	 */
	public void setColCount( int colCount ) {

		colNum = maxColNum < colCount ? maxColNum : colCount;
		// Selecting the same index fires no item event, so refreshGridLayout is also called
		// directly.
		getColumnComboBox().setSelectedIndex(colNum-1);
		refreshGridLayout();

	}

	public void setRowCount( int rowCount ) {

		rowNum = maxRowNum < rowCount ? maxRowNum : rowCount;
		getRowComboBox().setSelectedIndex(rowNum-1);
		refreshGridLayout();

	}

	public int getMaxColCount(){

		return maxColNum;
	}
	
	public int getMaxRowCount(){
		
		return maxRowNum;
	}

	@Override
	public int getRowCount()
	{
		return rowNum;
	}
	
	@Override
	public int getColCount()
	{
		return colNum;
	}
	
	@Override
	public void clear(){
		stopLoading();
		synchronized (backgroundLoader) {

            getScrollBar().setValueIsAdjusting(true);
			// Empties the scrollbar until the next load sets its range.
			getScrollBar().setValues(0, 0, 0, 0);
            getScrollBar().setValueIsAdjusting(false);
			super.clear();
			close();
		}
		
		
	}
	
	/**
	 * @return The progress percentage value of the loading of the extended structure data file.
	 */
	public int getProgressPercentage(){
		return percent;
	}
	
	/**
	 * Sets whether the table view is enabled.
	 */
	@Override
	public void setEnabled(boolean flag) {

		// The combo boxes are created here even when the toolbar is hidden.
		view.setEnabled(flag);
		this.getRowComboBox().setEnabled(flag);
		this.getColumnComboBox().setEnabled(flag);
		this.getScrollBar().setEnabled(flag);
		
	}

	/**
	 * Registers a listener for the selections in the table view
	 * @param listener listener to the selection of the cells of the table
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		this.getView().getSelectionModel().addListSelectionListener(listener);
	}
	
	/**
	 * Removes selection listener from the table view 
	 * @param listener listener to remove
	 */
	public void removeListSelectionListener(ListSelectionListener listener) {
		this.getView().getSelectionModel().removeListSelectionListener(listener);
	}

	/**
	 * @return The molecule in the selected cell of the table view, or the only molecule if the table has
	 * a single cell; <code>null</code> if there is none.
	 */
	public Molecule getSelectedMolecule()
	{
        // With a single cell, its molecule is returned even when nothing is selected.
        if (rowNum == 1 && colNum == 1) {
            return dataModel.getValueAt(0, 0) instanceof Molecule ? (Molecule) dataModel.getValueAt(0, 0) : null;
        }

        int row = getView().getSelectedRow();
        int col = getView().getSelectedColumn();

        // Returns null when nothing is selected or the cell holds no Molecule.
        return row > -1 && col > -1 && dataModel.getValueAt(row, col) instanceof Molecule ? (Molecule) dataModel.getValueAt(row, col) : null;
    }
}
