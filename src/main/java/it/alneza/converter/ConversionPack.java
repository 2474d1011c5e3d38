/*
 * Bundles one queued job: an input, an output with format and quality, a conversion mode, and the
 * progress flags that VideoConverter reads and writes while the job runs. getFFMpegCommands
 * assembles the full ffmpeg argument list in this order: input arguments repeated, filter
 * arguments, a macOS flag, then output arguments.
 */
package it.alneza.converter;

import it.alneza.utils.DirUtils;
import it.alneza.utils.Utils;

import java.util.ArrayList;

public class ConversionPack {
	
	private VideoInput input;
	private VideoOutput output;
	public	 ConversionMode		conv_mode;
	
	/**
	 * Progress from 0 to 100; VideoConverter sets it to -1 when the pack fails.
	 */
	public double percent = 0.0;
	
	public boolean converted = false;
	/**
	 * Set when removal is requested while converting; the conversion loop then kills ffmpeg and
	 * drops the pack.
	 */
	public boolean toRemove = false;
	public boolean converting = false;
	
	public ConversionPack(String input_path, String output_path, FFMpegFormats format, FFMpegQuality quality, ConversionMode conv_mode){
		input = new VideoInput(input_path);
		output = new VideoOutput(output_path, format, quality);
		this.conv_mode = conv_mode;
	}
	
	public VideoInput getInput(){
		return input;
	}
	
	public VideoOutput getOutput(){
		return output;
	}
	
	public ConversionMode getConversionMode(){
		return conv_mode;
	}
	
	public String[] getFFMpegCommands(){
		
		ArrayList<String> complete_command = new ArrayList<>();
		int inputs = conv_mode.inputs;
		// The same input arguments are added once per required input, so a four-input filter graph
		// reads four copies of one file.
		for (int i=0; i<inputs; i++){
			complete_command.addAll(Utils.arrayToList(input.getFFMpegCommands()));
		}
		
		if (conv_mode.getFFMpegCommands(output.quality) != null)
			complete_command.addAll(Utils.arrayToList(conv_mode.getFFMpegCommands(output.quality)));
		
		// Adds -strict -2 ahead of the output arguments on macOS, which lets ffmpeg use encoders
		// it marks as experimental.
		if (DirUtils.getPlatform() == DirUtils.OS.macos){
			complete_command.add("-strict");
			complete_command.add("-2");
		}
		
		complete_command.addAll(Utils.arrayToList(output.getFFMpegCommands()));
		
		return Utils.listToArray(complete_command);
	}
	
}
