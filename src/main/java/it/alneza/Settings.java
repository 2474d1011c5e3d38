/*
 * Holds two property sets. User values are seeded with defaults and then overridden by the
 * settings file. Internal values are read from a resource.
 */
package it.alneza;

import it.alneza.utils.DirUtils;
import it.alneza.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * User settings come from settings.properties in the working directory, when present; internal
 * settings (version and addresses) are a resource of the program.
 */
public class Settings {

	private Properties user = new Properties();
	private Properties internal = new Properties();
	
	public Settings() {
		// The default save folder, videos under the working directory, is set before loading, so a
		// saved value replaces it.
		user.setProperty(AlneZa.KEY_SAVE_DIR, new File(DirUtils.getWorkingDirectory(), "videos").getAbsolutePath());
		File file = new File(DirUtils.getWorkingDirectory(), "settings.properties");
		try {
			if (file.exists()) load(user, new FileInputStream(file));
			load(internal, Settings.class.getResourceAsStream("internal.properties"));
		} catch (IOException e) {
			Logger.log(Logger.GRAVE, "Error on reading settings! " + e);
		}
	}
	
	/**
	 * Closes the stream even when loading fails.
	 */
	private void load(Properties properties, InputStream in) throws IOException {
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}
	
	public String getValue(String key) {
		return user.getProperty(key);
	}
	
	public String getInternalSettingsValue(String key) {
		return internal.getProperty(key);
	}
	
}
