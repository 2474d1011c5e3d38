/*
 * Drives the main window's conversion table through buttons, double-clicks, popups and dialogs,
 * and checks after each step that the visible rows and the static VideoConverter.conversionpacks
 * list agree in count and order. Each test gets a fresh application from Gui.start, reads the
 * table from its main frame, and disposes that frame afterwards. Helpers build file names under
 * /videos and derive expected output paths from the save-directory setting. Dialogs that would
 * block a click are answered by callbacks set up before the click that opens them.
 */
package it.alneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import it.alneza.converter.ConversionMode;
import it.alneza.converter.ConversionPack;
import it.alneza.converter.FFMpegFormats;
import it.alneza.converter.FFMpegQuality;
import it.alneza.converter.VideoConverter;
import it.alneza.frames.ConversionTable;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Add, edit, remove and reorder queued videos; table rows and packs stay in step.
 */
public class QueueTest {

	@Rule
	public TestRule onEdt = Gui.onEdt();
	
	private AlneZa alneza;
	private ConversionTable table;
	
	@Before
	public void start() throws Exception {
		alneza = Gui.start();
		table = alneza.mainFrame.conversionTable;
	}
	
	@After
	public void close() {
		alneza.mainFrame.dispose();
	}
	
	private File video(String name) {
		// Only paths are compared and the files are never opened, so e.g. "a.mov" becomes
		// /videos/a.mov in the platform's own form.
		return new File("/videos", name);
	}
	
	private void add(String... names) throws Exception {
		for (String name : names)
			Gui.add(video(name));
	}
	
	/**
	 * Each row's column 0 must hold the absolute path and the pack at the same index the same
	 * input file, and the first row past the list must be blank, so extra rows fail too.
	 */
	private void assertQueue(String... names) {
		assertEquals(names.length, VideoConverter.conversionpacks.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(video(names[i]).getAbsolutePath(), table.getValueAt(i, 0));
			assertEquals(video(names[i]), VideoConverter.conversionpacks.get(i).getInput().file);
		}
		assertNull(table.getValueAt(names.length, 0));
	}
	
	private String output(String name) {
		// Expected output is the save directory, a separator, then the name, e.g. dir + "/" +
		// "b.clip.avi".
		return alneza.settings.getValue(AlneZa.KEY_SAVE_DIR) + File.separator + name;
	}
	
	@Test
	public void addFillsFirstBlankRowsWithChosenSettings() throws Exception {
		alneza.mainFrame.formats.setSelectedItem("AVI");
		alneza.mainFrame.modes.setSelectedIndex(ConversionMode.NORMAL.ordinal());
		alneza.mainFrame.qualities.setSelectedItem(FFMpegQuality.LOW);
		Gui.add(video("a.mov"), video("b.clip.mp4"));
		
		assertQueue("a.mov", "b.clip.mp4");
		// Only the last extension is swapped: "b.clip.mp4" becomes "b.clip.avi", keeping the inner
		// dot.
		assertEquals(output("b.clip.avi"), table.getValueAt(1, 1));
		assertEquals("AVI", table.getValueAt(1, 2));
		assertEquals(0, table.getValueAt(1, 3));
		ConversionPack pack = VideoConverter.conversionpacks.get(1);
		assertEquals(new File(output("b.clip.avi")), pack.getOutput().file);
		assertEquals(FFMpegFormats.AVI, pack.getOutput().getFormat());
		assertEquals(FFMpegQuality.LOW, pack.getOutput().quality);
		assertEquals(ConversionMode.NORMAL, pack.getConversionMode());
	}
	
	@Test
	public void fullTableTakesNoMore() throws Exception {
		// Two more files than rows; the extras are dropped, and row TABLE_CAPACITY - 1 holding
		// file TABLE_CAPACITY - 1 shows files fill rows in order from 0.
		File[] files = new File[AlneZa.TABLE_CAPACITY + 2];
		for (int i = 0; i < files.length; i++)
			files[i] = video(i + ".mov");
		Gui.add(files);
		
		assertEquals(AlneZa.TABLE_CAPACITY, VideoConverter.conversionpacks.size());
		assertEquals(-1, table.getFirstBlankRow());
		assertEquals(video((AlneZa.TABLE_CAPACITY - 1) + ".mov").getAbsolutePath(), table.getValueAt(AlneZa.TABLE_CAPACITY - 1, 0));
	}
	
