/*
 * Wraps a source file and turns it into ffmpeg input arguments, quoting the absolute path on every
 * platform except macOS.
 */
package it.alneza.converter;

import it.alneza.utils.DirUtils;

import java.io.File;

public class VideoInput {

	public File file;
	
	public VideoInput(File file) {
		this.file = file;
	}
	
	public VideoInput(String path) {
		file = new File(path);
	}

	public String[] getFFMpegCommands() {
		return new String[]{"-i", DirUtils.getPlatform() == DirUtils.OS.macos ? file.getAbsolutePath() : "\"" + file.getAbsolutePath() + "\""};
	}
	
}
