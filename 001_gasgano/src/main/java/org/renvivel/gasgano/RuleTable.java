package org.renvivel.gasgano;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table of  {@link ClassificationRule}s to be applied to 
 * {@link org.renvivel.fits.Header}s to give them a Data Classification Category.<BR>
 *
 * The current implementation uses a <tt>Vector</tt> to hold the rules, wrapped to implement
 * a <tt>TableModel</tt>, and a <tt>Hashtable</tt> to classify the rules for each instrument.
 *<BR>
 *<font color = #ff0000> Attention </font> : To add a new table columns:
 *<OL>
 *<li> Update <tt>getColumnCount</tt>,<tt>getColumnName</tt> and <tt>getValueAt</tt></li>.
 *<li> Update <tt>setValueAt</tt> [to support editing]
 *<li> Update <tt>moveElementUp</tt> and <tt>moveElementDown</tt> [they explicitly swap
       element indices in two different P]
</OL>
 *
 *  @see ClassificationRule
 */
public class RuleTable extends AbstractTableModel implements Serializable
{
  private Vector      rules       = new Vector();
  private Hashtable   instRuleSet = new Hashtable();
  private static String []columnNames = { "Instrument", "Classification", "Rule" };
  private String      ruleTablePath;

  public RuleTable( String src )
  {
    ruleTablePath = src;
  }
  
  public String getColumnName( int col )
  {
    return columnNames[ col ];
  }

  public String getTablePath() { return ruleTablePath; }
  
  public int getColumnCount() { return 3; }
  
  public int getRowCount() { return rules.size(); }
  
  public Object getValueAt( int row, int col )
  {
    ClassificationRule rule;
    
    rule = (ClassificationRule) rules.elementAt( row );
    
    Object value = null;
    
    if ( col == 0 )
      value = (Object) rule.getInstrument();
    else
    if ( col == 1 )
      value = (Object) rule.getClassification();
    else
      value = (Object) rule.getRule().toString();
    
    return value;
  }

 /**
  * get the width that shall have the column
  */
  public int getColumnWidth( int col )
  {
      int value;
      if ( col == 2 )
          value = 30; 
      else
          value = 10;

      return value;
  }
    
  public boolean isCellEditable( int row, int col )
  {
    return false;
  }

  public Enumeration elements()
  {
    return rules.elements();
  }
  
  /**
   * Return an {@link Enumeration} of all the rule applying to a given instrument.
   */
  public Enumeration elements( String insName )
  {
    Vector instV      = null;
    
    instV = ( Vector ) instRuleSet.get( insName );
    
    Enumeration iter  = null;
    
    if ( instV != null )
      iter          = instV.elements();
    else
      iter          = ( new Vector() ).elements();
    
    return iter;
  }

  /** 
   * Remove an element from this <tt>RuleTable</tt>
   */
  public final synchronized boolean removeElement( Object obj )
  {
    boolean success = false;
    
    success = rules.removeElement( obj );

    /*
     *  -- sync with instRuleSet if needed --
     */
    
    if ( success )
    {
      ClassificationRule rule = (ClassificationRule) obj;
      
      Vector instV      =  ( Vector ) instRuleSet.get( rule.getInstrument() );
      
      if ( instV != null )
        instV.removeElement( obj );
    }

    /*
     *  -- make sure the table is completely updated --
     */
    
    fireTableDataChanged();                   
    
    return success;
  }

  /**
   *  Return the element at position <var> index </var> or <var> null </var> if the position does not exist
   */
  public ClassificationRule elementAt( int index )
  {
    ClassificationRule rule = null;
    
    try {
      rule = (ClassificationRule) rules.elementAt( index );
    } catch ( ArrayIndexOutOfBoundsException e ) {
      System.out.println( e.toString() );
    }
    
    return rule;
  }
  
