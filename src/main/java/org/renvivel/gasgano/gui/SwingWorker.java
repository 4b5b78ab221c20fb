package org.renvivel.gasgano.gui;

/**
 * Runs construct() on a worker thread of its own, started as soon as the worker is created.
 */
public abstract class SwingWorker {

    public SwingWorker() {
        new Thread(new Runnable() {
            public void run() {
                construct();
            }
        }).start();
    }

    /** The work to do, run on the worker thread. */
    public abstract Object construct();
}
