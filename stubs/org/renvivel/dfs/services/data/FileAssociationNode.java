// Stand-in for the outside org.renvivel.dfs library (not available): an AssociationNode for one file.
package org.renvivel.dfs.services.data;

import java.io.File;

public class FileAssociationNode implements AssociationNode {
    private final File address;
    private String[] classification, grouping;
    private String instrumentName, category;

    public FileAssociationNode(File address) { this.address = address; }

    public File getAddress() { return address; }

    public String[] getClassification() { return classification; }

    public void setClassification(String[] classification) { this.classification = classification; }

    public void setInstrumentName(String instrumentName) { this.instrumentName = instrumentName; }

    public void setGrouping(String[] grouping) { this.grouping = grouping; }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }
}
