/*
 * Parses the text output of an executed command into a tree of ResultsContainer nodes kept in a
 * SortedHashtable keyed by reference name. Each line starting with [REFERENCES] opens a new
 * reference named Ref 0, Ref 1 and so on. init reads tab-indented label, sub-label and frame lines
 * beneath each reference, while init2 reads labels and frames from lines without indentation.
 * addReference advances refCounter each time it adds a name, and cleanup resets both so that names
 * restart at Ref 0. The remaining methods give indexed access and a console dump, and main runs
 * the parser on a file.
 */
package org.renvivel.gasgano.datamodel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsContainer;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
* Stores and interprets the results of an
* Execute Command within Gasgano.
*
*/

public class ResultsModel {


    /**
     * Top-level references keyed by their Ref n names; getReferenceAt and getIndexOfReference
     * address them by position.
     */
    private SortedHashtable references;

    /**
     * Counts references created since construction or cleanup and supplies the number in each new
     * reference name.
     */
    private int refCounter;

    /**
     * A line starting with this text begins a new reference in both parsers.
     */
    private String referenceLabel = "[REFERENCES]";


    /**
    * Standard Constructor.
    * Creates the data structure and fills it from the given buffer.
    */
    public ResultsModel(BufferedReader aBuffer) {
        references = new SortedHashtable();

        // The table is created first because init adds references to it.
        init(aBuffer);


    }


    /**
     * Leaves the model empty for a later call to init or init2.
     */
    public ResultsModel() {
        references = new SortedHashtable();
    }


    /**
     * Expects a [REFERENCES] line followed by label lines starting with a tab and [, one-tab frame
     * lines of that label, sub-label lines starting with two tabs and [, and two-tab frame lines
     * after each sub-label. Any other non-empty line becomes a frame of the reference, and lines
     * before the first header are skipped. End of input is detected with ready() rather than a
     * null line. An IOException ends parsing with a message, keeping what was already added.
     */
    public void init(BufferedReader theBuffer) {

        int labelCounter = 0;
        boolean debug = false;

        String referenceName = "";
        ResultsContainer referenceFound;
        ResultsContainer currentLabel;
        ResultsContainer currentSubLabel;

        String buffer = null;

        if (PropertyDB.getInstance().isDebug(1))
            debug = true;

        try {

          // The first line is read before the loop, so each pass starts with a line already in
          // hand.
          buffer = theBuffer.readLine();


          while (theBuffer.ready()) {

            if (buffer.startsWith(referenceLabel)) {

                // The name uses the counter before addReference increments it: the first header
                // gives Ref 0, the second Ref 1.
                referenceName = "Ref " + String.valueOf(refCounter);
                currentLabel = null;
                currentSubLabel = null;

                referenceFound = addReference(referenceName);

                if (debug)
                    System.out.println("Added Reference: << " +
                                                referenceFound + ">>");
                // Reads the lines of this reference until the next header or the end of input.
                do {
                        buffer = theBuffer.readLine();
                        buffer.trim();
                        labelCounter++;

                // this chunk catches empty lines to compact layout
                    if (!buffer.equals("")) {

                // if there is a label (at most, another label) ...

                    while (theBuffer.ready() && buffer.startsWith("\t[")) {

                    // A label line is followed by its one-tab frames and then by two-tab
                    // sub-labels; the surrounding loop repeats for each further one-tab label.
                    if (buffer.startsWith("\t[")) {

                        currentLabel = referenceFound.addLabel(buffer);

                        if (debug)
                            System.out.println("Added Label " + buffer +
                                                     " to " +
                                                     referenceFound);

                        buffer = theBuffer.readLine();
                        buffer.trim();
                        labelCounter++;

                        // Stops at a line not starting with a tab, or at a label or sub-label
                        // line; a two-tab line without [ also passes these tests, so such lines
                        // become frames of the label here.
                        while (buffer.startsWith("\t") &&
                               !buffer.startsWith("\t[") &&
                               !buffer.startsWith("\t\t[")) {

                            if (!buffer.equals("")) {
                                currentLabel.addFrame(buffer);
                                if (debug)
                                    System.out.println("Adding " + buffer +
                                                         " to " +
                                                         currentLabel);
                            }

                            buffer = theBuffer.readLine();
                            // This read turns a null line at end of input into an empty string,
                            // which then fails the loop test.
                            if (buffer == null) buffer = "";
                            buffer.trim();
                            labelCounter++;
                        }



                        // At this point a two-tab line can only be a sub-label, because plain
                        // two-tab lines were already taken as label frames above.
                        while (theBuffer.ready() && buffer.startsWith("\t\t")) {

                          if (buffer.startsWith("\t\t[")) {
                              currentSubLabel =
                                  currentLabel.addLabel(buffer);
                              if (debug)
                                  System.out.println("Adding " +
                                                      currentSubLabel +
                                                      " to " +
                                                       currentLabel);
                              // Collects the sub-label's frames: non-empty two-tab lines until a
                              // line with other indentation, a new sub-label or the end of input.
                              do {

                                    buffer = theBuffer.readLine();
                                    buffer.trim();
                                    labelCounter++;

                                    if (!buffer.equals("") &&
                                        buffer.startsWith("\t\t") &&
                                        !buffer.startsWith("\t\t[")) {

                                      currentSubLabel.addFrame(buffer);
                                      if (debug)
                                        System.out.println("Adding " +
                                            buffer +
                                            " to " +
                                            currentSubLabel);
                                    }


                                  } while (theBuffer.ready() &&
                                        buffer.startsWith("\t\t") &&
                                        !buffer.startsWith("\t\t["));
                            }
                        }

                    }

                }

                // The line left over when the label loops stop, or a plain line read at the top,
                // becomes a frame of the reference unless it is a new header or empty.
                if (!buffer.startsWith(referenceLabel) && !buffer.equals("")) {

                        referenceFound.addFrame(buffer);
                        if (debug)
                            System.out.println("Adding " + buffer +
                                               " to " +
                                                referenceFound);
                  }

                }

            } while (!buffer.startsWith(referenceLabel) && theBuffer.ready());
        }
        else buffer = theBuffer.readLine();

        }
      } catch (IOException e) {
           // References parsed before the failure stay in the table.
           System.err.println("gasgano: problem with reading results buffer");
      }


    }

