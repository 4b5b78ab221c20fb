package org.renvivel.gasgano.datamodel;

import java.util.Vector;

/**
    Interface for reduction block OBComponents. This interface is used
    to perform common tasks with OBComponents which can be a
    DFSOBComponent or a ReductionBlockOBComponent, like getting the
    product files.
*/

public interface ReductionBlockCommon {
    /**
        Return the files products listed in the OBComponent (Reduction 
        Block or DFSFile), or the empty <code>Vector</code> if no products 
        were found in the <code>OBC</code>.
        For the couple (DFSFile, ReductionBlock), the reduction block 
        is checked.

        @return ID's representing the product files produced 
                by this reduction block.
    */
    public Vector getProductFileNames();

    /**
     * Input file names as listed in the reduction block.
     */
    public Vector getInputFileNames();

    /**
     * Calibration file names as listed in the reduction block.
     */
    public Vector getMasterCalibFileNames();

    /**
     * Identifier of the component in the data model.
     */
    public String getId();
}
