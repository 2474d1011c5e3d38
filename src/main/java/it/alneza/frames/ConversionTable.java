/*
 * Shows the conversion jobs in a Swing table whose rows match VideoConverter.conversionpacks by
 * index: filled rows at the top, then blank rows up to a fixed count. A double-click lets the user
 * pick the input file, the output file or the format, and each edit goes to both the model and the
 * matching pack. A right-click on a filled row opens a popup. Moving and removing rows keep packs
 * and rows in step. Column 3 is drawn by cached ProgressBarCell components keyed by row, and every
 * cell write notifies them.
 */
package it.alneza.frames;

import it.alneza.AlneZa;
import it.alneza.converter.ConversionPack;
import it.alneza.converter.FFMpegFormats;
import it.alneza.converter.VideoConverter;
import it.alneza.language.LangManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class ConversionTable extends JTable {

	private static final long serialVersionUID = 1L;
	
	private PopUp popup = new PopUp();
	/**
	 * Progress cells keyed by row index; invertRows rebuilds them for swapped rows and removeRow
	 * drops them.
	 */
	public HashMap<Integer, ProgressBarCell> progresses = new HashMap<>();
	
	public ConversionTable() {
		setModel(new ConversionTableModel());
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		registerListeners();
		getTableHeader().setReorderingAllowed(false);
	}
	
	/* Ritorna la prima riga dove i campo è vuoto */
	public int getFirstBlankRow() {
		// A null in column 0 marks a blank row, and -1 means every row is filled.
		int rows = getRowCount();
		
		for(int i = 0; i < rows; i++)
			if(getValueAt(i, 0) == null)
				return i;
		
		return -1;
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component comp = super.prepareRenderer(renderer, row, column);
		// In a filled row, column 3 gets a ProgressBarCell built on first paint and reused
		// afterwards. A blank row keeps the default renderer's component.
		if(column == 3) {
			Object obj = this.getValueAt(row, column);
			if(obj != null)
				if(!progresses.containsKey(row)) {
					comp = new ProgressBarCell(this, row, column);
					((ProgressBarCell) comp).setStringPainted(true);
					progresses.put(row, (ProgressBarCell) comp);
				}
				else
					comp = progresses.get(row);
		}
		return comp;
	}
	
	private void registerListeners() {
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evnt) {
				if(SwingUtilities.isRightMouseButton(evnt)) {
					Point p = evnt.getPoint();
					int row = rowAtPoint(p);
					
					// Right-clicks on blank rows are ignored. Otherwise the clicked row alone
					// becomes selected before the popup opens.
					if(getValueAt(row, 0) == null)
						return;
					
					clearSelection();
					setRowSelectionInterval(row, row);
					popup.show(row, evnt.getComponent(), evnt.getX(), evnt.getY());
				}
			}
			
			@Override
			public void mouseClicked(MouseEvent evnt) {
				if(SwingUtilities.isLeftMouseButton(evnt) && evnt.getClickCount() == 2) {
					int row = getSelectedRow();
					int column = getSelectedColumn();
					
					if(row == -1 || column == -1)
						return;
					
					if(getValueAt(row, column) == null)
						return;
					
					// Column 3 holds the progress value. Any value other than 0 means the pack is
					// being converted, which locks the path and format cells.
					boolean processing_pack = Integer.valueOf(String.valueOf(getModel().getValueAt(row, 3))) != 0;
					
					if(!processing_pack && (column == 0 || column == 1)) {
						// Column 0 picks the input with an open dialog, column 1 the output with a
						// save dialog.
						int type = (column == 0 ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);
						
						File f = showFileChooseDialog(type);
						if(f != null) {
							getModel().setValueAt(f.getAbsolutePath(), row, column);

							if(column == 0)
								VideoConverter.conversionpacks.get(row).getInput().file = f;
							else {
								// After the output file is replaced, setFormat with the row's
								// current format changes the chosen name's extension to match it
								// and writes the adjusted path back into column 1.
								FFMpegFormats format = FFMpegFormats.getFormat((String) getValueAt(row, 2));
								VideoConverter.conversionpacks.get(row).getOutput().file = f;
								VideoConverter.conversionpacks.get(row).getOutput().setFormat(format);
							}
						}
					}
					else if(!processing_pack && column == 2) {
						String message = LangManager.getTranslated("mainframe.table.selectFormat");
						JComboBox<String> formats = new JComboBox<>();
						formats.setModel(new DefaultComboBoxModel<String>(FFMpegFormats.getNames()));
						
						// Cancel or closing the dialog leaves both the row and the pack unchanged.
						int result = JOptionPane.showConfirmDialog(null, new Object[]{message, formats}, LangManager.getTranslated("popup.title.setting"), JOptionPane.OK_CANCEL_OPTION);
						if (result == JOptionPane.OK_OPTION) {
							FFMpegFormats new_format = FFMpegFormats.getFormat((String)formats.getSelectedItem());
							getModel().setValueAt(new_format.name, row, column);
							
							VideoConverter.conversionpacks.get(row).getOutput().setFormat(new_format);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void setValueAt(Object obj, int row, int column) {
		// Every cell write, including those from row swaps and file picks, goes through here, so
		// all cached progress cells and the main frame hear of it.
		super.setValueAt(obj, row, column);
		
        Set<Integer> keyset = progresses.keySet();
        
        for(int key : keyset)
        	progresses.get(key).onTableValueChanged();
        
        AlneZa.instance.mainFrame.convTableChanged();
	}
	
	public void removeSelectedRows() {
		int[] rows = getSelectedRows();
		// Rows are removed from the highest index down, because each removal shifts later rows up
		// and would invalidate lower indices still to be handled.
		Arrays.sort(rows);
		
		for(int i = rows.length-1; i >= 0; i--)
			this.removeRow(rows[i]);
	}
	
	public void moveSelectedRows(boolean up) {
		int[] rows = getSelectedRows();
		Arrays.sort(rows);
		
		// Blank rows in the selection are dropped, so only filled rows move.
		ArrayList<Integer> cleaned = new ArrayList<>();
		
		for(int i = 0; i < rows.length; i++)
			if(getValueAt(rows[i], 0) != null)
				cleaned.add(rows[i]);
		
		rows = new int[cleaned.size()];
		for(int i = 0; i < rows.length; i++)
			rows[i] = cleaned.get(i);
		
		// Nothing moves if no filled row is selected, if the block is already at the top, or if
		// its last row sits just above the first blank row. With rows 2 and 3 selected and row 4
		// blank, 3 < 3 fails, so moving down is refused. A full table counts as blank past its
		// last row.
		if(!(rows.length > 0 && (!up ? (rows[rows.length - 1] < (getFirstBlankRow() == -1 ? getRowCount() : getFirstBlankRow()) - 1) : (rows[0] > 0))))
			return;
		
		// Moving up starts from the top selected row and moving down from the bottom one, so each
		// row steps into a slot already vacated. For rows 2 and 3 moving down, 3 swaps with 4,
		// then 2 with 3.
		for(int i = up ? 0 : rows.length-1; (up ? (i < rows.length) : (i >= 0)); i = up ? i+1 : i-1)
			this.moveRow(rows[i], up);
	}
	
	public void moveRow(int row, boolean up) {
		if(!(up ? (row > 0) : (row < AlneZa.TABLE_CAPACITY)))
			return;
		
		int next_row = up ? (row-1) : (row+1);
		// A row never swaps with a blank row, which keeps filled rows together at the top.
		if(getValueAt(next_row, 0) == null)
			return;
		
		// The packs are swapped before the cells, so row index keeps matching pack index.
		VideoConverter.invertPacks(row, next_row);
		invertRows(row, next_row);
	}
	
	private void invertRows(int row, int next_row) {
		// New cells are built because each one is bound to its row, also for a row never painted
		// yet.
		ProgressBarCell next_row_progress = new ProgressBarCell(this, next_row, 3);
		
		ProgressBarCell row_progress = new ProgressBarCell(this, row, 3);
		
		progresses.put(next_row, next_row_progress);
		progresses.put(row, row_progress);
		
		// Both rows' four values are captured before any write, because the first loop overwrites
		// the cells of next_row.
		Object[] row_values = new Object[]{this.getValueAt(row, 0), this.getValueAt(row, 1), this.getValueAt(row, 2), this.getValueAt(row, 3)};
		
		Object[] next_row_values = new Object[]{this.getValueAt(next_row, 0), this.getValueAt(next_row, 1), this.getValueAt(next_row, 2), this.getValueAt(next_row, 3)};
		
		for(int i = 0; i < row_values.length; i++)
			this.setValueAt(row_values[i], next_row, i);
		
		for(int i = 0; i < row_values.length; i++)
			this.setValueAt(next_row_values[i], row, i);
			
		// The selection follows the moved row to its new index.
		this.getSelectionModel().removeSelectionInterval(row, row);
		this.getSelectionModel().addSelectionInterval(next_row, next_row);
	}
	
	public void removeRow(int row) {
		ArrayList<ConversionPack> packs = VideoConverter.conversionpacks;
		// Rows at or past the pack count are already blank and are left alone.
		if(row >= packs.size())
			return;
		
		VideoConverter.removePack(row);
		// After the pack and its progress cell are dropped, the model row is removed and a blank
		// row is appended, so the row count stays fixed.
		progresses.remove(row);
		
		((ConversionTableModel)this.getModel()).removeRow(row);
		((ConversionTableModel)this.getModel()).addRow(new Object[4]);
		
		AlneZa.instance.mainFrame.convTableChanged();
	}
	
	private File showFileChooseDialog(int type) {
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);
		// Starts at Cancel, so any type other than open or save gives null.
		int result = JFileChooser.CANCEL_OPTION;

		if(type == JFileChooser.OPEN_DIALOG)
			result = fc.showOpenDialog(null);
		else if(type == JFileChooser.SAVE_DIALOG)
			result = fc.showSaveDialog(null);
		
		File f = fc.getSelectedFile();
		// A file clicked before Cancel is not taken.
		if(f != null && result == JFileChooser.APPROVE_OPTION)
			return f;
		else
			return null;
	}
	
}
