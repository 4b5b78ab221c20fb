// Stand-in for the outside pipeline-recipe host's library loader. In place of a compiled recipe
// library it reads a plain text recipe list: one "name version" a line, blank lines skipped.
package org.renvivel.cpl.jni;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/** Loads recipe libraries; the libraries it gave out stay valid after close. */
public class LibraryLoader {
    private boolean closed;

    /** Reads the recipe list at path; a missing, unreadable or empty list throws. */
    public RecipeLibrary getLibrary(String path) throws LTDLException {
        if (closed) {
            throw new LTDLException("Library loader closed");
        }
        File file = new File(path);
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new LTDLException("Cannot read recipe library " + path + ": " + e);
        }
        List<Recipe> recipes = new ArrayList<Recipe>();
        for (String line : lines) {
            String[] t = line.trim().split("\\s+");
            if (t[0].length() > 0) {
                recipes.add(new Recipe(t[0], t.length > 1 ? t[1] : ""));
            }
        }
        if (recipes.isEmpty()) {
            throw new LTDLException("No recipes in library " + path);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return new RecipeLibrary(dot > 0 ? name.substring(0, dot) : name, path,
                recipes.toArray(new Recipe[recipes.size()]));
    }

    public void close() {
        closed = true;
    }
}
