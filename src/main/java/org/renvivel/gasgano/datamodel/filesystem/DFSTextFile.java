package org.renvivel.gasgano.datamodel.filesystem;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * A text file, read when it is created.
 */
public class DFSTextFile extends DFSFile {

    protected String dataAddress;
    protected String data;

    public DFSTextFile(String address) {
        dataAddress = address;
        readData();
    }

    public String getAddress() {
        return dataAddress;
    }

    /** Records the file's time and reads it again. */
    public int readData() {
        dataRefreshed();
        return readFile();
    }

    /**
     * Reads the lines of the file into data, joined with "\n".
     * @return the status: 3 read, 1 not found, 2 read error
     */
    public int readFile() {
        StringBuffer cache = new StringBuffer();
        setStatus(3);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(dataAddress));
            String line, sep = "";
            while ((line = br.readLine()) != null) {
                cache.append(sep).append(line);
                sep = "\n";
            }
        } catch (FileNotFoundException e) {
            setStatus(1);
        } catch (IOException e) {
            setStatus(2);
        }
        try {
            if (br != null) br.close();
        } catch (IOException e) { }
        data = cache.toString();
        return getStatus();
    }

    public String getData() {
        return data;
    }

    public void freeData() {
        data = null;
    }
}
