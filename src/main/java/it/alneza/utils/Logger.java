/*
 * Prints a message to standard error, prefixed with its level name. The level must be INFO, GRAVE
 * or SEVERE, since these index LEVELS.
 */
package it.alneza.utils;

public class Logger {

	public static final int INFO = 0;
	public static final int GRAVE = 1;
	public static final int SEVERE = 2;
	
	private static final String[] LEVELS = {"INFO", "GRAVE", "SEVERE"};
	
	public static void log(int level, String message) {
		System.err.println("[" + LEVELS[level] + "] " + message);
	}
	
}
