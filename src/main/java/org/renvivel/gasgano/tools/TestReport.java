/*
 * Writes a dummy report through the Report contract. The constructor sets 15 column widths, 1 to
 * 15, and generateReport prints a title and then 250 tab-separated rows. setPrintWriter must be
 * called before generateReport, because printer starts as null.
 */
package org.renvivel.gasgano.tools;

import java.io.PrintWriter;

public class TestReport extends Report{
    
    //Column widths
    public int[] colWidths = null;
    
    //Number of rows, columns
    private int rows =250;
    private int cols = 15;
    
    //PrintWrite instance needed for writing to
    //a file
    PrintWriter printer = null;
    
    public TestReport(){
        super();
        
        //Initialse the column widths with
        //some wild values
        colWidths =  new int[cols];
        for( int i=0;i < cols;i++ ){
            colWidths[i] = i + 1;
        }
    }
    
    public int[] getColumnWidths(){
        return colWidths;
    }
    
    public void setPrintWriter( PrintWriter p ){
        this.printer = p;
    }
    
    public boolean generateReport(){
        printer.println( "\nTest Report\n" );
        for( int i=0;i < rows;i++ ){
            for( int x = 0;x < cols;x++ ){
                int rep = x + 1;
                if( x > 0){
                    printer.print("\t");
                }
                // Column x prints x+1 digits counting down to zero, because the pre-decrement
                // prints rep-1 each time: x=2 starts rep at 3 and prints "210".
                while( rep > 0 ){
                    printer.print( --rep );
                }
            }
            printer.println("");
        }
        return true;
    }
}
