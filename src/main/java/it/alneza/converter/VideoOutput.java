/*
 * Holds one conversion target (file, format, quality, audio and bitrate options) and renders it as
 * ffmpeg output arguments ending with the path. Changing the format renames the file's extension
 * and writes the new path into column 1 of the main table row whose pack owns this output.
 */
package it.alneza.converter;

import it.alneza.AlneZa;
import it.alneza.utils.DirUtils;
import it.alneza.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class VideoOutput {

	public File file;
	public boolean override = true;
	public FFMpegQuality quality;
	private FFMpegFormats format;
	
	public boolean activeAudio = true;
	public int bitrate = -1;
	
	public VideoOutput(File file, FFMpegFormats format, FFMpegQuality quality) {
		this.file = file;
		this.quality = quality;
		this.format = format;
	}
	
	public VideoOutput(String path, FFMpegFormats format, FFMpegQuality quality) {
		file = new File(path);
		this.quality = quality;
		this.format = format;
	}

	/**
	 * Options come before the path, and a bitrate of -1 means no -b is emitted. The path is quoted
	 * except on macOS.
	 */
	public String[] getFFMpegCommands() {
		ArrayList<String> l = new ArrayList<>();
		
		l.add("-q:v");
		l.add(String.valueOf(quality.value));
		if(!activeAudio)
			l.add("-an");
		if(bitrate != -1) {
			l.add("-b");
			l.add(String.valueOf(bitrate));
		}
		if(override)
			l.add("-y");
		l.add(DirUtils.getPlatform() == DirUtils.OS.macos ? file.getAbsolutePath() : "\"" + file.getAbsolutePath() + "\"");
		
		return Utils.listToArray(l);
	}

	public FFMpegFormats getFormat() {
		return format;
	}

	public void setFormat(FFMpegFormats format) {
		this.format = format;
		// Precondition: the current file has a parent directory. Only the extension of the name is
		// swapped for the format's.
		this.file = new File(this.file.getParentFile().getAbsolutePath() + File.separator + Utils.replaceFileExtension(this.file.getName(), format.extension));

		for(int i = 0; i < VideoConverter.conversionpacks.size(); i++) {
			// Identity comparison finds the pack that owns this output, and its list index is the
			// table row.
			if(VideoConverter.conversionpacks.get(i).getOutput() == this) {
				AlneZa.instance.mainFrame.conversionTable.setValueAt(file.getAbsolutePath(), i, 1);
				break;
			}
		}
	}

	public void setOverride(boolean override) {
		this.override = override;
	}
	
}
