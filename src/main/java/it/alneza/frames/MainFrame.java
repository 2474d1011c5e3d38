/*
 * Builds the main window and turns its controls into queue actions. Adding files creates a
 * conversion pack in VideoConverter's list and fills a table row with the input, output, format
 * name and progress 0. The other buttons remove, reorder, or start and stop, through the table and
 * VideoConverter. Texts are set by updateLanguage, which runs once here and again through the
 * language registry; the start button's text and icon follow VideoConverter.converting. Closing
 * the window goes through AlneZa.exit, which stops a running conversion first.
 */
package it.alneza.frames;

import it.alneza.AlneZa;
import it.alneza.Resources;
import it.alneza.converter.ConversionMode;
import it.alneza.converter.ConversionPack;
import it.alneza.converter.FFMpegFormats;
import it.alneza.converter.FFMpegQuality;
import it.alneza.converter.VideoConverter;
import it.alneza.language.LangManager;
import it.alneza.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * The queue table with the format, mode and quality of new rows, the queue buttons and the
 * overall progress bar.
 */
public class MainFrame extends JFrame implements ILangComponent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the queue rows; the cells in its progresses map are refreshed in updateLanguage.
	 */
	public ConversionTable conversionTable;
	
	public JComboBox<String> formats = new JComboBox<>(FFMpegFormats.getNames());
	/**
	 * Left empty here; updateLanguage fills it with the translated mode names.
	 */
	public JComboBox<String> modes = new JComboBox<>();
	public JComboBox<FFMpegQuality> qualities = new JComboBox<>(FFMpegQuality.values());
	private JLabel formatLabel = new JLabel(), modeLabel = new JLabel(), qualityLabel = new JLabel();
	
	public JButton addButton = new JButton(), removeButton = new JButton(), upButton = new JButton(), downButton = new JButton(), startButton = new JButton();
	public JProgressBar progressBar = new JProgressBar();
	
	public MainFrame() {
		// Registered before any text is set, so a later language switch reaches this frame; the
		// constructor still calls updateLanguage itself for the first texts.
		AlneZa.instance.registerLangComponent(this);
		conversionTable = new ConversionTable();
		// Every row shows without scrolling.
		conversionTable.setPreferredScrollableViewportSize(new Dimension(800, conversionTable.getPreferredSize().height));
		setJMenuBar(new HolhoMenu());
		
		JPanel options = new JPanel();
		options.add(formatLabel);
		options.add(formats);
		options.add(modeLabel);
		options.add(modes);
		options.add(qualityLabel);
		options.add(qualities);
		
		JPanel buttons = new JPanel();
		buttons.add(addButton);
		buttons.add(removeButton);
		buttons.add(upButton);
		buttons.add(downButton);
		buttons.add(startButton);
		
		JPanel south = new JPanel(new BorderLayout());
		south.add(buttons, BorderLayout.NORTH);
		south.add(progressBar, BorderLayout.SOUTH);
		progressBar.setStringPainted(true);
		
		add(options, BorderLayout.NORTH);
		add(new JScrollPane(conversionTable), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		
		initListeners();
		updateLanguage();
		loadIcons();
		// Closing is left to the window listener, which calls AlneZa.exit instead of only hiding
		// the window.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// pack sizes the window after texts and icons are in place, since both change the
		// preferred sizes.
		pack();
		setLocationRelativeTo(null);
	}
	
	private void initListeners() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				AlneZa.instance.exit();
			}
		});
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Several files can be picked at once; they fill blank rows in the order the
				// chooser returns them.
				JFileChooser fc = new JFileChooser();
				fc.setMultiSelectionEnabled(true);
				if (fc.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION)
					addFiles(fc.getSelectedFiles());
			}
		});
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				conversionTable.removeSelectedRows();
			}
		});
		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				conversionTable.moveSelectedRows(true);
			}
		});
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				conversionTable.moveSelectedRows(false);
			}
		});
		startButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The conversion loop sees the flag within 100 ms and stops.
				if (VideoConverter.converting)
					VideoConverter.converting = false;
				else
					VideoConverter.startConversion();
			}
		});
	}
	
	/**
	 * Each file fills the first blank row and queues a pack with the chosen format, quality and
	 * mode; the output goes to the save folder. Files beyond the last blank row are not added.
	 */
	public void addFiles(File[] files) {
		// All files in one call share the choices read here. The mode is looked up by its
		// translated name, which updateLanguage keeps in step with the current language.
		FFMpegFormats format = FFMpegFormats.getFormat((String) formats.getSelectedItem());
		FFMpegQuality quality = (FFMpegQuality) qualities.getSelectedItem();
		ConversionMode mode = ConversionMode.getMode((String) modes.getSelectedItem());
		// Output paths are built from the save folder as it is now; changing the folder later does
		// not change the paths of packs already queued.
		String saveDir = AlneZa.instance.settings.getValue(AlneZa.KEY_SAVE_DIR);
		
		for (File file : files) {
			int row = conversionTable.getFirstBlankRow();
			// With two blank rows and five files, the first two are queued and this return drops
			// the other three without a message.
			if (row == -1)
				return;
			
			// For example, clip.mov with MP4 and save folder /videos gives /videos/clip.mp4. Two
			// inputs with the same base name get the same output path.
			String output = saveDir + File.separator + Utils.replaceFileExtension(file.getName(), format.extension);
			// The pack is queued before its row is filled. The row's columns are, in order, input,
			// output, format name and progress.
			VideoConverter.addToConversionList(new ConversionPack(file.getAbsolutePath(), output, format, quality, mode));
			
			// Progress 0 shows as 0% in the row's bar, as ProgressBarCell reads it.
			Object[] values = new Object[]{file.getAbsolutePath(), output, format.name, 0};
			for (int i = 0; i < values.length; i++)
				conversionTable.setValueAt(values[i], row, i);
		}
	}
	
	/**
	 * With max -1, value is a percent.
	 */
	public void updateProgressBar(int value, int max) {
		// For example, (3, 5) shows 3 of 5, while (40, -1) shows 40 of 100.
		progressBar.setMaximum(max == -1 ? 100 : max);
		progressBar.setValue(value);
	}
	
	/**
	 * Only repaints; the table model is not notified here.
	 */
	public void convTableChanged() {
		conversionTable.repaint();
	}
	
	@Override
	public void updateLanguage() {
		setTitle(LangManager.getTranslated("mainframe.title"));
		formatLabel.setText(LangManager.getTranslated("mainframe.format"));
		modeLabel.setText(LangManager.getTranslated("mainframe.mode"));
		qualityLabel.setText(LangManager.getTranslated("mainframe.quality"));
		addButton.setText(LangManager.getTranslated("mainframe.add"));
		removeButton.setText(LangManager.getTranslated("mainframe.remove"));
		upButton.setText(LangManager.getTranslated("mainframe.up"));
		downButton.setText(LangManager.getTranslated("mainframe.down"));
		// The start button doubles as stop while a conversion runs, so its text is read from
		// VideoConverter.converting each time this runs.
		startButton.setText(LangManager.getTranslated(VideoConverter.converting ? "mainframe.stop" : "mainframe.start"));
		
		// The mode names are translated, so the choice is rebuilt and keeps its position.
		int mode = modes.getSelectedIndex();
		modes.setModel(new DefaultComboBoxModel<String>(ConversionMode.getNames()));
		// -1 means nothing was selected; in that case the new model's default selection stays.
		if (mode != -1)
			modes.setSelectedIndex(mode);
		// Progress cells hold their own translated strings for running, error and done, so each is
		// recomputed from its table value.
		for (ProgressBarCell cell : conversionTable.progresses.values())
			cell.onTableValueChanged();
	}
	
	public void loadIcons() {
		addButton.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + "add.png"));
		removeButton.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + "delete.png"));
		upButton.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + "arrow_up.png"));
		downButton.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + "arrow_down.png"));
		// Like the text, the icon is chosen from converting only when this runs.
		startButton.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + (VideoConverter.converting ? "control_stop.png" : "control_play.png")));
	}
	
}
