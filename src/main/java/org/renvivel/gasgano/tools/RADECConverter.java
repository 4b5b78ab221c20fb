package org.renvivel.gasgano.tools;

import java.text.DecimalFormat;

/**
This Class converts RA/DEC values given in decimal degrees
into sexagesimal notation, using the formatting functions
from the java.text package.
 */
public class RADECConverter{
    
    //RA variables
    private static double DEG = 0.0, secCon;
    /**
     * These fields are static and shared by both converters, so concurrent calls overwrite each
     * other's intermediate values.
     */
    private static int minCon = 0, hourCon, signCon=1;
    
    //DEC variables
    private static int degCon;
    
    /** Decimal formatter for normal RA/DEC values */
    private static DecimalFormat formD = 
	new DecimalFormat("00.##");
   
    /** Interger format for RA/DEC values that should have the same
     number of digits, even if those digits are zero. */
    private static DecimalFormat formI = 
	new DecimalFormat("00");
    
    
    /**
     * This method converts an RA value in degrees to hours:minutes:seconds
     */
    public static String RAconvert( String d )
    {
	String sign = new String("");
	try
	{
	    DEG = Double.valueOf(d).doubleValue();
	}
	catch( NumberFormatException nfe )
	{
	    // Unparseable input is printed and returned unchanged.
	    System.out.println( nfe );
	    return d;
	}
	// The sign is split off first so the integer casts truncate the magnitude; e.g. 187.5 degrees
	// is 12.5 hours, giving "12:30:00".
	if( DEG < 0.00 )
	{
	    signCon = -1;
	    sign = new String( "-" );
	}
	else
	{
	    signCon = 1;
	    sign = new String("");
	}
	DEG = DEG * signCon;
	hourCon = (int)(DEG / 15.00);
	minCon = Math.abs((int) (((DEG / 15.00) - hourCon) * 60));
	secCon = Math.abs((((DEG/15.00) - hourCon) * 3600) - (minCon * 60));
	if( Math.round(secCon * 100) >= 6000 )
	{
	    secCon = 0.0;
	    minCon++;
	    if( minCon >= 60 )
	    {
		minCon = 0;
		hourCon++;
	    }
	}
	
	try
	{
	    return new String( sign+ formI.format(hourCon) + ":" + 
			       formI.format(minCon) + ":" + 
			       formD.format(secCon) );
	}
	catch( IllegalArgumentException iae )
	{
	    // Fallback output is unpadded and shows the seconds at full double precision.
	    return new String( sign + String.valueOf(hourCon) + ":" + 
			       String.valueOf(minCon) + ":" + 
			       String.valueOf(secCon) );
	}
    }
	
    
    /**
     * This method converts a DEC value in degrees to degrees:minutes:seconds
     */
    public static String DECconvert( String d )
    {
	String sign = null ;
	try
	{
	    DEG = Double.valueOf(d).doubleValue();
	}
	catch( NumberFormatException nfe )
	{
	    System.out.println( nfe );
	    return d;
	}
	if( DEG < 0.00 )
	{
	    signCon = -1;
	    sign = new String("-");
	}
	else
	{
	    signCon = 1;
	    sign = new String("");
	}
	DEG = DEG * signCon;
	// Same split as RA without the division by 15: -30.25 gives "-30:15:00".
	degCon = (int) DEG;
	minCon = Math.abs((int) ((DEG - degCon) * 60));
	secCon = Math.abs((((DEG / 1.00) - degCon) * 3600) - (minCon * 60));
	if( Math.round(secCon * 100) >= 6000 )
	{
	    secCon = 0.0;
	    minCon++;
	    if( minCon >= 60 )
	    {
		minCon = 0;
		degCon++;
	    }
	}

	try
	{
	    return new String( sign + formI.format(degCon) + 
			       ":" + formI.format(minCon) + ":" + 
			       formD.format(secCon) );
	}
	catch( IllegalArgumentException iae )
	{
	    return new String( sign + String.valueOf(degCon) + ":" + 
			       String.valueOf(minCon) + ":" + String.valueOf(secCon) );
	}
    }

}
