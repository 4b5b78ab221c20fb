package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.renvivel.gasgano.datamodel.FileDescription;
import org.renvivel.gasgano.datamodel.database.DBContainer;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;
import org.renvivel.gasgano.keyword.KeywordSet;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.RADECConverter;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * A component holding the header keywords of a file known from the database.
 * 
 */
public class DBOBComponent implements KeywordSet {

    /**
     * Utility constant.
     */
    private static final double threeMil               = 3600000;

    /**
     * Table of keywords.
     */
    private SortedHashtable               hTable               = null;

    /**
     * Unsorted list of keywords.
     */
    private Vector                 keywordArray         = null;

    /**
     * The program to which the file (component) belongs.
     */
    private SortedHashtable               program        = null;

    /**
     * The observation (OB) to which the file belongs.
     */
    private SortedHashtable               ob             = null;

    /**
     * The telescope the file originated from, as given by the header keyword 'TELESCOP'.
     */
    private String                 telescope            = null;

    /**
     * Observations associated with this component, indexed by association mode.
     */
    private DBContainer[]          obs                  = new DBContainer[3];

    /**
     * The filename associated to this file, taken from the ARCFILE (ARChive FILE) header keyword.
     */
    private String                 fileName             = null;

    /**
     * Keyword filter shared by all components.
     */
    private static Vector                 keywordFilter        = null;

    /**
     * Description of the file.
     */
    private static FileDescription        descFactory          = null;
    
    /**
     * The classification as determined from the rule table
     * @see #classify(RuleTable)
     */
    private String                 classification       = null;
    
    /** Marker to declare the file as a pipeline product
     */
    private boolean                isPipeProduct        = false;
    
    /**
     * Shared by every component. The first three entries are the identifying keywords, and their
     * values are overwritten by each init(), so they hold the values of the component initialised
     * last.
     */
    private static Keyword[] defaultKeywordQuery  = null;
    /**
     * Equals the number of identifying keywords that setDefaultKeywordQuery places first.
     */
    private static final int          numberIdKeys  = 3;
    /**
     * Data displayed in the columns of the product tree.
     */
    private String[] columnDisplayData             = null;
    private Font labelFont                         = null;
    
    /**
     * One label shared by all instances. getTreeCellComponent reconfigures and returns this same
     * object, so it shows whichever component was rendered last.
     */
    private static JLabel rawLabel    = new JLabel(new ImageIcon(DBOBComponent.class.getResource("/org/renvivel/gasgano/gui/icons/rawfits.gif")),JLabel.CENTER);

    public DBOBComponent(){
        hTable = new SortedHashtable();
        keywordArray = new Vector( 0 );
    }

    /**
     * Requires ARCFILE and TELESCOP to have been added already, because getKeyword returns null
     * for an absent name and the getValue calls would then throw.
     */
    public void init() {

    	// Makes sure the query holds at least the three identifying keywords before
    	// fillDefaultKeywords walks it.
    	if (DBOBComponent.defaultKeywordQuery == null) {

            setDefaultKeywordQuery(null);
    	}

    	fileName = getKeyword("ARCFILE").getValue();

        classify();

        //store the classification as a keyword
        addKeyword(new Keyword("CLASSIFICATION",getClassification()));

        // Runs after CLASSIFICATION is added, so a query entry with that name is filled too.
        fillDefaultKeywords();

    	setDescription();
        setTelescope( getKeyword("TELESCOP").getValue() );
    }

    public String toString() {
            return fileName;
    }
    public String getId(){
        return toString();
    }
    public KeywordBlock getHeaderKeywordBlock() {
            return new KeywordBlock( keywordArray, hTable );
    }

    /**
     * Writes into the shared static Keyword objects rather than per-instance copies. A keyword the
     * header lacks gets "".
     */
    private void fillDefaultKeywords() {

		for ( int z = 0; z < defaultKeywordQuery.length; z++ ){

			Keyword tmpKey = getKeyword( defaultKeywordQuery[z].getName() );

			defaultKeywordQuery[z].setValue( (tmpKey==null)? "": tmpKey.getValue() );
		}
    }
    public void setDescription(){
		if ( getDefaultFileDescription() != null ) {
			getDefaultFileDescription().setDescription( this );
		}
    }

