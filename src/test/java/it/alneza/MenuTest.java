/*
 * Checks through the real window that choosing Italian retranslates the menu, table, buttons and
 * mode names, and that a translated mode still maps back to its enum. Also checks that the update
 * check reads the version from the configured update address. That address is served by a local
 * HTTP server whose answer is set per step; the server is then stopped to test the offline case.
 */
package it.alneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import it.alneza.converter.ConversionMode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The language switch and the update check.
 */
public class MenuTest {

	private AlneZa alneza;
	/**
	 * The body the local server sends; it is changed between checks while the server runs.
	 */
	private String answer;
	
	@After
	public void close() {
		alneza.mainFrame.dispose();
	}
	
	@Test
	public void languageSwitchChangesEveryTextAndModesStillMap() throws Exception {
		alneza = Gui.start();
		JMenu manage = alneza.mainFrame.getJMenuBar().getMenu(0);
		final JMenu language = (JMenu) manage.getItem(2);
		// The item is picked by its text, so the test does not depend on the Italian item's
		// position.
		final JCheckBoxMenuItem italian = (JCheckBoxMenuItem) (language.getItem(0).getText().equals("Italiano") ? language.getItem(0) : language.getItem(1));
		Gui.edt(new Runnable() {
			public void run() {
				italian.doClick();
			}
		});
		
		assertEquals("Gestione", manage.getText());
		assertEquals("Ingresso", alneza.mainFrame.conversionTable.getColumnName(0));
		assertEquals("Aggiungi", alneza.mainFrame.addButton.getText());
		assertEquals("Piramide rovesciata", alneza.mainFrame.modes.getItemAt(1));
		assertEquals(ConversionMode.PIRAMID_REVERSED, ConversionMode.getMode(alneza.mainFrame.modes.getItemAt(1)));
		// Only the chosen language item is checked.
		for (int i = 0; i < language.getItemCount(); i++)
			assertEquals(language.getItem(i) == italian, language.getItem(i).isSelected());
	}
	
	@Test
	public void updateCheckAsksTheUpdateAddress() throws Exception {
		URL url = new URL(new Settings().getInternalSettingsValue("UPDATE"));
		// Binds on localhost at the configured address's port, so the check reaches this server
		// only when that address points at localhost.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
		server.createContext(url.getPath(), new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = (answer + "\n").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			answer = "9.9.9";
			alneza = Gui.start();
			final JMenu help = alneza.mainFrame.getJMenuBar().getMenu(1);
			// A differing version gives the help menu an extra item: 3 here, against 2 without an
			// update.
			assertEquals(3, help.getItemCount());
			Gui.edt(new Runnable() {
				public void run() {
					help.getItem(0).doClick();
				}
			});
			// The popup text ends with the received version, after a space.
			assertTrue(((String) Gui.closeNextDialog()).endsWith("9.9.9"));
			
			answer = alneza.settings.getInternalSettingsValue("VERSION");
			alneza.checkForUpdates(true);
			assertFalse(alneza.updateMessage);
		} finally {
			server.stop(0);
		}
		alneza.mainFrame.dispose();
		// With the server stopped, the startup check gets no answer, so no update is flagged and
		// the extra item is absent.
		alneza = Gui.start();
		assertFalse(alneza.updateMessage);
		assertEquals(2, alneza.mainFrame.getJMenuBar().getMenu(1).getItemCount());
	}
	
}