    /**
     * Reads a layout without indentation: after a [REFERENCES] line, each line starting with [
     * opens a label, the lines up to the next [ line become its frames, and non-empty lines before
     * any label become frames of the reference. There are no sub-labels. Example: [REFERENCES], x,
     * [A], a1, [B] give Ref 0 with frame x, label A with frame a1, and label B.
     */
    public void init2(BufferedReader theBuffer) {

        int labelCounter = 0;

        String referenceName = "";
        ResultsContainer referenceFound;
        ResultsContainer currentLabel = null;
        ResultsContainer currentSubLabel = null;

        String buffer = "";
        try {

          buffer = theBuffer.readLine();


          while (theBuffer.ready()) {


            if (buffer.startsWith(referenceLabel)) {

                referenceName = "Ref " + String.valueOf(refCounter);
                currentLabel = null;
                currentSubLabel = null;

                referenceFound = addReference(referenceName);

                do {

                    buffer = theBuffer.readLine();
                    labelCounter++;

                if (!buffer.equals("")) {

                if (buffer.startsWith("[")) {

                    // Excluding the header stops label parsing when the next reference starts,
                    // leaving that line for the outer loop.
                    while (buffer.startsWith("[") && !buffer.startsWith(referenceLabel)) {
                        currentLabel = referenceFound.addLabel(buffer);
                        // A label on the last line is added without frames.
                        if (!theBuffer.ready()) break;
                        buffer = theBuffer.readLine();

                        // Every line up to the next [ line belongs to the current label, including
                        // lines that would otherwise be reference frames.
                        while (!buffer.startsWith("[")) {

                            if (!buffer.equals("")) {
                                currentLabel.addFrame(buffer);
                            }

                            if (!theBuffer.ready()) break;
                            buffer = theBuffer.readLine();
                        }
                    }

                }  else {

                    referenceFound.addFrame(buffer);


                        }

                }
            } while (!buffer.startsWith(referenceLabel) && theBuffer.ready());
        }
        else buffer = theBuffer.readLine();

        }
      } catch (IOException e) {
           System.err.println("gasgano: problem with reading results buffer");
      }


    }

