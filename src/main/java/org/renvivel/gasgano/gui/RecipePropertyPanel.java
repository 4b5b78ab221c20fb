/*
 * Keeps the recipe-library part of the properties in a panel: a read-only one-column table lists
 * each configured library with its recipes, built from the GasProp the panel was given. Adding a
 * library goes through a file chooser, then a confirmation, then a LibraryLoader that loads the
 * chosen files, then a RecipeSelector window whose approval appends the libraries as rows.
 * Removing a library deletes the selected rows. Both actions set the edited flag, which makes
 * saveProperties rewrite the RECIPE_SET property and restartRequired report a nonzero value.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.gui.ExtensionFileFilter;
import org.renvivel.cpl.gui.RecipeSelector;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.properties.GasProp;

/**
   A panel for browsing and changing the recipe library configuration.
*/
public class RecipePropertyPanel extends PropertyEditorSubPanel {
    /**
     * Properties the rows are read from; loadProperties replaces it and saveProperties writes back
     * into it.
     */
    private GasProp gpi;
    
    /**
     * Created on demand by getLoader and closed and cleared by releaseLoader at the end of each
     * showRecipeSelector call, so each load uses a fresh loader.
     */
    private LibraryLoader loader;

    JTable table;

    private ListAdaptor model;
    
    

    /**
     * Set by adding or removing a library and never cleared here; it decides whether
     * saveProperties writes anything.
     */
    boolean edited = false;

    /**
     * Static, so one chooser is built and configured once, then shared by every panel instance.
     */
    private static JFileChooser chooser;
    
    /**
     * LibraryDescription rows in table order; the double-click handler indexes into this list by
     * table row.
     */
    List data;
    

