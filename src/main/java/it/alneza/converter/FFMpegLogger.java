/*
 * Appends lines to the log file, opening and closing the file for each line.
 */
package it.alneza.converter;

import it.alneza.utils.DirUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * ffmpeg's output, appended to ffmpeg.log in the working directory.
 */
public class FFMpegLogger {

	/**
	 * Synchronized so that lines written from different threads of this program do not interleave
	 * in the file.
	 */
	public static synchronized void logLn(String line) {
		try {
			FileWriter writer = new FileWriter(new File(DirUtils.getWorkingDirectory(), "ffmpeg.log"), true);
			writer.write(line + System.lineSeparator());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
