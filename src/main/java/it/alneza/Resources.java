/*
 * Loads an image icon from a classpath resource path, such as one under ICONS_PKG.
 */
package it.alneza;

import javax.swing.ImageIcon;

public class Resources {

	public static ImageIcon getIcon(String path) {
		return new ImageIcon(Resources.class.getResource(path));
	}
	
}
