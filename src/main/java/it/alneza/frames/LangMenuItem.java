/*
 * Menu item that holds a translation key. Its text is set only when updateText is called, and
 * nothing here registers it for language changes.
 */
package it.alneza.frames;

import it.alneza.language.LangManager;

import javax.swing.JMenuItem;

class LangMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;
	
	public String langKey;
	
	public LangMenuItem(String langKey) {
		this.langKey = langKey;
	}
	
	public void updateText() {
		this.setText(LangManager.getTranslated(langKey));
	}

}
