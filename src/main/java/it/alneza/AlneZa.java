/*
 * Starts the program: one instance, reachable through the static instance field, owns the
 * settings, language packs, colors and main window, and keeps the components that must be
 * retranslated when the language changes. The constructor builds these in dependency order and
 * checks for updates silently before the window exists. exit stops any running conversion before
 * ending the process. Popups and the update check go through this object, so their dialogs are
 * parented on the main window.
 */
package it.alneza;

import it.alneza.converter.VideoConverter;
import it.alneza.frames.ILangComponent;
import it.alneza.frames.MainFrame;
import it.alneza.language.LangManager;
import it.alneza.utils.Logger;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AlneZa {

	/**
	 * Holds the most recently constructed program, set as the first step of the constructor.
	 */
	public static AlneZa instance;
	public static int FFMPEG_PROCESS_COUNT = 0;
	public static final int TABLE_CAPACITY = 20;
	public static final String ICONS_PKG = "/it/alneza/icons/";
	public static final String KEY_SAVE_DIR = "saveDir";
	
	public MainFrame mainFrame;
	public Settings settings;
	public LangManager langManager;
	public Colors colors;
	
	public boolean updateMessage = false;
	public boolean updating = false;
	
	/**
	 * Filled by registerLangComponent; LangManager.setCurrentPack calls updateLanguage on each
	 * entry, in registration order.
	 */
	public ArrayList<ILangComponent> langComponents = new ArrayList<>();
	
	public static void main(String[] args) {
		new AlneZa().mainFrame.setVisible(true);
	}
	
	/**
	 * The instance is set first, since the table model and the menu items register with it while
	 * the window is built. The update check runs before the menu, which shows its item.
	 */
	public AlneZa() {
		instance = this;
		settings = new Settings();
		langManager = new LangManager();
		colors = new Colors();
		checkForUpdates(true);
		mainFrame = new MainFrame();
	}
	
	public void registerLangComponent(ILangComponent component) {
		langComponents.add(component);
	}
	
	public void showPopupMessage(int type, String message, String title) {
		JOptionPane.showMessageDialog(mainFrame, message, title, type);
	}
	
	public void exit() {
		// Clearing the flag first lets the conversion loop stop rather than move on to the next
		// pack.
		VideoConverter.converting = false;
		VideoConverter.breakProcess();
		System.exit(0);
	}
	
	/**
	 * The update address answers with the latest version. When silent, only updateMessage is set;
	 * otherwise the result is told in a popup.
	 */
	public void checkForUpdates(boolean silent) {
		String latest = null;
		try {
			URLConnection connection = new URL(settings.getInternalSettingsValue("UPDATE")).openConnection();
			// Three-second limits on connecting and on reading keep startup, which runs this
			// check, from hanging on an unreachable server.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// Only the first line is read; readLine gives null for an empty body.
			latest = reader.readLine();
			reader.close();
		} catch (IOException e) {
			Logger.log(Logger.GRAVE, "Couldn't reach the update server! " + e);
		}
		if (latest != null) latest = latest.trim();
		// Any answer that differs from the own version counts as an update, newer or not: 9.9.9
		// against the internal VERSION sets the flag, and the same string clears it. An
		// unreachable server leaves it false.
		updateMessage = latest != null && !latest.equals(settings.getInternalSettingsValue("VERSION"));
		if (silent) return;
		// latest is null only when the server could not be reached or sent nothing.
		if (latest == null) showPopupMessage(JOptionPane.ERROR_MESSAGE, LangManager.getTranslated("update.error"), LangManager.getTranslated("popup.title.error"));
		else showPopupMessage(JOptionPane.INFORMATION_MESSAGE, LangManager.getTranslated(updateMessage ? "update.available" : "update.none") + " " + latest, LangManager.getTranslated("popup.title.info"));
	}
	
	public static class Colors {
		public Color text = Color.BLACK;
	}
	
}
