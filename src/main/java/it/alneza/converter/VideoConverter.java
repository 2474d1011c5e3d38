/*
 * Runs the shared queue of ConversionPacks one after another on a background thread. start first
 * sums the durations of unconverted packs by probing each with ffmpeg. It then repeatedly takes
 * the first unconverted pack and runs ffmpeg for it, while a reader thread parses time= values
 * into per-pack percent and overall progress. Progress goes to column 3 of the main frame's table:
 * -2 started, 0 to 100 percent, -1 failed, 101 done. The static converting flag and each pack's
 * toRemove flag are polled so other threads can stop the queue or drop the running pack.
 */
package it.alneza.converter;

import it.alneza.AlneZa;
import it.alneza.language.LangManager;
import it.alneza.utils.DirUtils;
import it.alneza.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class VideoConverter {

	/*
	 * There is always one conversion at time.
	 * */
	
	
	public static boolean converting = false;
	/**
	 * List order is processing order; the UI adds, removes and swaps entries in it.
	 */
	public static ArrayList<ConversionPack> conversionpacks = new ArrayList<>();
	
	/**
	 * The ffmpeg run for the current pack, replaced for each pack; breakProcess kills it.
	 */
	private static FFMpegProcess process;
	
	/**
	 * Total seconds of all unconverted packs; conversionCurrent holds seconds done so far across
	 * packs.
	 */
	protected static double conversionDuration;
	protected static double conversionCurrent = 0;

	/**
	 * A running pack is only flagged; the conversion loop kills ffmpeg and removes it itself.
	 */
	public static void removePack(int index){
		ConversionPack current = conversionpacks.get(index);
		if (current != null){
			if (!current.converting){
				conversionpacks.remove(index);
			} else {
				current.toRemove = true;
			}
		}
	}
	
	/**
	 * Builds a copy with the two entries swapped: [A,B,C] with 0 and 2 gives [C,B,A]; equal
	 * indices leave the list unchanged.
	 */
	public static void invertPacks(int index_0, int index_1){
		ArrayList<ConversionPack> new_list = new ArrayList<>();
		for (int i=0; i<conversionpacks.size(); i++){
			if (i != index_0 && i != index_1) new_list.add(conversionpacks.get(i));
			else new_list.add(conversionpacks.get(i == index_0 ? index_1 : index_0));
		}
		conversionpacks.clear();
		conversionpacks.addAll(new_list);
	}
	
	/**
	 * Recursively skips converted packs from index onward; returns null when none remain.
	 */
	public static ConversionPack getNextPack(int index){
		if (index >= conversionpacks.size()) return null;
		if (!conversionpacks.get(index).converted) return conversionpacks.get(index);
		index++;
		return getNextPack(index);
	}
	
	public static void addToConversionList(ConversionPack pack){
		conversionpacks.add(pack);
	}
	
	public static void startConversion(){
		new Thread(){
			public void run(){
				VideoConverter.start();
			}
		}.start();
	}
	
	/*
	 * This method finds the video duration in seconds (double).
	 * If the return value is -1, the function has encountered an error
	 * */
	private static double getVideoDuration(VideoInput input){
		// Runs ffmpeg with only the input arguments, so its merged output carries the input's
		// stream information. "Duration: 00:01:30.50, ..." yields 0*3600 + 1*60 + 30.5 = 90.5. A
		// value that doesn't split into three parts, such as N/A, keeps the search going, and -1
		// stays if nothing parses.
		ProcessBuilder pb = new ProcessBuilder();
		// Used only to resolve the binary path, which may trigger extraction.
		FFMpegProcess process = new FFMpegProcess();
		ArrayList<String> params = new ArrayList<>();
		if (DirUtils.getPlatform() == DirUtils.OS.macos) pb.directory(new File(process.getFFMpegBinPath()).getParentFile());
		params.add((DirUtils.getPlatform() == DirUtils.OS.macos ? "./ffmpeg" : "\"" + process.getFFMpegBinPath() + "\""));
		for (String param : input.getFFMpegCommands()) params.add(param);
		pb.command(params);
		pb.redirectErrorStream(true);
		try {
			final Process searchProcess = pb.start();
			if (searchProcess.getInputStream() != null){
				double totalSecs = -1;
				BufferedReader reader = new BufferedReader(new InputStreamReader(searchProcess.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null){
					if (line.contains("Duration:")){
						Scanner sc = new Scanner(line);
						Pattern durPattern = Pattern.compile("(?<=Duration: )[^,]*");
						String dur = sc.findWithinHorizon(durPattern, 0);
						if (dur == null) {
							sc.close();
							continue;
						}
						String[] hms = dur.split(":");
						if (hms.length == 3){
							totalSecs = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
							sc.close();
							break;
						}
					}
				}
				reader.close();
				return totalSecs;
			} else return -1;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * One failed probe makes the whole total -1.
	 */
	private static double getTotalPacksDuration(){
		double total = 0;
		for (int i=0; i<conversionpacks.size(); i++){
			ConversionPack pack = conversionpacks.get(i);
			if (pack != null){
				if (!pack.converted){
					double durCurr = getVideoDuration(pack.getInput());
					if (durCurr == -1){
						Logger.log(Logger.GRAVE, "Couldn't calcutate total duration!");
						return -1;
					}
					total += durCurr;
				}
			}
		}
		return total;
	}
	
	private static void start(){
		converting = true;
		AlneZa.instance.mainFrame.updateLanguage();
		AlneZa.instance.mainFrame.loadIcons();
		// Stays true only if no pack is processed, which triggers the "no item" popup.
		boolean first = true;
		conversionDuration = getTotalPacksDuration();
		conversionCurrent = 0;
		ConversionPack next;
		packs:
		while (converting && (next = getNextPack(0)) != null){
			next.converting = true;
			first = false;
			Logger.log(Logger.INFO, "Processing pack - Input : " + next.getInput().file.getAbsolutePath() + " - Output : " + next.getOutput().file.getAbsolutePath() + " - Format : " + next.getOutput().getFormat().name + " - Conversion Mode : " + next.getConversionMode());
			
			final ConversionPack current = next; // CURRENT PACK USED TO CONVERT INPUT
			if (current.getInput().file != null){
				// markFailed sets converted, so the next scan skips this pack.
				if (!current.getInput().file.exists()) { markFailed(current, "Input file doesn't exist!"); next.converting = false; continue; }
			}
			current.getOutput().file.getParentFile().mkdirs();
			// Per-pack length; -1 disables percent parsing for this pack.
			final double totalSecs = getVideoDuration(current.getInput());
			process = new FFMpegProcess();
			// The progress reader below is the only reader of ffmpeg's output, and logs it.
			process.disableLog();
			process.setCommands(current.getFFMpegCommands());
			process.start();
			if (process.getProcessInputStream() != null){
				AlneZa.instance.mainFrame.conversionTable.setValueAt(-2, conversionpacks.indexOf(current), 3);
				Thread progressReader = new Thread(){
					public void run(){
						try {
							InputStreamReader isr = new InputStreamReader(process.getProcess().getInputStream());
							BufferedReader br = new BufferedReader(isr);
							String line = null;
							double currentSecs = 0;
							while ((line = br.readLine()) != null){
								FFMpegLogger.logLn(line);
								// time=00:00:45.25 gives 45.25 s; with totalSecs 90.5 the pack
								// shows 50. Subtracting the previous currentSecs before adding the
								// new one keeps conversionCurrent at finished packs' seconds plus
								// this pack's latest time.
								if (line.contains("time=") && totalSecs != -1){
									Scanner sc = new Scanner(line);
									Pattern timePattern = Pattern.compile("(?<=time=)[^ ]*");
									String match = sc.findWithinHorizon(timePattern, 0);
									String[] hms = match.split(":");
									if (hms.length == 3){
										// Progress is no longer written once removal or stop has
										// been requested.
										if (!current.toRemove && converting){
											conversionCurrent -= currentSecs;
											currentSecs = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
											conversionCurrent += currentSecs;
											AlneZa.instance.mainFrame.updateProgressBar((int)conversionCurrent, (int)conversionDuration);
											double progress = currentSecs / totalSecs;
											current.percent = progress * 100;
											AlneZa.instance.mainFrame.conversionTable.setValueAt((int)current.percent, conversionpacks.indexOf(current), 3);
										}
									} else markFailed(current, "Could not parse current time! (finded=" + match + ")");
								}
							}
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				};
				progressReader.start();
				
				try {
					// Flags are checked every 100 ms while ffmpeg's output is read, and once after it ends.
					do {
						// Waits at most 100 ms, so flags are rechecked about ten times a second.
						progressReader.join(100);
						if (next.toRemove || !converting){
							// Kills ffmpeg and deletes the partial output before removing the pack
							// or stopping.
							process.getProcess().destroy();
							if (next.getOutput().file.exists()) next.getOutput().file.delete();
							if (next.toRemove){
								conversionpacks.remove(next);
								current.converting = false;
								// Moves on to the next pack; the removed one is no longer in the
								// list.
								continue packs;
							} else {
								if (!converting){
									next.percent = 0;
									AlneZa.instance.mainFrame.conversionTable.setValueAt((int)current.percent, conversionpacks.indexOf(current), 3);
									current.converting = false;
									// Ends the whole queue; the pack stays unconverted, with its
									// percent reset to 0.
									break packs;
								}
							}
						}
					} while (progressReader.isAlive());
					// Reached when ffmpeg's output is read to its end, so the progress can't overwrite
					// the done mark. A failed or killed ffmpeg marks the pack failed, not done.
					if (process.getProcess().waitFor() != 0) markFailed(current, "FFMpeg exited with code " + process.getProcess().exitValue() + "!");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Set even after a failure, so the queue never retries the pack.
				current.converted = true;
				current.converting = false;
				// A failed pack keeps percent -1, so it isn't shown as done.
				if (current.percent != -1) AlneZa.instance.mainFrame.conversionTable.setValueAt(101, conversionpacks.indexOf(current), 3);
			} else {
				markFailed(current, "Process was null!");
				current.converting = false;
			}
		}
		if (first) AlneZa.instance.showPopupMessage(JOptionPane.INFORMATION_MESSAGE, LangManager.getTranslated("conversion.noItem"), LangManager.getTranslated("popup.title.info"));
		converting = false;
		AlneZa.instance.mainFrame.updateLanguage();
		AlneZa.instance.mainFrame.loadIcons();
	}
	
	public static void breakProcess(){
		// Killing ffmpeg ends the reader, and the loop then reaches the exit-code check for that
		// pack.
		if (process != null) if (process.getProcess() != null) process.getProcess().destroy();
	}
	
	/**
	 * Sets percent to -1 so the final done mark is skipped, and sets converted so the queue moves
	 * past the pack.
	 */
	private static void markFailed(ConversionPack current, String error){
		Logger.log(Logger.GRAVE, "Error on processing pack ! " + error);
		current.percent = -1;
		current.converted = true;
		AlneZa.instance.mainFrame.conversionTable.setValueAt(-1, conversionpacks.indexOf(current), 3);
	}
}
