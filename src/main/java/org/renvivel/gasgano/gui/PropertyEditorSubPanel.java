package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.properties.GasProp;

/**
 * Base for property editor tabs: subclasses fill fields from properties, save them, and say how
 * the change must be applied.
 */
public abstract class PropertyEditorSubPanel extends JPanel
{
	private boolean debug;

	/**
	 *    Fill in a set of fields with information from  the
	 *    property database.
	 */
	abstract public void loadProperties(GasProp props);

	/**
	 * Save the settings from the fields.  Return null or an
	 * empty string if all settings were successfully saved.
	 *
	 * @return        a summary of the errors found.
	 */
	abstract public String saveProperties();

	/* Does the application need to be restarted for
	 * the newly loaded properties to be applied?
	 */
	abstract public int restartRequired();

	/** Sets the debug flag.
	 */
	public void setDebug(boolean b)
	{
		debug = b;
	}

	public boolean isDebug()
	{
		return debug;
	}

	// Values returned by restartRequired()
	public static final int NOACTION_ON_SAVE = 0;
	/**
	 * restartRequired() returns one of these; a higher value asks for a heavier action.
	 */
	public static final int RELOAD_ON_SAVE = 1;
	public static final int RESTART_ON_SAVE = 2;

	/**
	 * sets up a JPanel with a textfield and a JFileChooser button
	 */
	public static JPanel setupFileChooserPanel(JTextField fld,
	        int fileSelectionMode)
	{
		// Each call builds its own chooser, so panels do not share a directory.
		JFileChooser fc = new SwingFileChooser();
		fc.setFileSelectionMode(fileSelectionMode);
		FileChooserJButton fcButton = new FileChooserJButton(fld, fc);
		JPanel rc = new JPanel();
		rc.setLayout(new BorderLayout());
		// The text field takes the stretchable centre; the chooser button stays at its own size on
		// the right.
		rc.add(fld, BorderLayout.CENTER);
		rc.add(fcButton, BorderLayout.EAST);

		return (rc);
	}
}