  /**
   *  Remove the element at position <var> index </var> (if the position exists)
   */
  public final synchronized void removeElementAt( int index )
  {
    try {
      /*
       *  -- remove the element --
       */
      
      ClassificationRule rule = (ClassificationRule) rules.elementAt( index );
      
      rules.removeElementAt( index );
      
      /*
       *  -- sync with instRuleSet if needed --
       */
      
      Vector instV            = ( Vector ) instRuleSet.get( rule.getInstrument() );
      
      if ( instV != null )
        instV.removeElement( (Object) rule );
      
    } catch ( ArrayIndexOutOfBoundsException e ) {
      System.out.println( e.toString() );
    }
    
    fireTableDataChanged();
  }
  
  /** 
   * Add an element to this <tt>RuleTable</tt>
   */
  public final synchronized void addElement( Object obj )
  {
    ClassificationRule rule = (ClassificationRule) obj;
    
    /*
     *  -- first add the rule to the rules vector --
     */    
    rules.addElement( obj );
    
    /*
     *  -- get the Vector associated to that instrument if available --
     */
    Vector instV = null;
    
    instV = ( Vector ) instRuleSet.get( rule.getInstrument() );
    
    /*
     *  -- create a new Vector if there is no instrument specific Vector associated to that instrument --
     */
    
    if ( instV == null )
    {
      instV         = new Vector();
      instRuleSet.put( rule.getInstrument(), instV );
    }
    
    instV.addElement( obj );
    
    /*
     *  -- make sure the table is completely updated --
     */
    
    fireTableDataChanged();
  }
  
  /**
   * Set the element of position <var> index </var> of this <tt>RuleTable</tt> (if the position is valid)
   */
  public final synchronized void setElementAt( Object obj, int index )
  {
    try
    {
        /*
         * instRuleSet is updated to match the new rule
         */
       
      ClassificationRule oldRule = (ClassificationRule) rules.elementAt( index );
      rules.setElementAt( obj, index );
      Vector instV = ( Vector ) instRuleSet.get( oldRule.getInstrument() );
      if ( instV != null )
        instV.removeElement( (Object) oldRule );
      String insName = ( (ClassificationRule) obj ).getInstrument();
      instV = new Vector();
      Enumeration rIt = rules.elements();
      while ( rIt.hasMoreElements() )
      {
        ClassificationRule r = (ClassificationRule) rIt.nextElement();
        if ( insName.equals( r.getInstrument() ) )
          instV.addElement( r );
      }
      instRuleSet.put( insName, instV );
    }
    catch ( ArrayIndexOutOfBoundsException e )
    {
      System.out.println( e.toString() );
    }
    fireTableDataChanged();
  }

  /**
   * Move the given rule down of 1 position
   * @return <var> true </var> if the element was successfully moved, <var> false </var> otherwise
   */
 
  public final boolean moveElementDown( ClassificationRule rule )
  {
    /*
     *  -- first modify the order in the big rule vector --
     */
    
    int index       = rules.indexOf( (Object) rule );

    if ( index == rules.size() - 1 )
      return false;
    
    ClassificationRule ruleAfter = (ClassificationRule) rules.elementAt( index + 1 );
    
    rules.setElementAt( ruleAfter, index );
    rules.setElementAt( rule, index + 1 );
    
    /*
     *  -- then modify the order in the instrument specific vector --
     */
    
    if ( rule.getInstrument().equals( ruleAfter.getInstrument() ) )
    {
      Vector instV      =  ( Vector ) instRuleSet.get( rule.getInstrument() );
      
      if ( instV != null )
      {
        index           =  instV.indexOf( (Object) rule );
      
        ruleAfter           = (ClassificationRule) instV.elementAt( index + 1 );
      
        instV.setElementAt( (Object) rule, index + 1 );
        instV.setElementAt( (Object) ruleAfter, index );
      }
      else
        System.err.println( "Internal error in org.renvivel.gasgano.RuleTable" );
    }
    
    /*
     *  -- refresh the table --
     */
    
    fireTableDataChanged();

    return true;
  }
  