    /**
     * Opens the named file, or a built-in default name when the argument is null, as a reader for
     * a constructor or init. The whole program exits with status -1 if the file is missing or
     * unreadable, and null is returned if opening the reader fails.
     */
    public BufferedReader tmpAssessTiraPackInfo(String aFilename) {
        File aNewFile = null;
        BufferedReader aBuffer = null;
        FileReader aFileReader = null;
        String filename = "PACK.66.A-0597D.info";
        filename = "PACK.66.A-0307A.info";

        if (aFilename != null) filename = aFilename;

        aNewFile = new File(filename);
        if (!aNewFile.exists()
            || !aNewFile.canRead()) {
            System.out.println("File non existent or not readable");
            System.exit(-1);
        }
        try {
            aFileReader = new FileReader(filename);
            aBuffer = new BufferedReader(aFileReader);
        } catch (Exception aInitEx) {
            System.err.println(aInitEx);
        }
        return aBuffer;
    }

    /**
     * Prints each reference with its frames, then each of its labels with that label's frames,
     * indented by level; labels nested inside labels are not printed.
     */
    public void displayModel() {
        System.out.println("References: " + getReferenceCount());
        Enumeration enum1 = references.elements();
        while (enum1.hasMoreElements()) {
            ResultsContainer ref = (ResultsContainer) enum1.nextElement();
            System.out.println(ref);
            Enumeration framesEnum = ref.getFramesSet().elements();
            while (framesEnum.hasMoreElements()) {
                ResultsComponent frame = (ResultsComponent) framesEnum.nextElement();
                System.out.println("   " +frame);
            }
            Enumeration enum2 = ref.getLabelsSet().elements();
            while (enum2.hasMoreElements()) {
                ResultsContainer label = (ResultsContainer) enum2.nextElement();
                System.out.println("       " + label);
                Enumeration framesEnum2 = label.getFramesSet().elements();
                while (framesEnum2.hasMoreElements()) {
                    ResultsComponent frame = (ResultsComponent) framesEnum2.nextElement();
                    System.out.println("              " + frame);
                }
            }

        }
    }


    /**
     * Resetting the counter makes reference names start again at Ref 0 on the next parse.
     */
    public void cleanup() {
        refCounter = 0;
        references.clear();
    }

    /**
    * Looks up for the reference 'name'
    */
     public ResultsContainer findReference(String name) {
       return null;

     }


    /**
    * Looks up for the reference 'name'
    */
    public ResultsContainer findReference(SortedHashtable set, String name) {

        // addReference treats a null result as an absent name and creates the reference.
        return (ResultsContainer) set.get(name);
    }




    /**
    * Returns the number of references in the model
    */
    public int getReferenceCount() {
        return references.size();
    }


    /**
    * Returns the ith-reference in the Ref Model.
    */
    public ResultsContainer getReferenceAt(int index) {
        return (ResultsContainer) references.elementAt(index);
    }


    /**
    * Returns the index of the given OB Reference
    */
    public int getIndexOfReference(ResultsContainer ref) {
        return references.indexOf(ref);
    }


    /**
    * Returns the set of References
    * at depth Level 1
    */
    public SortedHashtable getReferenceSet() {
        return references;
    }

    /**
    * Add an OB Reference to the OBDefinitionModel
    * @param refId ID of the reference
    *
    */
    public ResultsContainer addReference(String refId) {

        // Adds to this model's own reference table.
        return addReference(references, refId);
    }

    /**
    * Add an OB Reference to the given reference set
    * @param refId ID of the reference (OB id)
    *
    */
    private ResultsContainer addReference(SortedHashtable refSet, String refId) {

        // An existing id returns the stored container unchanged, so a duplicate neither replaces
        // it nor advances refCounter; a new one is created with type code 'r'.
        ResultsContainer ref = findReference(refSet, refId);

        if (ref == null) {
            ref = new ResultsContainer('r',refId);
            refSet.put(refId, ref);

            refCounter++;
        }
        return ref;
    }

    /**
     * Expects exactly one argument, the path of a results file, and does nothing with any other
     * count. The file is parsed by init through the constructor and printed with displayModel.
     */
    public static void main (String [] args) {
        File toReadFrom = null;
        FileReader theFileDescreptor = null;
        BufferedReader theReader = null;
        if (args.length == 1) {
            System.out.println(args[0]);
            toReadFrom = new File(args[0]);
            if (!toReadFrom.exists()
                || !toReadFrom.canRead()) {
                System.out.println("File non existent or not readable");
                System.exit(-1);
            }
            try {
               theFileDescreptor = new FileReader(args[0]);
               System.out.println("File opened");
               theReader = new BufferedReader(theFileDescreptor);
            } catch (Exception aInitEx) {
               System.err.println(aInitEx);
            }

            ResultsModel testingModel = new ResultsModel(theReader);

            testingModel.displayModel();
        }
    }
}