    public static void setDefaultFileDescription(FileDescription description) {
            descFactory = description;
    }

    public static FileDescription getDefaultFileDescription() {
            return descFactory;
    }

    public static Keyword[] getDefaultKeywordQuery() {
            return defaultKeywordQuery;
    }

    /**
     * Layout is OBS.PROG.ID, OBS.ID, ARCFILE, then the given keywords. For example, two keywords
     * give length 5, with the given ones at indices 3 and 4. Null gives just the three.
     */
    public static void setDefaultKeywordQuery(Keyword[] keywords) {

            int klen = 0;
            if ( keywords != null ) {
                    klen = keywords.length;
            }
            // the three identifying keywords followed by the given ones
            DBOBComponent.defaultKeywordQuery  = new Keyword[ 3 + klen ];
            DBOBComponent.defaultKeywordQuery[0] = new Keyword("OBS.PROG.ID", null );
            DBOBComponent.defaultKeywordQuery[1] = new Keyword("OBS.ID", null);
            DBOBComponent.defaultKeywordQuery[2] = new Keyword("ARCFILE", null);

            if ( keywords != null ){
                    System.arraycopy( keywords, 0, DBOBComponent.defaultKeywordQuery, 3,
                                    keywords.length);
            }
    }

    /**
     * Appends without checking for duplicates. With no query yet, it delegates so the three
     * identifying keywords still come first. Null keywords leave the query unchanged.
     */
    public static void addToDefaultKeywordQuery(Keyword[] keywords) {

            if ( DBOBComponent.defaultKeywordQuery == null ) {
                    setDefaultKeywordQuery( keywords );
            }
            else {
                    if ( keywords != null ) {
                            final Keyword[] temp = DBOBComponent.defaultKeywordQuery;
                            DBOBComponent.defaultKeywordQuery = new Keyword[temp.length +
                                                                      keywords.length];
                            System.arraycopy( temp, 0, DBOBComponent.defaultKeywordQuery,
                                            0, temp.length );
                            System.arraycopy( keywords, 0, DBOBComponent.defaultKeywordQuery,
                                            temp.length, keywords.length);

                    }
            }
    }

    public String[] getDisplayData(){
        return columnDisplayData;
    }
    public void setDisplayData(String[] cols){
        columnDisplayData = cols;
    }

    public void  setProgram( SortedHashtable prog) {
        program =  prog;
    }

    public void setTelescope( String tel ) {
        telescope = tel;
    }

    /**
     * mode indexes a three-element array, so only 0 to 2 are valid; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setObservation(DBContainer observation, int mode){
        obs[mode] = observation;
    }
    public  DBContainer getObservation(int mode){
        return obs[mode];
    }
    public SortedHashtable getProgram() {
        return program;
    }

    public String getTelescope() {
            // A null or empty TELESCOP value is reported as "Unknown Telescope".
            if ( telescope == null || telescope.equals(new String( "" )) )
                    return "Unknown Telescope";
            return telescope;
    }

     public Vector getVector() {
            return keywordArray;
    }

 
    public void classify(){
        
        classify( DFSDataModel.getDataModel().getRuleTable());
        
        if ( getDefaultFileDescription() != null ) {
        }
    }
    /** Classify the file from the rules contained in the RuleTable.
     *  Rules for the file's instrument are used if INSTRUME is set,
     *  otherwise all rules.
     */
    public void classify( RuleTable ruleTable) {
        // The start time is taken only when debug level 5 is enabled.
        long startTime = 0;
        if ( PropertyDB.getInstance().isDebug(5)){
            startTime=System.currentTimeMillis();
        }
        
        // Reset so that a reclassification with no matching rule falls back to the default instead
        // of keeping the old result.
        classification = null;
        
         if ( ruleTable != null) {
            ClassificationRule rule = null;
            Enumeration e = null;
             
            // try to find a rule for this kind of instrument
            Keyword instrument = getKeyword("INSTRUME");
            if (instrument != null) {
                // When INSTRUME is present, only that instrument's rules are consulted.
                e = ruleTable.elements(instrument.getValue());
            }
            else {
                e = ruleTable.elements();
            }
            // The first matching rule wins, so the table's enumeration order decides priority.
            for (; e.hasMoreElements();) {
                rule = (ClassificationRule) e.nextElement();
                if ( rule != null ) {
                    if ( rule.match(this)){
                        
                        classification = rule.getClassification();
                        break;
                    }
                }
            }
        }
        //If no rule was fired the default
        if ( classification == null){
            classification = "UNCLASSIFIED";
        }
    }

