/*
 * Creates the state processor, then starts GuiLauncher with it on Swing's event thread.
 */
package gov.zenleza.jpdem;

import javax.swing.SwingUtilities;

public class JPDEM
{

	public static void main(String[] args)
	{
		PdemStateProcessor pds = new PdemStateProcessor();
		GuiLauncher gLaunch = new GuiLauncher(pds);
		SwingUtilities.invokeLater(gLaunch);
	}
}
