package org.renvivel.gasgano;

import javax.swing.JFrame;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.gui.RecipeSelector;

class LibraryRecipeSelector extends RecipeSelector {

    /** Reference to the GasganoDisplay object. */
    private final GasganoDisplay gd;

    /** Window holding the recipe selector */
    private final JFrame frame;

    LibraryRecipeSelector(GasganoDisplay gd, JFrame frame, RecipeLibrary[] theRecipeLibraries) {
      super(theRecipeLibraries);
      this.gd = gd;
      this.frame = frame;
    }
    
    /**
     * The chosen recipe is read before the frame is disposed. The new panel uses the tree's
     * currently selected OB components and gd.loader.
     */
    protected void approveSelection() {
      // Get the recipe chosen in the recipe selector.
      Recipe originalRecipe = getSelectedRecipe();
      // Close the recipe selector window
      frame.dispose();
      
      gd.recipePanels.addRecipePanel(originalRecipe, gd.fsTree.getSelectedOBComponents(), gd.loader);
    }
    
    /**
     * Cancelling only closes the window, and no recipe panel is added.
     */
    protected void cancelSelection() {
      // Close the recipe selector window
      frame.dispose();
    }
  }
