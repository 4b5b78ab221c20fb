/*
 * Round trip of the recipe settings. A library file is read by LibraryLoader and added through
 * RecipePropertyPanel, the panel's settings go into a GasProp, and that is written to an rc file.
 * A new GasProp read from that file must give back exactly one library path and its recipe names
 * in order.
 */
package org.renvivel.gasgano.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.gasgano.properties.GasProp;

public class RecipePropertyPanelTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A library added in the panel is kept in RECIPE_SET and comes back with its recipes. */
    @Test public void addedLibraryIsKeptWithItsRecipes() throws Exception {
        File lib = tmp.newFile("libbias.so");
        FileWriter w = new FileWriter(lib);
        // The last assertion shows that LibraryLoader yields recipes bias and flat from this
        // content; the blank line adds no recipe.
        w.write("bias 1.2\n\nflat 3.0\n");
        w.close();
        GasProp gp = new GasProp();
        RecipePropertyPanel panel = new RecipePropertyPanel(gp);
        panel.addLibrary(new LibraryLoader().getLibrary(lib.getPath()));
        // Must run before gp.saveProperties, so the panel's library is in gp when the file is
        // written.
        panel.saveProperties();
        String file = new File(tmp.getRoot(), "gasgano.rc").getPath();
        gp.saveProperties(file);

        GasProp read = new GasProp(file);
        Iterator names = read.getRecipeLibraryNames();
        assertEquals(lib.getPath(), names.next());
        // Exactly one library name is read back.
        assertFalse(names.hasNext());
        assertEquals(Arrays.asList("bias", "flat"), read.getRecipesForLibrary(lib.getPath()));
    }
}