	@Test
	public void doubleClickOnFormatSwapsOutputExtension() throws Exception {
		add("clip.mov");
		table.changeSelection(0, 2, false, false);
		// Element 1 of the option pane's message array is the format combo box; choosing MKV there
		// and answering OK must update both the row and the pack.
		Gui.answer(JOptionPane.OK_OPTION, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JComboBox<?>) ((Object[]) ((JOptionPane) e.getSource()).getMessage())[1]).setSelectedItem("MKV");
			}
		});
		Gui.click(table, 0, 2, MouseEvent.BUTTON1, 2);
		
		assertEquals("MKV", table.getValueAt(0, 2));
		assertEquals(output("clip.mkv"), table.getValueAt(0, 1));
		assertEquals(FFMpegFormats.MKV, VideoConverter.conversionpacks.get(0).getOutput().getFormat());
		assertEquals(new File(output("clip.mkv")), VideoConverter.conversionpacks.get(0).getOutput().file);
	}
	
	@Test
	public void cancelledChooserLeavesRowUnchanged() throws Exception {
		add("a.mov");
		table.changeSelection(0, 0, false, false);
		// The chooser's modal dialog blocks the click, so a 100 ms repeating timer finds the
		// showing dialog, stops itself, picks b.mov and cancels; the queue must still hold only
		// a.mov.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						timer.stop();
						JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
						chooser.setSelectedFile(video("b.mov"));
						chooser.cancelSelection();
					}
			}
		});
		timer.start();
		Gui.click(table, 0, 0, MouseEvent.BUTTON1, 2);
		
		assertQueue("a.mov");
	}
	
	@Test
	public void removeByButtonAndByPopup() throws Exception {
		add("a.mov", "b.mov", "c.mov", "d.mov");
		// Rows 0 and 2 are selected together, so one click removes a.mov and c.mov.
		table.setRowSelectionInterval(0, 0);
		table.addRowSelectionInterval(2, 2);
		alneza.mainFrame.removeButton.doClick();
		assertQueue("b.mov", "d.mov");
		
		// Row 1 now holds d.mov; popup item 0 removes it.
		Gui.popupItem(table, 1, 0);
		assertQueue("b.mov");
	}
	
	@Test
	public void moveByButtonAndByPopup() throws Exception {
		add("a.mov", "b.mov", "c.mov");
		table.setRowSelectionInterval(2, 2);
		alneza.mainFrame.upButton.doClick();
		assertQueue("a.mov", "c.mov", "b.mov");
		
		table.setRowSelectionInterval(0, 0);
		alneza.mainFrame.downButton.doClick();
		assertQueue("c.mov", "a.mov", "b.mov");
		// The selection follows the moved row: a.mov went from row 0 to row 1.
		assertEquals(1, table.getSelectedRow());
		
		// Popup item 1 on row 2 moves b.mov up one, giving c, b, a.
		Gui.popupItem(table, 2, 1);
		assertQueue("c.mov", "b.mov", "a.mov");
	}
	
	@Test
	public void moveStopsAtTopAndBeforeBlankRows() throws Exception {
		// Moving up from row 0, down into a blank row, or down with blank rows 2 and 3 selected
		// must each leave the order unchanged.
		add("a.mov", "b.mov");
		table.setRowSelectionInterval(0, 0);
		alneza.mainFrame.upButton.doClick();
		table.setRowSelectionInterval(1, 1);
		alneza.mainFrame.downButton.doClick();
		table.setRowSelectionInterval(0, 3);
		alneza.mainFrame.downButton.doClick();
		assertQueue("a.mov", "b.mov");
	}
	
}
