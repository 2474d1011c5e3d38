/*
 * Menu item labelled from a translation key, with an optional icon from the icon package. It
 * registers itself, so updateLanguage reapplies the translation on each language change.
 */
package it.alneza.frames;

import it.alneza.AlneZa;
import it.alneza.Resources;
import it.alneza.language.LangManager;

import javax.swing.JMenuItem;

class LangItem extends JMenuItem implements ILangComponent {
	
	private static final long serialVersionUID = 1L;

	/* The key used by the Language Manager */
	public String langKey;
	
	/* The icon name */
	public String iconName;
	
	public LangItem(String langKey, String iconName) {
		this.langKey = langKey;
		this.iconName = iconName;
		
		updateLanguage();
		
		// A null icon name leaves the item without an icon.
		if(iconName != null)
			this.setIcon(Resources.getIcon(AlneZa.ICONS_PKG + iconName));
		
		AlneZa.instance.registerLangComponent(this);
		this.setForeground(AlneZa.instance.colors.text);
	}

	@Override
	public void updateLanguage() {
		this.setText(LangManager.getTranslated(langKey));
	}
	
}
