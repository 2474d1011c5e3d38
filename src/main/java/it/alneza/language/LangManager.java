/*
 * Loads the bundled language packs and serves lookups against the current one. The static methods
 * reach the manager through AlneZa.instance, so they work only once the program's instance has its
 * langManager.
 */
package it.alneza.language;

import it.alneza.AlneZa;
import it.alneza.frames.ILangComponent;
import it.alneza.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

public class LangManager {

	/**
	 * Resource names without the .lang extension; their order decides which pack is current at
	 * start.
	 */
	private static final String[] PACKS = {"english", "italian"};
	
	public LangPack current;
	
	private HashMap<String, LangPack> languages = new HashMap<>();
	
	/**
	 * Packs are kept by their display name; the first one is current at start.
	 */
	public LangManager() {
		for (String file : PACKS) {
			try {
				LangPack pack = new LangPack(file);
				languages.put(pack.langName, pack);
				if (current == null) current = pack;
			} catch (IOException e) {
				Logger.log(Logger.GRAVE, "Couldn't load the language pack " + file + " ! " + e);
			}
		}
	}
	
	public HashMap<String, LangPack> getLanguages() {
		return languages;
	}
	
	/**
	 * Switches to the pack with this display name and updates every registered component.
	 */
	public void setCurrentPack(String langName) {
		current = languages.get(langName);
		// The name must be a display name, a key of getLanguages; components are updated in
		// registration order.
		for (ILangComponent component : AlneZa.instance.langComponents) component.updateLanguage();
	}
	
	/**
	 * A key missing from the current pack is returned as it is.
	 */
	public static String getTranslated(String key) {
		return AlneZa.instance.langManager.current.values.getProperty(key, key);
	}
	
	/**
	 * The reverse of getTranslated: the key whose text is the given one, or null.
	 */
	public static String getKey(String translated) {
		LangPack current = AlneZa.instance.langManager.current;
		// Scans every key, so the cost grows with the pack; when two keys share a text, either may
		// be returned.
		for (String key : current.values.stringPropertyNames()) {
			if (current.values.getProperty(key).equals(translated)) return key;
		}
		return null;
	}
	
}
