/*
 * Drives a progress dialog while the data model rereads its file set. initTask resets the counters
 * and the done flag, then the worker's construct builds a BuilderThread whose constructor runs the
 * update and sets the done flag.
 */
package org.renvivel.gasgano.gui;

import java.awt.Frame;
import java.util.Vector;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;

/**
 * This class processes the Data Model for display in the main window,
 * reporting the progress of reading the files.
 *
 */

public class DataModelBuilder extends TaskDialog {

	private DFSDataModel dataModel = DFSDataModel.getDataModel();

	private Vector vectorOfFileVectors = null;
	private int filesToDo = 0;
	private int filesDone = 0;
	/**
	 * Static, so every builder instance shares this flag; initTask clears it before each run.
	 */
	private static boolean allDone=false;

	public DataModelBuilder(DFSDataModel dm, Frame parent, String title, boolean modal) {

		super(parent, title, modal);

		dataModel = dm;
		if (dm == null) {
			System.out.println("Data Model is NULL");
			System.exit(0);
		}
	}

	public void initTask() {
		filesToDo = 0;
		filesDone = 0;
		allDone = false;
		vectorOfFileVectors = dataModel.getFileSet();
		super.initTask();
	}

	public void go() {

		final SwingWorker worker = new SwingWorker() {
		   public Object construct()  {

				return new BuilderThread();
		   }
		};


	}

	public int getLengthOfTask() {

		filesToDo = dataModel.getTotalFilesInSet();
		return filesToDo;
	}

	public int getCurrent() {

		filesDone = dataModel.getNumberOfFilesUpdated();
		return filesDone;
	}


	protected static void setDone(boolean george) {
		allDone = george;
	}

	public String getProgressMessage() {

		// Shows the counts cached by the last getLengthOfTask and getCurrent calls, so both read
		// zero after initTask until those are polled.
		return new String("Read "+filesDone+" of "+filesToDo+" files.");

	}

	public boolean done() {
		return allDone;
	}

	class BuilderThread {
		//Called from inner class SwingWorker
		BuilderThread() {
			// Works on the singleton model, not on the dataModel field passed to the constructor.
			DFSDataModel.getDataModel().update(DFSDataModel.getDataModel().getFileSet());
			DataModelBuilder.setDone(true);
		}
	}
}
