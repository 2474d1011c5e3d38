/*
 * Locates, unpacks and runs the bundled ffmpeg binary. getFFMpegBinPath builds a platform path
 * under the working directory's natives folder and calls extractNatives when the binary is missing
 * or checkNatives finds no size match. start launches that binary with the accumulated arguments,
 * merging stderr into stdout. Unless disableLog was called first, a background thread copies that
 * output to FFMpegLogger. Each instance takes a sequential id from a shared counter for its log
 * lines.
 */
package it.alneza.converter;

import it.alneza.AlneZa;
import it.alneza.language.LangManager;
import it.alneza.utils.DirUtils;
import it.alneza.utils.Logger;
import it.alneza.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;

public class FFMpegProcess {

	private ArrayList<String> commands;

	private Process process;
	private int id;
	
	/**
	 * When true, start spawns no log reader, so another reader can consume the output stream
	 * alone.
	 */
	private boolean muteLog = false;
	
	public FFMpegProcess(){
		commands = new ArrayList<>();
		// Uses the shared counter's current value and advances it, so ids grow across instances.
		id = AlneZa.FFMPEG_PROCESS_COUNT++;
	}
	
	public void disableLog(){
		muteLog = true;
	}
	
	public FFMpegProcess(String... commandsArr){
		commands = new ArrayList<>();
		for (String command : commandsArr) commands.add(command);
		this.id = AlneZa.FFMPEG_PROCESS_COUNT++;
	}
	
	public Process getProcess(){
		return process;
	}
	
	/**
	 * Each value holds the natives folder suffix and the executable extension; only Windows and
	 * macOS have entries.
	 */
	private HashMap<DirUtils.OS, String[]> ext_map = initializeExtMap();
	
	private HashMap<DirUtils.OS, String[]> initializeExtMap(){
		HashMap<DirUtils.OS, String[]> ext = new HashMap<>(); 
		// When an item is initialized, the first element within the String[] must be the same
		// as the name of the folder where the ffmpeg binaries are.
		ext.put(DirUtils.OS.windows, new String[]{"win", ".exe"});
		ext.put(DirUtils.OS.macos, new String[]{"mac", ""});
		return ext;
	}
	
	public String getFFMpegBinPath(){
		DirUtils.OS os = DirUtils.getPlatform();
		// On any other platform the path is null.
		if (ext_map.containsKey(os)){
			String[] exts = ext_map.get(os);
			char f = File.separatorChar;
			// On Windows this gives <workdir>/natives/ffmpeg-win/bin/ffmpeg.exe, and on macOS
			// .../ffmpeg-mac/bin/ffmpeg.
			File bin = new File(DirUtils.getWorkingDirectory().getAbsolutePath() + f + "natives" + f + "ffmpeg-" + exts[0] + f + "bin" + f + "ffmpeg" + exts[1]);
			if (!bin.exists() || !checkNatives(bin)){
				Logger.log(Logger.INFO, "FFMpeg natives not found! Extracting ...");
				extractNatives();
			}
			// The same path is returned whether or not extraction ran.
			return bin.getAbsolutePath();
		} else return null;
	}
	
