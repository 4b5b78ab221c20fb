/*
 * Filters data-model components by evaluating a keyword expression against the FITS header of each
 * component's source file. A component whose source is not a FitsFile (including a null source) is
 * rejected, and so is any component whose evaluation throws.
 */
package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.keyword.ExpressionEvaluationException;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.properties.PropertyDB;

public class ExprFilter implements OBComponentFilter {

    private KeywordExpression expr = null;

    public ExprFilter(KeywordExpression exp) {
        expr = exp;
    }

    /**
     * Returns true if the given OBComponent is accepted by the filter.
     */
    public boolean accept(OBComponent f)
    {
        boolean rc = false;
        DFSFile dfsFile = f.getSourceFile();
        if (dfsFile instanceof FitsFile) {
            FitsFile fitsFile = (FitsFile)dfsFile;
            boolean freeMemory = true;

            // A header already in memory is left in place. A header read only for this check is
            // freed again after evaluation, so a filter pass does not leave extra headers loaded.
            if (fitsFile.headerInMemory()) {
                freeMemory = false;
            } else {
                fitsFile.readFitsHeader();
                fitsFile.addMetaKeywords();
            }
            
            try {
                rc = expr.evaluate(fitsFile);
            } catch (ExpressionEvaluationException e) {
                // Evaluation errors are printed only at debug level 7 and count as no match.
                if (PropertyDB.getInstance().isDebug(7)) {
                    System.out.println(e.toString() + " with: " + f.toString());
                }
                rc = false;
            }
            
            if (freeMemory) {
                fitsFile.freeHeaderMemory();
            }
        }

        return rc;
    }

    /**
     * Return a string describing the current filter.
     */
    public String getDescription()
    {
        return expr.toString();
    }
}
