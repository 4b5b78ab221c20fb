package org.renvivel.gasgano.datamodel.filesystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.BaseName;

/**
 * Reduction block text file, parsed on read into product base name, product directory, input files
 * and calibration files.
 */
public class ReductionBlock extends DFSTextFile {

    private Vector inputFiles;
    private Vector masterCalibFiles;
    private String productBaseName;
    private String productDirectory;
    
    
    //The following constants are line ids and line-groups ids used to extract
    //specific information from Reduction Block descriptions at load time

    public static final int PRODUCT_LINE_NUMBER = 5;
    /**
     * The second line starting with "{" switches file collection from input files to calibration
     * files.
     */
    public static final int NUM_LEFT_BRACES_BEFORE_CAL_FILES = 2;

    
    //    General constants
    
    public static final String RB_EXEC_ERR_1 = ".rZ";
    public static final String RB_EXEC_ERR_2 = ".rY";
    public static final String RB_EXEC_OK    = ".rX";
    public static final String RB_NOT_EXEC   = ".rb";

    /**
       Constructor, to set the file address
    */
    public ReductionBlock(String address) {
        super(address);
    }

    /**
       Get list of files listed in the Reduction Block
       as Input Files
       */
    public Vector getInputFileNames() {
        return inputFiles;
    }

    /**
       Get list of calibration files listed in the Reduction Block
    */
    public Vector getMasterCalibFileNames() {
        return masterCalibFiles;
    }

    /**
       Get Product Basename associated with this Reduction Block
    */
    public String getProductBaseName() {
        return productBaseName;
    }

    /**
       Get product directory associated with this Reduction Block
       This is needed to solve ambiguities between multiple OBComponents
       which have the same BaseName 
    */
    public String getProductDirectory() {
        return productDirectory;
    }

    /**
       Read the file.

       We do also some parsing, to extract the primary information from the
       Reduction Block, so that the actual parsing needs not to be
       redone at every update
    */
    public int readFile() {

        // Status starts at 3. It becomes 1 if the file cannot be opened, and 2 if the product line
        // has no directory or reading fails.
        int lineNumber=0;
        int leftBraceCount = 0;          

        boolean readingCalibFiles = false;
        boolean isProductDirectoryFound = false;

        String line;
        StringBuffer cache = new StringBuffer(); 

        setStatus(3);

        // The lists are rebuilt on every read, so a re-read does not add to the old entries.
        inputFiles = new Vector();

        masterCalibFiles = new Vector();

        productBaseName = new String("");

        productDirectory = new String("");

        File dataFile = new File(dataAddress);

        InputStreamReader is = null;    

        /*  First open a FileReader for the sample text file  */
        try {
            is = new FileReader(dataAddress);
        } catch (FileNotFoundException e) {
            System.out.println("File not found: " + dataAddress);
            setStatus(1);
            return(getStatus());
        } 

        if (is == null) {
            setStatus(2);
            return(getStatus());
        }

        /*  Read a line from the file  and put it into StringBuffer  */

        BufferedReader bis = new BufferedReader(is);

        try {
            while ( (line = bis.readLine()) != null) {
                lineNumber++;
                // Lines starting with "/" count as files only after the product line. Only the
                // first space-delimited token is kept, e.g. "/d/a.fits 12" gives "/d/a.fits".
                if ((line.startsWith("/")) && (isProductDirectoryFound)) {
                    
                    String fileAddr;
                    
                    int index = line.indexOf(" ");
                    if (index != -1) {
                        fileAddr = line.substring(0, index);
                    } else {
                        fileAddr = line;

                    }

                    if (readingCalibFiles) {
                        masterCalibFiles.addElement(fileAddr);
                    } else {
                        inputFiles.addElement(fileAddr);
                    }

                } else if (line.startsWith("{")) {
                    leftBraceCount++;
                    if (leftBraceCount == NUM_LEFT_BRACES_BEFORE_CAL_FILES)  {
                        readingCalibFiles = true;
                    }

                } else if (lineNumber == PRODUCT_LINE_NUMBER) {

                    File productFile = new File(line);
                    
                    productBaseName = BaseName.extractProductBaseName(line);

                    // E.g. "/d/r/p.fits" gives "/d/r"; a bare name gives null and status 2.
                    productDirectory = productFile.getParent();
                    
                    
                    // Print an error message, and 
                    // return file as not read
                    
                    if (productDirectory == null || 
                        productDirectory.equals("")) {

                        if (PropertyDB.getInstance().isDebug(1)) {
                            System.err.println("Reduction Block "+dataAddress+
                                               " is invalid, no path in"+
                                               " product specification");
                        }

                       
                        setStatus(2);

                  
                    } 
                    
                    // Set even for an invalid product line, so the following file lines are still
                    // collected.
                    isProductDirectoryFound = true;

                }
                           
                // Every line, parsed or not, is kept in data for display.
                cache.append(line + "\n");
            }

           

        } catch (IOException e) { 
            // A read error ends the loop; whatever was parsed and cached so far is kept.
            setStatus(2);
        }


        // close "is" Input Stream Reader
        try {
            // Close errors are ignored; the status already reflects the read.
            is.close();
        } catch (IOException e) { }

        data = cache.toString();

        return(getStatus());

    }
}
