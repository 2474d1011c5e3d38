/*
 * Callback for components that reload their translated text when the language changes.
 */
package it.alneza.frames;

public interface ILangComponent {

	public abstract void updateLanguage();
	
}
