/*
 * Reads one language's key-text pairs. values is package-visible so that LangManager reads it
 * directly.
 */
package it.alneza.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * One language, read from a UTF-8 properties resource beside this class; lang.name is its
 * display name.
 */
public class LangPack {

	public String langName;
	
	Properties values = new Properties();
	
	public LangPack(String file) throws IOException {
		// The .lang suffix is added here, so file is the bare name, such as english.
		InputStream in = LangPack.class.getResourceAsStream(file + ".lang");
		try {
			values.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		langName = values.getProperty("lang.name");
	}
	
}
