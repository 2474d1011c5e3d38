/*
 * Drives the real window end to end. It generates test videos with ffmpeg, queues them through the
 * main frame with chosen modes and formats, and presses start. It then polls until the queue stops
 * and checks row states, output files and the ffmpeg log. Each test gets a fresh program with an
 * empty queue and closes it by stopping any conversion and disposing the window. ffmpeg and
 * ffprobe must be on the path for the setup and the checks.
 */
package it.alneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import it.alneza.converter.ConversionMode;
import it.alneza.converter.ConversionPack;
import it.alneza.converter.FFMpegProcess;
import it.alneza.converter.VideoConverter;
import it.alneza.language.LangManager;
import it.alneza.utils.DirUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queue is converted by ffmpeg, extracted from the jar, and can be stopped.
 */
public class ConversionTest {

	/**
	 * Relative to the directory the tests run in; created once for the class.
	 */
	private static File folder = new File("target/test-videos");
	
	private AlneZa alneza;
	
	@BeforeClass
	public static void makeVideos() throws Exception {
		folder.mkdirs();
		// Makes a one-second and a sixty-second test pattern at 320x240 and 25 frames per second;
		// the long one leaves time to stop mid-run. bad.mov is plain text, so ffmpeg rejects it.
		ffmpeg("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=25", new File(folder, "short.mov").getPath());
		ffmpeg("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=60:size=320x240:rate=25", new File(folder, "long.mov").getPath());
		Files.write(new File(folder, "bad.mov").toPath(), "not a video".getBytes("UTF-8"));
	}
	
	/**
	 * Merges error output into standard output and returns the first line, or null when there is
	 * none; the process must exit with code 0.
	 */
	private static String ffmpeg(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		assertEquals(0, process.waitFor());
		return out;
	}
	
	@Before
	public void start() throws Exception {
		alneza = Gui.start();
	}
	
	@After
	public void close() throws Exception {
		// The flag is cleared before the process is broken, so a test that ends mid-conversion
		// does not leave the next pack starting.
		VideoConverter.converting = false;
		VideoConverter.breakProcess();
		alneza.mainFrame.dispose();
	}
	
	private void add(final String name, final ConversionMode mode, final String format) throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				// The mode combo's index is taken to be the enum ordinal; the choices apply to the
				// rows this call adds.
				alneza.mainFrame.modes.setSelectedIndex(mode.ordinal());
				alneza.mainFrame.formats.setSelectedItem(format);
			}
		});
		Gui.add(new File(folder, name));
	}
	
	private void clickStart() throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				alneza.mainFrame.startButton.doClick();
			}
		});
	}
	
	/**
	 * A stopped queue clears converting at once; its loop ends, and the button reads Start, later.
	 */
	private void waitWhileConverting() throws Exception {
		Thread.sleep(500);
		// Polls up to 1200 times at 100 ms, two minutes, until the flag is down and the button
		// reads Start again.
		for (int i = 0; i < 1200 && (VideoConverter.converting || !alneza.mainFrame.startButton.getText().equals(LangManager.getTranslated("mainframe.start"))); i++)
			Thread.sleep(100);
		assertFalse(VideoConverter.converting);
	}
	
	private File output(String name) {
		return new File(alneza.settings.getValue(AlneZa.KEY_SAVE_DIR), name);
	}
	
	@Test
	public void convertsEachModeAndGoesOnAfterMissingOrBadInput() throws Exception {
		File log = new File(DirUtils.getWorkingDirectory(), "ffmpeg.log");
		log.delete();
		// The missing and bad inputs sit between two good ones, so the last row shows that the
		// queue went on after failures.
		add("short.mov", ConversionMode.NORMAL, "AVI");
		add("missing.mov", ConversionMode.NORMAL, "MKV");
		add("bad.mov", ConversionMode.NORMAL, "MKV");
		add("short.mov", ConversionMode.PIRAMID, "MP4");
		clickStart();
		waitWhileConverting();
		
		// Column 3 holds progress: 101 is done and -1 is error.
		assertEquals(101, alneza.mainFrame.conversionTable.getValueAt(0, 3));
		assertEquals(-1, alneza.mainFrame.conversionTable.getValueAt(1, 3));
		assertEquals(-1, alneza.mainFrame.conversionTable.getValueAt(2, 3));
		assertEquals(101, alneza.mainFrame.conversionTable.getValueAt(3, 3));
		assertTrue(output("short.avi").length() > 0);
		// No quality was chosen, so the combo's first item, HIGH, applies to this pyramid output.
		assertEquals("1440,1440", ffmpeg("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", output("short.mp4").getPath()));
		// The bundled ffmpeg must have been extracted under the working directory and made
		// executable.
		assertTrue(new File(DirUtils.getWorkingDirectory(), "natives/ffmpeg-mac/bin/ffmpeg").canExecute());
		// The whole output of each run: its header and its closing statistics.
		String logged = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(logged.contains("short.avi':") && logged.contains("bad.mov: Invalid data") && logged.contains("short.mp4':"));
		// Exactly two runs reached their closing statistics; the split counts occurrences as
		// pieces minus one.
		assertEquals(2, logged.split("muxing overhead").length - 1);
	}
	
	@Test
	public void findsNativesInAJarInAFolderWithSpaces() throws Exception {
		File jar = new File("target/with space/alneza.jar");
		jar.getParentFile().mkdirs();
		// Copies the classes' code source into a folder whose name has a space. FFMpegProcess is
		// then loaded from that copy by a loader that skips the test classpath, so the class sees
		// the copy's location.
		Files.copy(new File(FFMpegProcess.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, ClassLoader.getSystemClassLoader().getParent());
		Class<?> copy = loader.loadClass(FFMpegProcess.class.getName());
		// checkNatives is called by reflection because the loaded copy is a different class from
		// the one compiled against.
		assertTrue((Boolean) copy.getMethod("checkNatives", File.class).invoke(copy.newInstance(), new File("stubs/natives/ffmpeg-mac/bin/ffmpeg")));
		loader.close();
	}
	
	@Test
	public void stopDeletesOutputAndResetsRow() throws Exception {
		add("long.mov", ConversionMode.PIRAMID_REVERSED, "MKV");
		// Kept before starting, so that its converted flag can be checked after the stop.
		ConversionPack pack = VideoConverter.conversionpacks.get(0);
		clickStart();
		Object progress = null;
		// Waits up to 60 s for progress strictly between 0 and 101, that is, a run under way,
		// before stopping.
		for (int i = 0; i < 600 && !(progress instanceof Integer && (Integer) progress > 0 && (Integer) progress < 101); i++) {
			Thread.sleep(100);
			progress = alneza.mainFrame.conversionTable.getValueAt(0, 3);
		}
		assertEquals(LangManager.getTranslated("mainframe.stop"), alneza.mainFrame.startButton.getText());
		clickStart();
		waitWhileConverting();
		
		assertFalse(pack.converted);
		assertFalse(output("long.mkv").exists());
		// A stopped row goes back to 0 rather than to the error value.
		assertEquals(0, alneza.mainFrame.conversionTable.getValueAt(0, 3));
	}
	
	@Test
	public void emptyQueueTellsThereIsNothingToConvert() throws Exception {
		clickStart();
		// With nothing queued, start shows the noItem message in a dialog.
		assertEquals(LangManager.getTranslated("conversion.noItem"), Gui.closeNextDialog());
		waitWhileConverting();
	}
	
}
