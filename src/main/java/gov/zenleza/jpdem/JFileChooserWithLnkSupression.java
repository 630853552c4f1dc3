package gov.zenleza.jpdem;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Helper class that utilizes JFileChooser but suppresses links (.lnk) in a
 * Windows environment 
 * Overrides accept()
 *    
 */
public class JFileChooserWithLnkSupression extends JFileChooser
{

	private static final long serialVersionUID = 1L;

	/**
	 * On Windows, .lnk entries are rejected outright; everywhere else the standard chooser filter
	 * decides.
	 */
	public boolean accept(File f)
	{
		boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");
		// The match is case-sensitive, so a name ending in ".LNK" is not caught.
		boolean isLnkFile = f.getName().endsWith(".lnk");

		return (isWindows && isLnkFile ? false : super.accept(f));
	}

}
