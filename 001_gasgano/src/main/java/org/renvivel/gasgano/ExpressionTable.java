/*
 * Keeps an ordered list of KeywordExpression objects as a one-column, read-only Swing table model,
 * and saves or loads that list as one serialized Vector at a file path fixed at construction. The
 * mutators change the shared Vector and then call fireTableDataChanged so any attached table
 * redraws; an out-of-range index is printed instead of thrown. readFile builds a new table for a
 * path and replaces its list with the deserialized Vector, returning null when reading fails,
 * while writeFile writes the current list back to that same path.
 */
package org.renvivel.gasgano;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/** Table used to hold <code>KeywordExpression</code>s */
public class ExpressionTable 
    extends AbstractTableModel
    implements Serializable
{
    
    /**
     * Backing store for the rows, where row i shows element i; readFile replaces this reference
     * with a new Vector instead of filling the existing one.
     */
    private Vector    expressions = new Vector();
    /**
     * Holds a single column, so getColumnCount returns 1 and getColumnName accepts only index 0.
     */
    private static String   columnNames[] = {"Expression"};

    /**
     * writeFile saves to this same path, so a table goes back to the file it was read from.
     */
    private String    tablePath;

    /** Create an instance to hold items read from path "path" */
    public ExpressionTable( String path )
    {
        tablePath = path;
    }
        
    /** Provides table with names for columns. */
    public String getColumnName(int col)
    {
        return columnNames[col];
    }
    
    /** Get the filepath that initialized this class */
    public String getTablePath()
    {
        return tablePath;
    }

    /** Provides table with number of columns. */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /** Provides table with number of rows */
    public int getRowCount()
    {
        return expressions.size();
    }

    /** Provides table with values to be displayed at cell (row, col). */
    public Object getValueAt(int row, int col)
    {
        KeywordExpression   expr;
        String              ret = null;

        // The column index is ignored because there is one column; a bad row throws here, unlike
        // this class's own elementAt, which prints the error and returns null.
        expr = (KeywordExpression) expressions.elementAt(row);

        // A null element in the Vector shows as a null cell instead of failing.
        if (expr != null)
        {
            ret = expr.toString();
        }

        return ret;
    }

    /** Provides table with preferred width for a column */
    public int getColumnWidth( int col )
    {
        return 30;
    }

    /** Provides table with information about which cells CAN be edited. */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Enumeration elements() {
        // The Enumeration walks the live Vector, not a copy.
        return expressions.elements();
    }

    public final synchronized boolean removeElement(Object obj) {
        boolean b = expressions.removeElement(obj);
        
        // Listeners are notified even when obj was absent and false is returned.
        fireTableDataChanged();
        return b;
    }

    public KeywordExpression elementAt(int index) {
        KeywordExpression expr = null;
        try {
            expr =  (KeywordExpression) expressions.elementAt(index);
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            // An index outside 0..size-1 is printed and null is returned, so callers must check
            // for null.
            System.out.println( e.toString() );
        }
        return expr;
    }

    public final synchronized void removeElementAt(int index) {
        try
        {
            expressions.removeElementAt(index);
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            System.out.println( e.toString() );
        }
        // The change event fires even when the removal failed.
        fireTableDataChanged();
    }

    public final synchronized void addElement( Object obj )    
    {
        expressions.addElement(obj);
        fireTableDataChanged();
    }

    public final synchronized void setElementAt(Object obj, int index) {
        try
        {
            // Replaces an existing slot only; an index equal to size fails instead of appending.
            expressions.setElementAt( obj, index );
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            System.out.println( e.toString() );
        }
        fireTableDataChanged();
    }

    /** Read a file containing the serialized expressions of an ExpressionTable */
    public static ExpressionTable readFile( String path )
    {
        ExpressionTable obj = new ExpressionTable( path );
        try
        {
            // The file is opened before the inner try, so a missing file goes straight to the
            // IOException handler with nothing to close.
            FileInputStream fis = new FileInputStream( path );
            try
            {
            ObjectInputStream os = new ObjectInputStream( fis )
            {
                // Every class descriptor in the stream, including the classes of nested elements,
                // passes this filter before loading. A rejected name raises InvalidClassException,
                // which is an IOException, so readFile returns null.
                protected Class resolveClass( ObjectStreamClass desc )
                    throws IOException, ClassNotFoundException
                {
                    if ( !isExpressionClass( desc.getName() ) )
                    {
                        throw new InvalidClassException( desc.getName(),
                            "Unexpected class in expression file" );
                    }
                    return super.resolveClass( desc );
                }
            };
            // The Vector is taken as read; only the class filter above limits what it contains.
            obj.expressions = (Vector) os.readObject();
            }
            finally
            {
                fis.close();
            }
            
        }
        catch( ClassNotFoundException e )
        {
            if ( Application.suitsDebug( 7 ) ) 
            {
                System.out.println( "Error reading file: " + path 
                                    + " " + e.toString() );
            }
            // Callers learn of the failure through null; the diagnostic is printed only when
            // Application.suitsDebug(7) is true.
            obj = null;

        }
        catch( IOException e )
        {
            if ( Application.suitsDebug( 7 ) ) 
            {
                System.out.println( "Error reading file: " + path + " " 
                                    + e.toString() );
            }
            // Same handling as above: null return, with output only at that debug level.
            obj = null;
        }
        
        return obj;
    }

    /** Tell whether a class may appear in a file of stored expressions */
    private static boolean isExpressionClass( String name )
    {
        String n = name;
        // Array class names use JVM descriptors, such as "[Ljava.lang.String;" for String[] or
        // "[[I" for int[][].
        boolean isArray = n.startsWith( "[" );
        while ( n.startsWith( "[" ) )
        {
            n = n.substring( 1 );
        }
        if ( isArray )
        {
            // An object array such as "[Ljava.util.Vector;" is stripped to "java.util.Vector" and
            // then checked like a plain class name.
            if ( n.startsWith( "L" ) && n.endsWith( ";" ) )
            {
                n = n.substring( 1, n.length() - 1 );
            }
            else
            {
                // A primitive array leaves a single type letter; for example "[[I" becomes "I" and
                // is accepted, and any other form is rejected.
                return n.length() == 1;
            }
        }
        // Plain names pass by package prefix alone, so "java.util.Vector" is accepted and
        // "java.io.File" is refused.
        return n.startsWith( "java.lang." )
            || n.startsWith( "java.util." )
            || n.startsWith( "org.renvivel.gasgano." );
    }

    /** Write the content of this class to a file */
    public void writeFile()
         throws IOException
    {
        // FileOutputStream creates or truncates the file at once, so a failure during writing can
        // leave it empty or partial.
        FileOutputStream fos = new FileOutputStream( getTablePath() );
        try
        {
            ObjectOutputStream os =
                new ObjectOutputStream( fos );
            os.writeObject( expressions );
            // Closing the object stream flushes its buffer and also closes fos. The later
            // fos.close() then has no effect, but it still releases the file if the constructor or
            // writeObject throws.
            os.close();
        }
        finally
        {
            fos.close();
        }
    }

}
