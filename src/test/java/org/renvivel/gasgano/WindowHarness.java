package org.renvivel.gasgano;

import static org.junit.Assert.*;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.gui.TaskDialog;

/** Test helper of the window tests: starts the program and drives its windows as a user does. */
public class WindowHarness {
    /** The main window of the running program, and whatever a thread (mostly the event thread) threw. */
    static GasganoDisplay gd;
    static final List<Throwable> thrown = new Vector<>();

    /** Starts the program on the properties file and finds its main window. */
    static void start(File props) {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            thrown.add(e);
        });
        new Gasgano(new String[] {props.getPath()});
        for (Frame f : Frame.getFrames()) {
            if (f instanceof GasganoDisplay && f.isShowing()) {
                gd = (GasganoDisplay) f;
            }
        }
        assertNotNull("the main window is shown", gd);
    }

    /** For @After: no job may end in an exception on the event thread (the user sees a stack trace). */
    static void noneThrown() {
        List<Throwable> seen = new ArrayList<>(thrown);
        thrown.clear();
        assertEquals("[]", seen.toString());
    }

    /** Runs the call on the event thread and gives its result. */
    static <T> T edt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    static void edt(Runnable run) throws Exception {
        edt(Executors.callable(run));
    }

    /** The first component under c, c included, that passes the test; null if none. */
    static Component find(Component c, Predicate<Component> p) {
        return p.test(c) ? c : c instanceof Container ? Arrays.stream(((Container) c).getComponents())
                .map(k -> find(k, p)).filter(Objects::nonNull).findFirst().orElse(null) : null;
    }

    static <T> T find(Component c, Class<T> type) {
        return type.cast(find(c, type::isInstance));
    }

    static AbstractButton button(Component c, String text) {
        return (AbstractButton) Optional.ofNullable(find(c, k -> k instanceof AbstractButton
                && text.equals(((AbstractButton) k).getText())))
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** Clicks the button on the event thread without waiting: it may open a modal dialog. */
    static void later(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Clicks the middle of the component with the mouse, as a user does: unlike doClick, the click
     * is refused by a window that a modal dialog blocks, and moves the focus.
     */
    static void click(Component c) throws Exception {
        // Without a window manager, the X server may show a new window elsewhere than where Java
        // last heard it is; setting its place again puts it where the click is aimed.
        edt(() -> {
            Window w = SwingUtilities.getWindowAncestor(c);
            Point at = w.getLocation();
            w.setLocation(at.x + 1, at.y);
            w.setLocation(at);
        });
        settle();
        Point p = edt(() -> c.getLocationOnScreen());
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        settle();
    }

    /** Types letters and digits with the keys into the component that has the focus. */
    static void type(String text) throws Exception {
        for (char ch : text.toCharArray()) {
            int key = KeyEvent.getExtendedKeyCodeForChar(ch);
            robot.keyPress(key);
            robot.keyRelease(key);
        }
        settle();
    }

    /** Lets the events of the mouse and keys reach the event thread, and waits until it has handled them. */
    private static void settle() throws Exception {
        robot.delay(200);
        edt(() -> null);
    }

    private static final Robot robot = newRobot();

    private static Robot newRobot() {
        try {
            Robot r = new Robot();
            r.setAutoDelay(50);   // as slow as a hand: a press moves the focus before the release
            return r;
        } catch (AWTException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The item of that label in any menu of the main window. */
    static JMenuItem menuItem(String label) throws Exception {
        Predicate<Component> p = k -> k instanceof JMenuItem && label.equals(((JMenuItem) k).getText());
        return (JMenuItem) edt(() -> Arrays.stream(gd.getJMenuBar().getSubElements())
                .map(m -> find(((JMenu) m).getPopupMenu(), p)).filter(Objects::nonNull).findFirst()
                .orElseThrow(() -> new AssertionError("no menu item " + label)));
    }

    /** Clicks a menu item of the main window as the user does: the event thread runs it. */
    static void menu(String label) throws Exception {
        later(menuItem(label));
    }

    /** Waits for a showing window holding a component of the type that passes the test. */
    static <T extends Component> T await(Class<T> type, Predicate<? super T> p) throws Exception {
        Predicate<Component> q = c -> type.isInstance(c) && p.test(type.cast(c));
        for (int i = 0; i < 300; i++) {
            Component c = edt(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                    .map(w -> find(w, q)).filter(Objects::nonNull).findFirst().orElse(null));
            if (c != null) {
                return type.cast(c);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window holding a " + type.getSimpleName());
    }

    static <T extends Component> T await(Class<T> type) throws Exception {
        return await(type, c -> true);
    }

    /** Waits for a showing window holding a component of the type, then answers it on the event thread. */
    static <T extends Component> void answer(Class<T> type, Consumer<T> act) throws Exception {
        T c = await(type);
        edt(() -> act.accept(c));
    }

    static Consumer<JFileChooser> approve(File... files) {
        return c -> {
            c.setSelectedFiles(files);
            c.approveSelection();
        };
    }

    static String name(Object node) {
        return node instanceof OBComponent && ((OBComponent) node).getSourceFile() != null
                ? ((OBComponent) node).getSourceFile().getFileName() : null;
    }

    /**
     * Expands the tree and gives the file name of each row, null for other nodes. As for a user, the
     * tree is touched only while no file reading is under way (the progress dialog is modal).
     */
    private static List<String> rowNames() throws Exception {
        for (int i = 0; i < 200; i++) {
            List<String> rc = edt(() -> {
                if (DFSDataModel.getDataModel().isUpdating()
                        || Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof TaskDialog && w.isShowing())) {
                    return null;
                }
                gd.treeControlPanel.expandTree();
                return IntStream.range(0, gd.fsTree.getRowCount()).mapToObj(r -> name(gd.fsTree.getValueAt(r, 0)))
                        .collect(Collectors.toList());
            });
            if (rc != null) {
                return rc;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the files are still being read");
    }

    /** The names of the files in the fully expanded tree, sorted. */
    static String files() throws Exception {
        return rowNames().stream().filter(Objects::nonNull).sorted().collect(Collectors.toList()).toString();
    }

    /** Waits until the tree holds exactly these files (as {@link #files} gives them). */
    static void waitFor(String expected) throws Exception {
        for (int i = 0; i < 200 && !files().equals(expected); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, files());
    }

    /** The row of the named file in the fully expanded tree; -1 if absent. */
    static int row(String name) throws Exception {
        return rowNames().indexOf(name);
    }

    /** Selects the named files in the tree at once; each must be there. */
    static void select(String... names) throws Exception {
        List<String> rows = rowNames();
        assertEquals("files to select", names.length, (int) edt(() -> {
            TreePath[] paths = IntStream.range(0, rows.size()).filter(r -> Arrays.asList(names).contains(rows.get(r)))
                    .mapToObj(gd.fsTree.getTree()::getPathForRow).toArray(TreePath[]::new);
            gd.fsTree.getTree().setSelectionPaths(paths);
            return paths.length;
        }));
    }
}
