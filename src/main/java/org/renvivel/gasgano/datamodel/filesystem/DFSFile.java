package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;

import org.renvivel.gasgano.tools.BaseName;

/**
 * A data file of the file system: its address, its read status and the
 * time it was last read. Status: 1 cannot open, 2 read aborted or invalid,
 * 3 read OK, 4 rejected by the filter.
 */
public abstract class DFSFile {

    private int status = 0;
    private long lastModified = 0;

    /** Full path (relative or absolute) of the file as given. */
    public abstract String getAddress();

    public File getPath() {
        return new File(getAddress());
    }

    public String getPathString() {
        return getAddress();
    }

    public String getFileName() {
        return getFileName(getAddress());
    }

    public String getBaseName() {
        return extractBaseName(getAddress());
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int s) {
        status = s;
    }

    public String getStringStatus() {
        return getStringStatus(status);
    }

    public static String getStringStatus(int s) {
        switch (s) {
        case 1: return "cannot open file";
        case 2: return "read aborted or invalid file";
        case 3: return "read OK";
        case 4: return "rejected by filter";
        default: return "unknown status " + s;
        }
    }

    /** Records the file's last-modified time as the one of the data now read. */
    public void dataRefreshed() {
        lastModified = getPath().lastModified();
    }

    /** True if the file changed or vanished since dataRefreshed(). */
    public boolean dataRefreshRequired() {
        File f = getPath();
        return !f.exists() || f.lastModified() != lastModified;
    }

    /** Canonical form of a path, or null if it cannot be made. */
    public static String getCanonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception e) {
            return null;
        }
    }

    /** The file name without its directory. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String extractBaseName(String path) {
        return BaseName.extractBaseName(path);
    }
}
