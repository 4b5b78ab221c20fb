// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.jni.LibraryLoader;

/**
 * A recipe panel: shows its name, the recipe, the product directory, the input frames of the
 * shown request (file, tag, group) and the number of queued requests. It executes nothing.
 */
public class CPLFrame extends JFrame {
    private final Recipe recipe;
    private final String panelName;
    private LibraryLoader loader;
    private Request shown;
    private final List<Request> queue = new ArrayList<Request>();
    private final DefaultTableModel frames =
        new DefaultTableModel(new Object[] {"File", "Tag", "Group"}, 0);
    private final JLabel queueLabel = new JLabel();

    public CPLFrame(Recipe recipe, String panelName, String productDir) {
        super(panelName);
        this.recipe = recipe;
        this.panelName = panelName;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel head = new JPanel(new GridLayout(0, 1));
        head.add(new JLabel("Recipe: " + recipe.getName() + " v" + recipe.getVersion()));
        head.add(new JLabel("Product directory: " + productDir));
        head.add(queueLabel);
        getContentPane().add(head, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JTable(frames)), BorderLayout.CENTER);
        setSingleRequest(new Request(recipe));
        pack();
    }

    public String getPanelName() {
        return panelName;
    }

    public void setLibraryLoader(LibraryLoader loader) {
        this.loader = loader;
    }

    /** Shows the request and empties the queue. */
    public void setSingleRequest(Request request) {
        shown = request;
        queue.clear();
        refresh();
    }

    public Request getShownRequest() {
        return shown;
    }

    public int getQueueSize() {
        return queue.size();
    }

    /** Queues a new request of this panel's recipe on the frames. */
    public void addInputFramesToQueue(FrameList inputFrames) {
        Request r = new Request(recipe);
        r.getInputFrames().addAll(inputFrames);
        queue.add(r);
        refresh();
    }

    public void addInputFramesToShownRequest(FrameList inputFrames) {
        shown.getInputFrames().addAll(inputFrames);
        refresh();
    }

    private void refresh() {
        frames.setRowCount(0);
        for (Frame f : shown.getInputFrames()) {
            frames.addRow(new Object[] {f.getFile().getPath(), f.getTag(), f.getGroup()});
        }
        queueLabel.setText("Queued requests: " + queue.size());
    }
}
