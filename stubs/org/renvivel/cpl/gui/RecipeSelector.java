// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/**
 * A tree of libraries and their recipes with OK and Cancel. OK is enabled while a recipe is
 * selected, or always when recipeOptional is set.
 */
public abstract class RecipeSelector extends JPanel {
    private final JTree tree;

    public RecipeSelector(RecipeLibrary[] libraries) {
        this(libraries, false);
    }

    public RecipeSelector(RecipeLibrary[] libraries, final boolean recipeOptional) {
        super(new BorderLayout());
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Recipe Libraries");
        for (int i = 0; i < libraries.length; i++) {
            DefaultMutableTreeNode lib = new DefaultMutableTreeNode(libraries[i].getName());
            Recipe[] recipes = libraries[i].getRecipes();
            for (int j = 0; j < recipes.length; j++) {
                final Recipe r = recipes[j];
                lib.add(new DefaultMutableTreeNode(r) {
                    public String toString() { return r.getName() + " v" + r.getVersion(); }
                });
            }
            root.add(lib);
        }
        tree = new JTree(root);
        for (int row = 1; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        final JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.setEnabled(recipeOptional);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                ok.setEnabled(recipeOptional || getSelectedRecipe() != null);
            }
        });
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { approveSelection(); }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { cancelSelection(); }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        add(new JScrollPane(tree), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public JTree getTree() {
        return tree;
    }

    /** The selected recipe, or null when no recipe is selected. */
    public Recipe getSelectedRecipe() {
        Object node = tree.getLastSelectedPathComponent();
        Object o = node == null ? null : ((DefaultMutableTreeNode) node).getUserObject();
        return o instanceof Recipe ? (Recipe) o : null;
    }

    protected abstract void approveSelection();

    protected abstract void cancelSelection();
}
