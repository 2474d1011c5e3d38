/*
 * Picks the per-user folder where the program keeps its files, based on the operating system name.
 */
package it.alneza.utils;

import java.io.File;

public class DirUtils {

	public enum OS {
		windows, macos, linux, unknown
	}
	
	public static OS getPlatform() {
		String name = System.getProperty("os.name").toLowerCase();
		if (name.contains("win")) return OS.windows;
		if (name.contains("mac")) return OS.macos;
		// Any name not matched here falls to unknown, which getWorkingDirectory treats like Linux.
		if (name.contains("linux") || name.contains("nix")) return OS.linux;
		return OS.unknown;
	}
	
	/**
	 * The program's own folder, for natives, logs and settings; created when missing.
	 */
	public static File getWorkingDirectory() {
		String home = System.getProperty("user.home");
		File dir;
		// Windows without APPDATA also falls back to .alneza in the home folder.
		if (getPlatform() == OS.windows && System.getenv("APPDATA") != null) dir = new File(System.getenv("APPDATA"), ".alneza");
		else if (getPlatform() == OS.macos) dir = new File(home, "Library" + File.separator + "Application Support" + File.separator + "AlneZa");
		else dir = new File(home, ".alneza");
		if (!dir.exists()) dir.mkdirs();
		return dir;
	}
	
}
