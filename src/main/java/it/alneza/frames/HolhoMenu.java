/*
 * Builds the main menu bar. The manage menu has folder shortcuts, a language submenu and exit. The
 * help menu has website and news, plus a manual update check when update messages are enabled.
 * Labels come from translation keys through LangMenu and LangItem, so they follow language
 * changes. Language entries are check boxes built from the language manager's packs; picking one
 * sets the current pack and re-ticks the entries.
 */
package it.alneza.frames;

import it.alneza.AlneZa;
import it.alneza.Settings;
import it.alneza.language.LangPack;
import it.alneza.utils.DirUtils;
import it.alneza.utils.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;

public class HolhoMenu extends JMenuBar {

	private static final long serialVersionUID = 1L;
	
	private LangMenu manage = new LangMenu("mainframe.menu.manage", "application_edit.png");
    private LangMenu info = new LangMenu("mainframe.menu.help", "help.png");
	private LangItem openSoftDir = new LangItem("mainframe.menu.manage.openSoftDir", "folder.png");
	private LangItem openVidDir = new LangItem("mainframe.menu.manage.openVidDir", "folder_camera.png");
	private LangItem close;
	private LangMenu language = new LangMenu("mainframe.menu.manage.language", "world.png");
	private LangItem website, news, checkUpdates;
	
	public HolhoMenu() {
		close = new LangItem("mainframe.menu.manage.exit", "door_out.png");
		
		manage.add(openSoftDir);
		manage.add(openVidDir);
		manage.add(language);
		manage.add(new JSeparator());
		manage.add(close);
		
		checkUpdates = new LangItem("update.try", "arrow_refresh.png");
		website = new LangItem("mainframe.menu.help.website", "world_link.png");
		news = new LangItem("mainframe.menu.help.news", "feed.png");
		
		// When hidden, the update item is still created and still given a listener in
		// initListeners.
		if(AlneZa.instance.updateMessage)
			info.add(checkUpdates);
		info.add(website);
		info.add(news);
		
		loadLanguages();
		initListeners();
		
		add(manage);
		add(info);
	}
	
	private void loadLanguages() {
        HashMap<String, LangPack> languages = AlneZa.instance.langManager.getLanguages();
        Set<String> keySet = languages.keySet();
        
        for(String s : keySet) {
            LangPack current = languages.get(s);
        	// Each entry shows the pack's own name, untranslated, and the current pack starts
        	// ticked. Adding it through LangMenu.add records it for refreshLanguages.
        	final JCheckBoxMenuItem item = new JCheckBoxMenuItem();
        	item.setForeground(AlneZa.instance.colors.text);
            item.setText(current.langName);
            item.setSelected(AlneZa.instance.langManager.current == current);

            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The pack is chosen by the clicked entry's displayed name.
                    AlneZa.instance.langManager.setCurrentPack(((JCheckBoxMenuItem)e.getSource()).getText());
                    refreshLanguages();
                }
            });
            
            language.add(item);
        }
	}
	
	private void refreshLanguages() {
		// Ticks the entry whose text matches the current pack's name and clears the others.
		for(JCheckBoxMenuItem item : language.langItems)
			item.setSelected(item.getText() == AlneZa.instance.langManager.current.langName);
	}
	
	private void initListeners() {
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AlneZa.instance.exit();
			}
		});
		openSoftDir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Utils.openDirOrFile(DirUtils.getWorkingDirectory().getAbsolutePath());
			}
		});
		openVidDir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Settings settings = AlneZa.instance.settings;
				// Opens the directory stored in the settings under KEY_SAVE_DIR.
				Utils.openDirOrFile(settings.getValue(AlneZa.KEY_SAVE_DIR));
			}
		});
		website.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Settings settings = AlneZa.instance.settings;
				// The website and news addresses are read from the internal settings keys WEBSITE
				// and NEWS.
				Utils.openWebPage(settings.getInternalSettingsValue("WEBSITE"));
			}
		});
		news.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Settings settings = AlneZa.instance.settings;
				Utils.openWebPage(settings.getInternalSettingsValue("NEWS"));
			}
		});
		checkUpdates.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The updating flag skips a new check while one is running. The check runs on its
				// own thread so the menu's event thread is not blocked, and the flag is set inside
				// that thread.
				if(!AlneZa.instance.updating) {
					Thread update = new Thread(new Runnable() {
						@Override
						public void run() {
							AlneZa.instance.updating = true;
							AlneZa.instance.checkForUpdates(false);
							AlneZa.instance.updating = false;
						}
					});
					update.start();
				}
			}
		});
	}
	
}
