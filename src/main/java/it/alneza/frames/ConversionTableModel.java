/*
 * Table model with four translated column headers and TABLE_CAPACITY blank rows from the start. No
 * cell can be edited in place, so every change goes through the table's handlers. It registers for
 * language changes and reloads its headers on each.
 */
package it.alneza.frames;

import it.alneza.AlneZa;
import it.alneza.language.LangManager;

import javax.swing.table.DefaultTableModel;

class ConversionTableModel extends DefaultTableModel implements ILangComponent {

	private static final long serialVersionUID = 1L;
	
	private String[] titles = new String[]{
		"mainframe.table.input",
		"mainframe.table.output",
		"mainframe.table.format",
		"mainframe.table.progress"
	};
	
	public ConversionTableModel() {
		AlneZa.instance.registerLangComponent(this);
		loadIdentifiers();
		fillTableBlank();
	}
	
	@Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

	@Override
	public void updateLanguage() {
		loadIdentifiers();
	}
	
	private void loadIdentifiers() {
		String[] titles_values = new String[titles.length];
		
		for(int i = 0; i < titles.length; i++) {
			titles_values[i] = LangManager.getTranslated(titles[i]);
		}
		
		this.setColumnIdentifiers(titles_values);
	}
	
	private void fillTableBlank() {
		// The same array is reused because DefaultTableModel copies it into each new row.
		Object[] objects = new Object[4];
		for(int i = 0; i < AlneZa.TABLE_CAPACITY; i++)
			this.addRow(objects);
	}

}
