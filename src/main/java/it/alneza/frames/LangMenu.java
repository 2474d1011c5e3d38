/*
 * Menu counterpart of LangItem, with a translated title, an optional icon and registration for
 * language updates. Its add override also records every check-box item added, which gives
 * HolhoMenu the list it re-ticks after a language switch.
 */
package it.alneza.frames;

import it.alneza.AlneZa;
import it.alneza.Resources;
import it.alneza.language.LangManager;

import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class LangMenu extends JMenu implements ILangComponent {

	private static final long serialVersionUID = 1L;
	
	/* The key used by the Language Manager */
	public String langKey;
	
	/* The icon name */
	public String iconName;

	/* The check box items added to this menu */
	public ArrayList<JCheckBoxMenuItem> langItems = new ArrayList<JCheckBoxMenuItem>();
	
	public LangMenu(String langKey, String iconName) {
		this.langKey = langKey;
		this.iconName = iconName;
		
		updateLanguage();
		
		if(iconName != null)
			this.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + iconName));
		
		AlneZa.instance.registerLangComponent(this);
		this.setForeground(AlneZa.instance.colors.text);
	}

	@Override
	public void updateLanguage() {
		this.setText(LangManager.getTranslated(langKey));
	}
	
	@Override
	public JMenuItem add(JMenuItem item) {
		// Other item types are added to the menu but not recorded in langItems.
		if(item instanceof JCheckBoxMenuItem)
			langItems.add((JCheckBoxMenuItem)item);
		
		return super.add(item);
	}
	
}
