package org.renvivel.gasgano.gui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * This is a simple modal-dialog which runs a report in a separate thread
 * and puts up a Please Wait message.  The dialog contains an
 * hour-glass icon.  Also gives you the chance to cancel the report.
 */
public class ReportDialog extends JDialog
    implements ActionListener
{



  private JLabel userLabel;
  private String userMessage;
  private JButton cancelButton;
  private boolean interrupted = false;
  private Thread theThread;
  private ReportRunner runner;
  private Timer threadCheckTimer;




  public ReportDialog( Frame owner, String title, String message,
		       boolean modal, ReportRunner runner )
  {
    super(owner,title,modal);
    userMessage = message;
    theThread = new Thread(runner);
    this.runner = runner;
  }



  /**
   * Starts the report thread and a one-second check timer before showing the dialog. When the
   * dialog is modal, show() blocks until endDialog() hides it, so the caller resumes only after
   * the thread has ended.
   */
  public void run()
  {

    setupDialog();
    pack();
    setLocation(400,400);
    theThread.start();
    threadCheckTimer = new Timer(1000,this);
    threadCheckTimer.start();
    show();
  }




  public boolean cancelSelected()
  {
    return interrupted;
  }




  public void actionPerformed( ActionEvent event )
  {
    // The timer is stopped while joining so ticks do not queue up. The thread is joined only once
    // it has ended, and the timer restarts only while the thread is still alive.
    if (event.getSource() == threadCheckTimer)
    {
      threadCheckTimer.stop();
      try
      {
	if (!theThread.isAlive())
	  theThread.join();
      }
      catch (InterruptedException exception)
      {
	endDialog();
      }
      
      if (!theThread.isAlive())
	endDialog();
      else
	threadCheckTimer.restart();
      return;
    }



    if (event.getSource() == cancelButton)
    {
      try
      {
	runner.interruptReport();
      }
      catch (SecurityException exception)
      {
	System.out.println("Security Exception stopping thread.");
      }
      // Only records the request. The dialog stays open until the timer sees the thread end.
      interrupted=true;
    }
  }




  private void endDialog()
  {
    setVisible(false);
    dispose();
  }





  private void setupDialog()
  {
    userLabel = new JLabel(userMessage);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    getContentPane().add(userLabel,"Center");
    JLabel hourGlas = new JLabel( new ImageIcon(ReportDialog.class.getResource("/org/renvivel/gasgano/gui/icons/ib_hourglas.gif")));
    getContentPane().add(hourGlas,"West");
    getContentPane().add(cancelButton,"South");
  }
}
