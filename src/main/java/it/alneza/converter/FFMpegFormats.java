/*
 * Lists the selectable output formats, each with the name shown in the format choice and the
 * extension given to output files.
 */
package it.alneza.converter;

/**
 * Output formats; ffmpeg picks the encoders from the output's extension.
 */
public enum FFMpegFormats {

	MP4("MP4", "mp4"),
	AVI("AVI", "avi"),
	MKV("MKV", "mkv"),
	MOV("MOV", "mov"),
	WMV("WMV", "wmv");
	
	public String name;
	public String extension;
	
	private FFMpegFormats(String name, String extension) {
		this.name = name;
		this.extension = extension;
	}
	
	public static String[] getNames() {
		String[] names = new String[values().length];
		for (int i = 0; i < values().length; i++) names[i] = values()[i].name;
		return names;
	}
	
	/**
	 * Returns null for a name that matches no format; the match is case-sensitive against name.
	 */
	public static FFMpegFormats getFormat(String name) {
		for (FFMpegFormats format : values()) {
			if (format.name.equals(name)) return format;
		}
		return null;
	}
	
}