    public String getClassification(){
        return classification;
    }
     /**
     * Set the keyword filter.
     */
    public static void setKeywordFilter(Vector kwv) {
            keywordFilter = kwv;
    }

    /**
     * Get the keyword filter.
     */
    public static Vector getKeywordFilter() {
            return keywordFilter;
    }
    
    public JComponent getTreeCellComponent() {
        JLabel cell = null;
        Color foreGround = null;
        
        cell = rawLabel;
        foreGround = GUIUtils.dataBaseColor;

        cell.setText(toString());
        cell.setForeground(foreGround);
        cell.setFont(getLabelFont());

        return cell;
    }
    /**
     * Getter of the "label" font. This is the font that we use to display
     * the components in the tree. It is read from the COMPONENT_FONT
     * property ("name:size") on the first call.
     */
    public Font getLabelFont() {

        // Cached per instance after the first call. COMPONENT_FONT must be "name:size", e.g.
        // "Dialog:12" gives plain Dialog at 12 points. A value without ':' throws
        // StringIndexOutOfBoundsException, and a non-integer size throws NumberFormatException.
        if (labelFont == null) {
            final String fontString = PropertyDB.getInstance().getProperty("COMPONENT_FONT");
            final String fontName = fontString.substring(0, fontString.indexOf(":", 0));
            final String fontSize = fontString.substring(fontString.indexOf(":", 0) + 1, fontString.length());
            labelFont = new Font(fontName, Font.PLAIN, Integer.parseInt(fontSize));
        }

        return labelFont;
    }

    public JComponent getDisplayComponent(){
        JComponent rc = null;
        String title = null;
        title = toString() + " " + getClassification();
        
        rc = new FitsFileDisplay(title, new FitsTableModel(this));
        return rc;

    }

    public Keyword getKeyword( String name ) {
            Keyword rc = null;
            rc = (Keyword) hTable.get(name);
            
            return rc;
    }

    /**
     * RA and DEC values are divided by 3600000 before conversion and rewritten in the passed
     * Keyword itself. For example, "180000000" becomes 50.0 before RAconvert. A non-numeric value
     * throws NumberFormatException.
     */
    public void addKeyword( Keyword k ) {
    	if ( k != null ) {

            if( k.getName().equals( "RA" )) {
                    final double tmp =
                            Double.valueOf(k.getValue()).doubleValue() / threeMil;
                    k.setValue(RADECConverter.RAconvert( String.valueOf( tmp )));
            }
            if( k.getName().equals( "DEC" )) {
                    final double tmp =
                            Double.valueOf(k.getValue()).doubleValue() / threeMil;
                    k.setValue(RADECConverter.DECconvert( String.valueOf( tmp )));
            }
            // A failed put is only printed, and the keyword is still appended to keywordArray.
            try {
                    hTable.put(k.getName(), k);
            } catch (NullPointerException ex) {
                    System.out.println("error:" + ex.toString());
            }
            // Appended on every call. Adding a name twice leaves both entries in the vector while
            // the table keeps only the latest.
            keywordArray.addElement( k );
    	}
    }

    public void removeKeyword( String k ){
    }

    public void replaceKeyword( Keyword k ) {
    }
    
    /**
     * Removes (frees) the header structures.
     */
    public void freeHeaderMemory() {
        // After this, getKeyword returns null for every name, so init() would fail.
        hTable.clear();
        keywordArray.removeAllElements();
    }

}
