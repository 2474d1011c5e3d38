/*
 * Describes each conversion mode as a translation key, how many ffmpeg inputs it needs and an
 * optional pair of ffmpeg arguments holding a filter graph. getFFMpegCommands turns the stored
 * graph into final arguments by filling in the output resolution. getNames and getMode convert
 * between the translated display names shown to the user and the enum constants.
 */
package it.alneza.converter;

import it.alneza.language.LangManager;

public enum ConversionMode {

	PIRAMID("conversion.mode.piramid", 4, new String[] {"-filter_complex","[0:0]crop=ih:ih:iw/2-ih/2:0[a];[a]scale=(RES):(RES)[b];[b]pad=(RES)*3:(RES)*3:(RES):0[c];[1:0]crop=ih:ih:iw/2-ih/2:0[d];[d]scale=(RES):(RES)[e];[e]transpose=2[f];[2:0]crop=ih:ih:iw/2-ih/2:0[g];[g]scale=(RES):(RES)[h];[h]transpose=1[i];[3:0]crop=ih:ih:iw/2-ih/2:0[j];[j]scale=(RES):(RES)[k];[k]rotate=180*PI/180[l];[c][f]overlay=0:(RES)[x];[x][i]overlay=(RES)*2:(RES)[y];[y][l]overlay=(RES):(RES)*2"}),
	PIRAMID_REVERSED("conversion.mode.piramid.reversed", 4, new String[] {"-filter_complex","[0:0]crop=ih:ih:iw/2-ih/2:0[u];[u]scale=(RES):(RES)[p];[p]rotate=180*PI/180[b];[b]pad=(RES)*3:(RES)*3:(RES):0[c];[1:0]crop=ih:ih:iw/2-ih/2:0[d];[d]scale=(RES):(RES)[e];[e]transpose=1[f];[2:0]crop=ih:ih:iw/2-ih/2:0[g];[g]scale=(RES):(RES)[h];[h]transpose=2[i];[3:0]crop=ih:ih:iw/2-ih/2:0[j];[j]scale=(RES):(RES)[l];[c][f]overlay=0:(RES)[x];[x][i]overlay=(RES)*2:(RES)[y];[y][l]overlay=(RES):(RES)*2"}),
	/**
	 * One input and no filter arguments, so getFFMpegCommands returns null for this mode.
	 */
	NORMAL("conversion.mode.normal", 1, null);

	/**
	 * Holds the flag followed by the filter graph; the graph contains "(RES)" placeholders.
	 */
	String[] commands;
	/**
	 * How many times ConversionPack repeats the input arguments, matching the stream labels [0:0]
	 * to [3:0] that the filter graphs read.
	 */
	int inputs;
	public String nameKey;

	private ConversionMode(String nameKey, int inputs, String[] commands) {
		this.nameKey = nameKey;
		this.commands = commands;
		this.inputs = inputs;
	}

	public String[] getFFMpegCommands(FFMpegQuality quality) {
		// A new array is built on each call, so the stored template keeps its placeholders; with
		// res 480 the pad step becomes pad=480*3:480*3:480:0, a canvas three tiles wide and high.
		if (this == PIRAMID || this == PIRAMID_REVERSED) return new String[] {commands[0], commands[1].replace("(RES)", String.valueOf(quality.res))};
		else return commands;
	}
	
	public static String[] getNames(){
		// Names are filled in declaration order, so index i of the result matches values()[i].
		String[] names = new String[values().length];
		for (int i=0; i<values().length; i++){
			names[i] = LangManager.getTranslated(values()[i].nameKey);
		}
		return names;
	}
	
	/**
	 * The name is a translated display name; it is mapped back to its key before matching.
	 * Returns null when nothing matches.
	 */
	public static ConversionMode getMode(String name){
		for (int i=0; i<values().length; i++){
			// Matches on keys rather than translated text, so it depends on LangManager.getKey
			// mapping the display name back to its key.
			if (values()[i].nameKey.equals(LangManager.getKey(name))) return values()[i];
		}
		return null;
	}

}
