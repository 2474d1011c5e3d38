/*
 * Small helpers for lists, files and the desktop. The desktop helpers log failures instead of
 * throwing them.
 */
package it.alneza.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

public class Utils {

	public static ArrayList<String> arrayToList(String[] array) {
		return new ArrayList<>(Arrays.asList(array));
	}
	
	public static String[] listToArray(ArrayList<String> list) {
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * The files among the given ones and under the given folders, at any depth.
	 */
	public static ArrayList<File> getOnlyFiles(File[] files) {
		ArrayList<File> onlyFiles = new ArrayList<>();
		for (File f : files) {
			// Each folder's listFiles result is walked recursively; the folders themselves are not
			// added.
			if (f.isDirectory()) onlyFiles.addAll(getOnlyFiles(f.listFiles()));
			else onlyFiles.add(f);
		}
		return onlyFiles;
	}
	
	public static void copyFile(File source, File destination) throws IOException {
		// Missing parent folders are made first. An existing destination is replaced, and the
		// source's attributes are copied.
		destination.getParentFile().mkdirs();
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}
	
	/**
	 * "clip.mov" with "mp4" gives "clip.mp4"; a name without extension gets one.
	 */
	public static String replaceFileExtension(String name, String extension) {
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names like .hidden whole: .hidden with mp4 gives .hidden.mp4, and
		// archive.tar.gz with mp4 gives archive.tar.mp4.
		return (dot > 0 ? name.substring(0, dot) : name) + "." + extension;
	}
	
	/**
	 * A missing folder is created first, so that it can be opened.
	 */
	public static void openDirOrFile(String path) {
		File f = new File(path);
		if (!f.exists()) f.mkdirs();
		try {
			// Any failure, such as a platform without desktop support, is logged rather than
			// thrown.
			Desktop.getDesktop().open(f);
		} catch (Exception e) {
			Logger.log(Logger.GRAVE, "Couldn't open " + path + " ! " + e);
		}
	}
	
	public static void openWebPage(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			Logger.log(Logger.GRAVE, "Couldn't open " + url + " ! " + e);
		}
	}
	
}
