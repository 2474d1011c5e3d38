/*
 * Renders one table cell's progress as a bar. It reads the value from the table at its row and
 * column each time onTableValueChanged runs.
 */
package it.alneza.frames;

import it.alneza.language.LangManager;

import javax.swing.JProgressBar;

/**
 * The progress cell of one table row. The column holds -2 while running, 0-100 as progress, 101
 * when done and -1 on error.
 */
public class ProgressBarCell extends JProgressBar {

	private static final long serialVersionUID = 1L;
	
	public ConversionTable table;
	public int row;
	public int column;
	
	public ProgressBarCell(ConversionTable table, int row, int column) {
		this.table = table;
		this.row = row;
		this.column = column;
		setStringPainted(true);
		onTableValueChanged();
	}
	
	public void onTableValueChanged() {
		Object value = table.getValueAt(row, column);
		// The value may be an Integer or its string form; null counts as 0 and gets an empty
		// label.
		int progress = value == null ? 0 : Integer.parseInt(String.valueOf(value));
		// The bar is clamped to 0-100, so -2 and -1 show empty and 101 shows full; 47 shows a bar
		// at 47 labelled 47%.
		setValue(Math.min(Math.max(progress, 0), 100));
		
		if (value == null)
			setString("");
		else if (progress == -2)
			setString(LangManager.getTranslated("conversion.running"));
		else if (progress == -1)
			setString(LangManager.getTranslated("conversion.error"));
		else if (progress == 101)
			setString(LangManager.getTranslated("conversion.done"));
		else
			setString(progress + "%");
	}
	
}
