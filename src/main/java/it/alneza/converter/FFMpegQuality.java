/*
 * Quality levels pairing a view size with an ffmpeg quality value, offered in the main window's
 * quality choice.
 */
package it.alneza.converter;

/**
 * res is the side of each view in the pyramid modes; value is ffmpeg's -q:v, lower is better.
 */
public enum FFMpegQuality {

	HIGH(480, 2),
	MEDIUM(360, 5),
	LOW(240, 10);
	
	public int res;
	public int value;
	
	private FFMpegQuality(int res, int value) {
		this.res = res;
		this.value = value;
	}
	
}
