// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl;

/** A recipe library: its name, the file it was read from and its recipes. */
public class RecipeLibrary {
    private final String name, location;
    private final Recipe[] recipes;

    public RecipeLibrary(String name, String location, Recipe[] recipes) {
        this.name = name;
        this.location = location;
        this.recipes = recipes;
    }

    public String getName() { return name; }

    public String getLocation() { return location; }

    public Recipe[] getRecipes() { return recipes.clone(); }
}
