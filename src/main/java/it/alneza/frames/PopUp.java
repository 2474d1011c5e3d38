/*
 * Offers remove, up and down for a table row from a context menu. show records the row and
 * refreshes the item texts before displaying the menu. The actions reach the table through
 * getInvoker, so the menu must be shown with a ConversionTable as its invoker. Remove acts on the
 * recorded row, while up and down move the table's current selection.
 */
package it.alneza.frames;

import it.alneza.AlneZa;
import it.alneza.Resources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * The right-click menu of a queue row: remove it, move it up or down. Its items are not
 * registered for language changes; their texts are set each time it is shown.
 */
class PopUp extends JPopupMenu {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by show and read by the remove action; it keeps the row of the last showing.
	 */
	private int row;
	private LangMenuItem remove = new LangMenuItem("mainframe.remove");
	private LangMenuItem up = new LangMenuItem("mainframe.up");
	private LangMenuItem down = new LangMenuItem("mainframe.down");
	
	public PopUp() {
		remove.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + "delete.png"));
		up.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + "arrow_up.png"));
		down.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + "arrow_down.png"));
		add(remove);
		add(up);
		add(down);
		
		remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((ConversionTable) getInvoker()).removeRow(row);
			}
		});
		up.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((ConversionTable) getInvoker()).moveSelectedRows(true);
			}
		});
		down.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((ConversionTable) getInvoker()).moveSelectedRows(false);
			}
		});
	}
	
	/**
	 * The table has selected only this row before showing the menu.
	 */
	public void show(int row, Component invoker, int x, int y) {
		this.row = row;
		remove.updateText();
		up.updateText();
		down.updateText();
		// The inherited show displays the menu at x, y in the invoker's coordinates.
		show(invoker, x, y);
	}
	
}
