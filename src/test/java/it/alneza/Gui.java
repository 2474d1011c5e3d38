/*
 * Test helpers sharing one static program instance. start builds a fresh instance on the event
 * thread after emptying the static queue, and the other steps act on that instance's main frame.
 * Dialogs are found by scanning open windows for a showing JDialog and closed by setting a value
 * on its option pane. The mouse helpers dispatch synthetic events directly to a table.
 */
package it.alneza;

import it.alneza.converter.VideoConverter;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Starts the program's window for a test, runs steps on the event thread and answers dialogs
 * as a user would.
 */
class Gui {

	static AlneZa alneza;
	
	static AlneZa start() throws Exception {
		// The queue is static and outlives each program instance, so it is emptied before a new
		// instance is built.
		VideoConverter.conversionpacks.clear();
		edt(new Runnable() {
			public void run() {
				alneza = new AlneZa();
				alneza.mainFrame.setVisible(true);
			}
		});
		return alneza;
	}
	
	static void edt(Runnable step) throws Exception {
		// invokeAndWait cannot be called from the event thread, so the step runs directly there.
		if (SwingUtilities.isEventDispatchThread()) step.run();
		else SwingUtilities.invokeAndWait(step);
	}
	
	/**
	 * Runs each test of a class on the event thread.
	 */
	static TestRule onEdt() {
		return new TestRule() {
			public Statement apply(final Statement base, Description description) {
				return new Statement() {
					public void evaluate() throws Throwable {
						// A Runnable cannot throw checked failures, so the test's failure is
						// carried out in this array and rethrown on the caller's thread.
						final Throwable[] failure = new Throwable[1];
						edt(new Runnable() {
							public void run() {
								try {
									base.evaluate();
								} catch (Throwable t) {
									failure[0] = t;
								}
							}
						});
						if (failure[0] != null) throw failure[0];
					}
				};
			}
		};
	}
	
	static void add(final File... files) throws Exception {
		edt(new Runnable() {
			public void run() {
				alneza.mainFrame.addFiles(files);
			}
		});
	}
	
	static JOptionPane shownOptionPane() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
		return null;
	}
	
	/**
	 * Waits for a dialog shown off the event thread, closes it with OK and gives its message.
	 */
	static Object closeNextDialog() throws Exception {
		JOptionPane pane = null;
		// Polls up to 100 times at 100 ms, ten seconds in all.
		for (int i = 0; i < 100 && pane == null; i++) {
			Thread.sleep(100);
			pane = shownOptionPane();
		}
		final JOptionPane shown = pane;
		edt(new Runnable() {
			public void run() {
				// Setting the value closes the dialog as an OK press would; it runs on the event
				// thread, like a click.
				shown.setValue(JOptionPane.OK_OPTION);
			}
		});
		return shown.getMessage();
	}
	
	/**
	 * Answers the next dialog with the given value, after handing its pane to the given step.
	 */
	static void answer(final Object value, final ActionListener step) {
		// A Swing timer fires on the event thread, so it keeps checking even while a modal dialog
		// holds that thread. It stops at the first dialog it finds.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane pane = shownOptionPane();
				if (pane == null) return;
				timer.stop();
				step.actionPerformed(new ActionEvent(pane, 0, null));
				pane.setValue(value);
			}
		});
		timer.start();
	}
	
	static void click(JTable table, int row, int column, int button, int count) {
		Rectangle cell = table.getCellRect(row, column, true);
		// The right button is sent as a release and the other buttons as a click; the point sits 2
		// pixels inside the cell's top-left corner.
		int id = button == MouseEvent.BUTTON3 ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_CLICKED;
		table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, count, false, button));
	}
	
	static void popupItem(JTable table, int row, int item) {
		// After the right-click, the open popup is the first element of the menu selection path;
		// item indexes follow PopUp's order: 0 remove, 1 up, 2 down.
		click(table, row, 0, MouseEvent.BUTTON3, 1);
		((JMenuItem) ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(item)).doClick();
	}
	
}
