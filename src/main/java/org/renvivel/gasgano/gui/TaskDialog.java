/*
 * Shows progress for a task supplied by a subclass: initTask builds a bar from 0 to
 * getLengthOfTask and a message label, calls go, then starts a one-second Swing timer. Each tick
 * either refreshes bar and message from getCurrent and getProgressMessage or, once done returns
 * true, stops the timer and disposes the dialog.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public abstract class TaskDialog extends JDialog
{

    private Timer progressTimer = null;

    private JProgressBar progressBar = null;

    private JLabel progressText = null;


    public TaskDialog(Frame parent, String title, boolean modal)
    {
        super (parent, title, modal);
    }


    public void initTask()
    {
        // set up the progress bar
        progressBar = new JProgressBar(0, getLengthOfTask());
        progressBar.setValue(0);
        progressText = new JLabel (new ImageIcon(
                TaskDialog.class.getResource("/org/renvivel/gasgano/gui/icons/readfits.gif")));
        progressText.setText(getProgressMessage());

        progressText.setBorder(new EmptyBorder(10, 10, 10, 10));

        progressBar.setStringPainted(true);
        getContentPane().add(progressBar, BorderLayout.SOUTH);
        getContentPane().add(progressText, BorderLayout.NORTH);

        progressTimer = new Timer(1000, new TimerListener());

        // go runs on the calling thread before the timer starts, so no progress updates happen
        // until it returns.
        go();

        progressTimer.start();
    }


    /**
     * To be implemented by any sub classes - this is where the task code should go
     */
    public abstract void go();


    public abstract int getLengthOfTask();


    public abstract int getCurrent();


    public abstract String getProgressMessage();


    /**
     * To be implemented by sub classes - returns true when the task is complete
     */
    public abstract boolean done();


    public void cleanup()
    {
        // Needs initTask to have run, since the timer is created there.
        progressTimer.stop();
        this.setVisible(false);
        this.dispose();
    }


	class TimerListener implements ActionListener
    {
		public void actionPerformed(ActionEvent evt)
        {
			// Swing timers fire on the event dispatch thread, so done and the progress getters are
			// polled there.
			if (TaskDialog.this.done())
            {
				cleanup();
			}
            else
            {
				progressBar.setValue(getCurrent());
				progressText.setText(getProgressMessage());
			}
		}
	}

}