  /**
   * Move the given rule up of 1 position
   * @return <var> true </var> if the element was successfully moved, <var> false </var> otherwise
   */
  public final boolean moveElementUp( ClassificationRule rule )
  {
    /*
     *  -- first modify the order in the big rule vector --
     */
    
    int index       = rules.indexOf( (Object) rule );
    
    if ( index == 0 )
      return false;
    
    ClassificationRule ruleBefore = (ClassificationRule) rules.elementAt( index - 1 );
    
    rules.setElementAt( ruleBefore, index );
    rules.setElementAt( rule, index - 1 );
    
    /*
     *  -- then modify the order in the instrument specific vector --
     */
    
    if ( rule.getInstrument().equals( ruleBefore.getInstrument() ) )
    {
      Vector instV      =  ( Vector ) instRuleSet.get( rule.getInstrument() );
      
      if ( instV != null )
      {
        index           =  instV.indexOf( (Object) rule );
        
        ruleBefore      = (ClassificationRule) instV.elementAt( index - 1 );
        
        instV.setElementAt( (Object) rule, index - 1 );
        instV.setElementAt( (Object) ruleBefore, index );
      }
      else
        System.err.println( "Internal error in org.renvivel.gasgano.RuleTable" );
    }
    
    /*
     *  -- refresh the table --
     */
    
    fireTableDataChanged();

    return true;
  }

  /** 
   * Read a the vector of rules contained in specified file
   * @param src Abolute pathname to the rule table filename
   */
  public static RuleTable readFile( String src )
  {
    RuleTable ruleTab = new RuleTable ( src );
    FileInputStream fileIn = null;
    
    try {
      fileIn = new FileInputStream( src );
      ObjectInputStream input = new ObjectInputStream( fileIn );
      
      Vector ruleV = (Vector) input.readObject();
      
      ruleTab.setup( ruleV );
    } catch ( ClassNotFoundException e )
    {
      /*
       *  -- This should never be called --
       */
      
      if ( Application.suitsDebug( 7 ) )
        System.out.println( "Error reading file: " + src + " " + e.toString() );
      
      ruleTab = null;
    } catch ( java.io.IOException e )
    {
        if (Application.suitsDebug( 7 ))
          System.out.println("Error reading file: "+src+" "+e.toString());
        
          /*
           *  -- return a void RuleTable
           */
        
          ruleTab.setup(new Vector());
    } finally
    {
      if ( fileIn != null )
        try { fileIn.close(); } catch ( IOException e ) { }
    }
    
    return ruleTab;
  }

  /**
   * import a rule table file
   * This is the same as a readFile but is added to this rule table
   */
  public void importFile(String filename)
  {
    FileInputStream fileIn = null;
    try
    {
        fileIn = new FileInputStream(filename);
        ObjectInputStream input = new ObjectInputStream(fileIn);

        Vector ruleV = (Vector) input.readObject();

        Enumeration ruleEnum = ruleV.elements();     
            
        while (ruleEnum.hasMoreElements())
        {              
            addElement(ruleEnum.nextElement());             
        }
    }
    catch (ClassNotFoundException e)
    {
      /*
       *  -- This should never be called --
       */
      
      if (Application.suitsDebug( 7 ))
          System.out.println("Error importing file: "+filename+" "+e.toString());    
    }
    catch (java.io.IOException e)
    {
        if (Application.suitsDebug( 7 ))
            System.out.println("Error importing  file: "+filename+" "+e.toString());
    }
    finally
    {
        if (fileIn != null)
            try { fileIn.close(); } catch (IOException e) { }
    }
  }  

  /** 
   * write the current Object-table on disk at location getTablePath()
   */
  public void writeFile() throws IOException
  {
    ObjectOutputStream output;
      
    output = new ObjectOutputStream( new FileOutputStream( getTablePath() ) );
    try {
      
    output.writeObject( rules );             
      
    } finally {
      output.close();
    }
  }
  
  
  /** 
   * Setup the current rule table with the vector of rules provided by <var> newRules </var>
   */
  private void setup( Vector newRules )
  {
    Enumeration rIt = newRules.elements();
    
    rules     = new Vector();
    instRuleSet       = new Hashtable();
    
    /*
     *  -- add the rules to this rule table --
     */
    
    while ( rIt.hasMoreElements() )
      addElement( rIt.nextElement() );
  }
}