	/**
	 * Scans the running archive's natives entries and returns true as soon as a file entry's size
	 * equals bin's length. It returns false when code does not run from an archive, on error, or
	 * when no size matches. Directory entries are created on disk along the way.
	 */
	public boolean checkNatives(File bin){
		JarFile jar = null;
		try {
			// Names the other platform's folder, ffmpeg-mac on Windows and ffmpeg-win elsewhere,
			// so its entries are skipped.
			String noCopy = "ffmpeg-" + ext_map.get((DirUtils.getPlatform() == DirUtils.OS.windows ? DirUtils.OS.macos : DirUtils.OS.windows))[0];
			File jar_or_dir = new File(FFMpegProcess.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// Only a file whose name contains .zip, .jar or .exe is opened as an archive.
			if (jar_or_dir.isFile() && ((jar_or_dir.getName().contains(".zip") || jar_or_dir.getName().contains(".jar")) || jar_or_dir.getName().contains(".exe"))){
				jar = new JarFile(jar_or_dir);
				Enumeration<JarEntry> enumeration = jar.entries();
				while(enumeration.hasMoreElements()){
					JarEntry file = enumeration.nextElement();
				    File f = new File(DirUtils.getWorkingDirectory() + File.separator + file.getName());
				    if (!f.getAbsolutePath().contains(noCopy) && f.getAbsolutePath().contains("natives")) {
					    if (file.isDirectory()) {
					        f.mkdir();
					        continue;
					    } else if (bin.length() == file.getSize()) return true;
				    }
				}
			} else return false;
		} catch (IOException | URISyntaxException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return true, so the archive is always
			// closed.
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	public void start(){
		ProcessBuilder pb = new ProcessBuilder();
		// ffmpeg writes its information and progress to stderr, so merging puts everything on one
		// stream for the readers.
		pb.redirectErrorStream(true);
		ArrayList<String> params = new ArrayList<>();
		// On macOS the binary runs as ./ffmpeg from its own folder; elsewhere the full path is
		// quoted. Each call to getFFMpegBinPath can trigger the natives check again.
		if (DirUtils.getPlatform() == DirUtils.OS.macos) pb.directory(new File(getFFMpegBinPath()).getParentFile());
		params.add((DirUtils.getPlatform() == DirUtils.OS.macos ? "./ffmpeg" : "\"" + getFFMpegBinPath() + "\""));
		params.addAll(commands);
		pb.command(params);
		try {
			process = pb.start();
			// If starting fails, process stays null and getProcessInputStream returns null, which
			// callers test.
			if (!muteLog) refreshLogs();
		} catch (IOException e) {
			String commandLine = "";
			for (String command : params) commandLine += command + " ";
			Logger.log(Logger.GRAVE, "Error on starting FFMpeg process! Command line : " + commandLine);
			e.printStackTrace();
		}
	}
	
	private void refreshLogs(){
		FFMpegLogger.logLn("[FFMpegProcess id : " + id + "] Process started!");
		new Thread(){
			public void run(){
				try {
					InputStreamReader isr = new InputStreamReader(process.getInputStream());
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					while ((line = br.readLine()) != null) FFMpegLogger.logLn(line);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				FFMpegLogger.logLn("[FFMpegProcess id : " + id + "] Process ended!");
			}
		}.start();
	}
	
	/**
	 * Copies every natives entry except the other platform's to the same relative path under the
	 * working directory, either from the archive or from an unpacked class folder.
	 */
	private void extractNatives(){
		String noCopy = "ffmpeg-" + ext_map.get((DirUtils.getPlatform() == DirUtils.OS.windows ? DirUtils.OS.macos : DirUtils.OS.windows))[0];
		try {
			File jar_or_dir = new File(FFMpegProcess.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (jar_or_dir.isFile() && ((jar_or_dir.getName().contains(".zip") || jar_or_dir.getName().contains(".jar")) || jar_or_dir.getName().contains(".exe"))){
				JarFile jar = new JarFile(jar_or_dir);
				Enumeration<JarEntry> enumeration = jar.entries();
				while(enumeration.hasMoreElements()){
					JarEntry file = enumeration.nextElement();
				    File f = new File(DirUtils.getWorkingDirectory() + File.separator + file.getName());
				    if (!f.getAbsolutePath().contains(noCopy) && f.getAbsolutePath().contains("natives")) {
					    if (file.isDirectory()) {
					        f.mkdir();
					        continue;
					    }
					    f.getParentFile().mkdirs();
						InputStream is = jar.getInputStream(file);
				        FileOutputStream fos = new FileOutputStream(f);
				        BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);
				        byte[] data = new byte[1024];
				        int i = 0;
				        int totalDataRead = 0;
				        // read returns -1 at the end of the entry, which ends the loop.
				        while((i = is.read(data, 0, 1024)) >= 0) {
				        	totalDataRead += i;
				            bout.write(data, 0, i);
				            // Per-file progress: 512 KB read of a 2048 KB entry gives 25; the 100L
				            // keeps the product in long so large entries don't overflow int.
				            AlneZa.instance.mainFrame.updateProgressBar((int)((totalDataRead * 100L) / file.getSize()), -1);
				        }
				        bout.close();
				        fos.close();
				        is.close();
				        File binDir = f.getParentFile();
				        if (DirUtils.getPlatform() == DirUtils.OS.macos){
							ProcessBuilder pb = new ProcessBuilder();
							pb.directory(binDir);
							// Marks the binary executable after each extracted file, and waits for
							// it.
							pb.command("chmod", "755", "ffmpeg");
							pb.start().waitFor();
						}
				    }
				}
				jar.close();
			} else { // Running from an unpacked class directory.
				// Only files listed by Utils.getOnlyFiles are copied, keeping their path below the
				// natives folder.
				ArrayList<File> onlyFiles = Utils.getOnlyFiles(jar_or_dir.listFiles());
				for (File f : onlyFiles){
					if (!f.getAbsolutePath().contains(noCopy) && f.getAbsolutePath().contains("natives")) {
						File srcDir = f.getParentFile();
						// Walks up to the folder named natives; its parent is the prefix to strip.
						// For /x/classes/natives/ffmpeg-win/bin/ffmpeg.exe the prefix is
						// /x/classes.
						while (!srcDir.getName().equals("natives")){
							srcDir = srcDir.getParentFile();
						}
						srcDir = srcDir.getParentFile();
						// Backslashes become slashes so the prefix matches on Windows paths, and
						// the result is converted back to the platform separator.
						String toRemove = srcDir.getAbsolutePath().replace("\\", "/");
						String newPath = DirUtils.getWorkingDirectory() + f.getAbsolutePath().replace("\\", "/").replace(toRemove, "").replace("/", File.separator);
						Utils.copyFile(f, new File(newPath));
					}
				}
			}
		} catch (IOException | URISyntaxException | InterruptedException e) {
			// Any extraction failure shows a translated error and exits the program.
			AlneZa.instance.showPopupMessage(JOptionPane.ERROR_MESSAGE, LangManager.getTranslated("natives.error"), LangManager.getTranslated("popup.title.error"));
			Logger.log(Logger.SEVERE, "Error during natives extraction! Program will exit!");
			e.printStackTrace();
			AlneZa.instance.exit();
		}
	}
	
	public InputStream getProcessInputStream(){
		// Null before start or after a failed start.
		if (process != null) return process.getInputStream();
		else return null;
	}

	public void setCommands(String... commands) {
		// Appends to the existing arguments, unlike the list overload below, which replaces them.
		for (String command : commands) this.commands.add(command);
	}

	public void setCommands(ArrayList<String> commands) {
		this.commands.clear();
		for (String command : commands) this.commands.add(command);
	}

	public void addCommand(String command) {
		this.commands.add(command);
	}

	public void addCommands(ArrayList<String> commands) {
		this.commands.addAll(commands);
	}
}