    /**
       Creates a panel for configuring the recipe library
       
       @param gpi A placeholder for the properties that will be
       changed using this panel.
    */
    public RecipePropertyPanel(GasProp gpi) {
        this.gpi = gpi;
        
        // The rows must exist before the model is built around them.
        this.data = getRecipeList(this.gpi);

        // The anonymous subclass makes every cell non-editable, so the list changes only through
        // the two buttons.
        model = new ListAdaptor(data, "Recipe Libraries") {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table = new JTable(model);
        
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                // Acts on the press that completes a double click; single presses just select as
                // usual.
                if (event.getClickCount() == 2) {
                    Point point = new Point(event.getX(), event.getY());
                    int row = table.rowAtPoint(point);
                    
                    // a double click outside of any row selects nothing
                    if (row < 0) {
                        return;
                    }
                    
                    // Uses the table row index directly as a list index, which holds because no
                    // sorter or filter reorders the view.
                    LibraryDescription description =
                            (LibraryDescription)data.get(row);
                    
                    // Opens the library read-only, so approving in that window adds nothing.
                    showRecipeSelector(description);
                }
            }
        });

        JButton removeSelected = new JButton(new AbstractAction("Remove Selected") {
            public void actionPerformed(ActionEvent event) {
                // The flag is set even when no row is selected, so a later save still rewrites
                // RECIPE_SET.
                edited = true;
                deleteSelectedLibrary(table);
            }
        });
        
        JButton addNew = new JButton(new AbstractAction("Add Recipe") {
            public void actionPerformed(ActionEvent event) {
                findRecipe();
            }
        });
        
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(addNew);
        buttonPanel.add(removeSelected);
        

        JScrollPane tableScroller = new JScrollPane(table);
        tableScroller.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("Recipe Configuration"));
        panel.setLayout(new BorderLayout());

        panel.add(tableScroller, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
    
    
    /**
     * Reloads the rows from a new property set; the edited flag keeps its current value.
     */
    public void loadProperties(GasProp gpi) {
        this.gpi = gpi;
        data = getRecipeList(this.gpi);
        model.setData(data);
    }
    
    
    /**
     * Builds one LibraryDescription per library name, in the iterator's order, each holding the
     * recipe list gpi returns for that name.
     */
    private static List<LibraryDescription> getRecipeList(GasProp gpi) {
        List<LibraryDescription> data = new ArrayList<LibraryDescription>();
        Iterator iterator = gpi.getRecipeLibraryNames();
        
        while (iterator.hasNext()) {
            String  libraryName = (String)iterator.next();
            List    recipes     = gpi.getRecipesForLibrary(libraryName);
            
            data.add(new LibraryDescription(libraryName, recipes));
        }
        
        return data;
    }
    
    
    /**
     * Joins the libraries with ';', each in its toPropertyString form. For example, library
     * /x/a.so with recipes r1 and r2, followed by /y/b.so with r3, gives
     * "r1,r2=/x/a.so;r3=/y/b.so". It always returns null and leaves the property untouched when
     * nothing was edited.
     */
    public String saveProperties() {
        String errorMessage = null;
        
        if (edited) {
            StringBuffer recipeSetTemp = new StringBuffer();
            Iterator iterator = data.iterator();

            while (iterator.hasNext()) {
                LibraryDescription library =
                        (LibraryDescription)iterator.next();

                // The separator goes only between entries, never before the first one.
                if (recipeSetTemp.length() != 0) {
                    recipeSetTemp.append(";");
                }
                recipeSetTemp.append(library.toPropertyString());
            }

            gpi.setProperty("RECIPE_SET", recipeSetTemp.toString());

        }

        return errorMessage;
    }

    
    public int restartRequired() {
        // Reports 2 after any add or remove and 0 otherwise.
        return edited ? 2 : 0;
    }


    private LibraryLoader getLoader() throws LTDLException {
        // Built only on first use, so a LibraryLoader is created only when a library is actually
        // loaded.
        if (loader == null) {
            loader = new LibraryLoader();
        }
        
        return loader;
    }

    private void releaseLoader() throws LTDLException {
        if (loader != null) {
            // Clearing the field after close makes the next getLoader build a new loader rather
            // than reuse a closed one.
            loader.close();
            loader = null;
        }
    }
  
    /**
       Called when the "Add Recipe" button is clicked
    */
    public void findRecipe() {
        // The first call sets up a filter on the platform's library extension, allows several
        // files to be picked at once, and shows hidden files.
        if (chooser == null) {
            chooser = new SwingFileChooser();
            chooser.setFileFilter(new ExtensionFileFilter(
                    getDLLExtension(),
                    "CPL recipe libraries"));
            chooser.setMultiSelectionEnabled(true);            
            chooser.setFileHidingEnabled(false);
        }        

        int oChoice = chooser.showDialog(this,"OK");

        if( oChoice == JFileChooser.APPROVE_OPTION )
        {
            // Only an approved dialog leads to loading, and these files open in add mode (readOnly
            // false).
            showRecipeSelector(chooser.getSelectedFiles(), false);
        }
    }

    
    
    /**
       Shows the recipes found in the library
       @param libDescrip a recipe library description
    */
    final void showRecipeSelector(LibraryDescription libDescrip) {
        // The stored library name is treated as a file path; a missing file produces an error
        // instead of a load attempt.
        File file = new File(libDescrip.getLibraryName());
        
        if (!file.exists()) {
            showError(
                    "Library " +
                    libDescrip.getLibraryName() +
                    " could not be found.");
        } else {
            showRecipeSelector(new File[]{file}, true);
        }
    }

        
    /**
       Loads the given recipe libraries and shows their contents
       @param files the recipe library files
       @param readOnly whether the libraries are only shown and not added
    */
    private void showRecipeSelector(File[] files, boolean readOnly) {
        
        LibraryLoader ll = null;
        // Filled index by index from files; a failed load leaves the later slots null, but the
        // selector is then skipped.
        RecipeLibrary [] libraries = new RecipeLibrary [files.length];
        boolean problem = false;
        
        String message = files.length == 1
                ? "If the selected file is not a CPL Recipe Library,\n"
                +        "loading it may crash Gasgano.\n"
                +        "Do you wish to continue?"
                : "If the selected files are not CPL Recipe Libraries,\n"
                +        "loading them may crash Gasgano.\n"
                +        "Do you wish to continue?";

        // Loading a native library runs inside this process, so the user confirms first;
        // cancelling returns before any loader is created.
        int choice = JOptionPane.showConfirmDialog(this, message,
                "Warning: Library Load", JOptionPane.OK_CANCEL_OPTION);

        if (choice != JOptionPane.OK_OPTION) {
            return;
        }
        
        // Declared outside the try so the catch block can name the file whose load failed.
        File file = null;

        try {
            
            ll = getLoader();
            
            for (int i = 0; i < files.length; ++i) {
                file = files[i];
                
                System.out.print("Loading " + 
                        file.getName() + 
                        ": ");
                
                // The absolute path is passed, so a relative chooser path resolves against the
                // working directory.
                libraries [i] = ll.getLibrary(file.getAbsoluteFile().getPath());
                
                System.out.println("OK");
            }    
        } catch(LTDLException exc) {
            // The first failing file stops the loop, and the problem flag suppresses the selector
            // window.
            exc.printStackTrace();
            showWarning("Problem loading library: " +
                        ( file != null ? "\n"+file.toString()+"\n" : "")+
                        exc.getMessage());
            problem = true;
        }
	catch(Error err) {
	    // A Java Error during loading is reported to the user and then ends the whole program with
	    // status -1.
	    err.printStackTrace();
	    GUIUtils.userMessage(this,"Fatal Error", err.getMessage());
	    System.exit(-1);
	}
        
        if (!problem) {
            // final variables are used in inner classes
            final RecipeLibrary finalLibraries [] = libraries;
            final boolean finalReadOnly = readOnly;
            
            final JFrame frame = new JFrame();

            Cursor oldCursor = this.getCursor();
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The second argument is true only in add mode. On approval every loaded library is
            // appended, whichever recipe was selected, and the result of getSelectedRecipe is not
            // used.
            RecipeSelector selector = new RecipeSelector(libraries, !readOnly) {
                protected void approveSelection() {
                    getSelectedRecipe();
                    
                    // Close the dialog
                    frame.dispose();
                    
                    if (!finalReadOnly) {
                        for (int i = 0; i < finalLibraries.length; ++i) {
                            addLibrary(finalLibraries[i]);
                        }
                    }                  
                }
            
                protected void cancelSelection() {
                    // Close the dialog
                    frame.dispose();
                }
            };
            
            StringBuffer frameTitle = new StringBuffer();

            // The title depends on the count: zero, one (named after that library), or several
            // libraries.
            if (libraries.length == 0) {
                frameTitle.append("No Libraries Selected");
            } else if (libraries.length == 1) {
                frameTitle.append("Contents of " + libraries[0].getName());
            } else {
                frameTitle.append("Library Contents");
            }
            
            // expand a little bit the tree - avoids many clicks 
            if (libraries.length > 0                       && 
                libraries[0].getRecipes().length > 0       && 
                selector.getTree().getRowCount() > 1        ) { // more than the dummy node is present
                // Row 1 is the first node under the root, so selecting it opens the first
                // library's branch.
                selector.getTree().setSelectionRow(1);
            }

            
            frame.setTitle(frameTitle.toString());     
            frame.getContentPane().add(selector);

            frame.pack();

            GUIUtils.center(this, frame);
            

            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    frame.dispose();
                }
            });
            
            
            // setVisible on a JFrame returns at once, so the lines after it run while the window
            // is still open.
            frame.setVisible(true);
                
            // The wait cursor covers only building and showing the window.
            this.setCursor(oldCursor);
        }
        
        // The loader is released whenever getLoader succeeded, including after a failed load.
        if (ll != null) {
            try {
                releaseLoader();
            } catch(LTDLException exc) {
                exc.printStackTrace();
                showWarning("Problem unloading library: " + exc.getMessage());
            }
        }
    }
  

    
    
    private String getDLLExtension() {
        // Compares os.name exactly: ".sl" on HP-UX, ".so" on every other system.
        String libExt =
            System.getProperty("os.name").equals("HP-UX")
                ? ".sl"
                : ".so";
        
        return libExt;
    }



    /**
       Removes the currently selected library
    */
    final void deleteSelectedLibrary(JTable table2) {
        
        int rows [] = table2.getSelectedRows();

        if (rows.length == 0) {
            return;
        }
        
        // Sorting and then removing from the highest index down keeps earlier indices valid. With
        // rows {3,1}, row 3 goes first, then row 1; going upward would remove 1 and then hit the
        // row that had moved from 3 into slot 2.
        Arrays.sort(rows);

        for (int i = rows.length - 1; i >= 0; --i) {
            ((ListAdaptor)table2.getModel()).removeRow
                    (rows [i]);
        }
        
        edited = true;
    }



    
    /**
     * Appends a row named by the library's location with its recipe names; there is no duplicate
     * check, so the same library can appear twice.
     */
    final void addLibrary(RecipeLibrary newLib) {
        List l = new ArrayList();
        for (int i = 0; i < newLib.getRecipes().length; i++) {
            l.add(newLib.getRecipes()[i].getName());
        }
        ((ListAdaptor) table.getModel()).appendRow
                (new LibraryDescription(newLib.getLocation(), l));
        edited = true;
    }



    private void showWarning(String mess) {
        // Uses the error icon like showError; only the title differs.
        JOptionPane.showMessageDialog(this,
                                      mess,
                                      "Warning",
                                      JOptionPane.ERROR_MESSAGE);
    }

    private void showError(String mess) {
        JOptionPane.showMessageDialog(this,
                                      mess,
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
    }
    
    
    
    /**
     * Pairs a library path with its list of recipe names, formatted one way for table display and
     * another way for the saved property.
     */
    static class LibraryDescription {
        private String libraryName;
        private List   recipes;
        
        public LibraryDescription(String newLibraryName, List newRecipes) {
            libraryName = newLibraryName;
            recipes = newRecipes;
        }
        
        public String toString() {
            String myName = libraryName;
            
            // Names over 60 characters keep their first 25 and last 26 characters around "......",
            // for 57 in all. An 80-character name keeps characters 0 to 24 and 54 to 79.
            if (myName.length() > 60) {
                myName = myName.substring(0, 25) + "......" + 
                         myName.substring(myName.length() - 26);
            }
            
            // Six spaces separate the name from the recipe names, which are shown upper-cased and
            // separated by commas.
            StringBuffer myDescrip = new StringBuffer(myName + "      ");

            for (int i = 0; i < recipes.size(); i++) {
                if (i > 0) {
                    myDescrip.append(", ");
                }
                myDescrip.append(((String)recipes.get(i)).toUpperCase());
            }
            return myDescrip.toString();
        }
        
        
        // Format: recipe1,recipe2=libraryName
        public String toPropertyString() {
            // An empty recipe list yields just "=libraryName". Names are written as they are, with
            // no escaping of ',', '=' or ';'.
            StringBuffer myDescrip = new StringBuffer();
            for (int i = 0; i < recipes.size(); i++) {
                if (i > 0) {
                    myDescrip.append(",");
                }
                myDescrip.append((String)recipes.get(i));
            }
            myDescrip.append("=" + libraryName);
            
            return myDescrip.toString();
        }
        
        public String getLibraryName() {
            return libraryName;
        }
        
        public List getRecipes() {
            return recipes;
        }
    }
}
