package org.renvivel.gasgano.datamodel.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Panel displaying the content of a text file. Pipeline output is shown
 * as highlighted HTML, other text as plain text.
 */
public class DFSTextFileDisplay extends JPanel {
	
	/**
	 * Each display has its own panes, since a Swing component has only one parent.
	 */
	JEditorPane editorPane = new JEditorPane("text/html", "");
	JScrollPane scrollPane = new JScrollPane();
    
    /**
     * DFSTextFileDisplay.java: main method used for testing.
     * 
     * @param args array of Strings to hold the input strings
     */
    public static void main( String[] args ){
	
	JFrame myApp = new JFrame();
	JPanel myPanel = new JPanel( new BorderLayout() );
	
	StringBuffer strBuffer = new StringBuffer( "lkdfjldskfjgdlkfjgldkfgjldkfjglkdfjgldkfjg\n" );
	// Eight doublings give 256 copies of the line.
	for (int i = 0; i < 8; i++){
	    strBuffer.append( strBuffer.toString() );
	}
	String myString = new String( strBuffer.toString() );
	
	DFSTextFileDisplay fileDisp =
	    new DFSTextFileDisplay( "test display", myString );
	
	myPanel.add( fileDisp, BorderLayout.EAST );
	
	myApp.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			}
	);
	
	myApp.getContentPane().add( myPanel );
	myApp.pack();
	
	myApp.setLocation( 300, 300 );
	myApp.setSize( 600, 600 );
	myApp.setVisible( true );
	
    }
	    
    
    public DFSTextFileDisplay( String title, String data ){
	
	super( new BorderLayout() );
	
	final JTextArea textArea;
    
	final JPanel titlePanel = new JPanel();
    
	setBorder(new EmptyBorder(2, 5, 2, 2));
    
	titlePanel.add(new JLabel(title));
    
	// Horizontal scrolling is disabled, so long lines in the plain text area are not reachable
	// sideways.
	scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	
	add(titlePanel, BorderLayout.NORTH);
	
	
	// setup the html text area
	
	// here we check whether data is pipeline output;
	// the pipeline specific color coding is done in htmlizeData
	if ( (data.indexOf("recipe") != -1) && (data.indexOf("instrument") != -1) ){
		
		editorPane.setText( htmlizeData( data ));
		editorPane.setEditable( false );
		editorPane.setMaximumSize(new Dimension(600,600));
		editorPane.setPreferredSize(new Dimension(400,600));
		editorPane.setMinimumSize(new Dimension(400,600));
		scrollPane.setViewportView(editorPane);
		add(scrollPane, BorderLayout.CENTER);
		editorPane.setCaretPosition(0);
	}
	// plain non pipeline frame, use jtextarea
	else{
		textArea = new JTextArea( data );
		textArea.setEditable(false);
		textArea.setCaretPosition(0);
		scrollPane.setViewportView(textArea);	
		add(scrollPane, BorderLayout.CENTER);
	}
    }
    
    
    // the following methods are used to make up the html data from the pipelines raw text
    private String htmlizeData( String data){
	
	int loc = 0;
	
	StringBuffer sb = new StringBuffer();
	
	sb.insert(0,"<html>\n<head>\n</head>\n<body>\n");

	// Newlines become <br>. Every other character is copied unescaped, so '<' and '&' in the data
	// are read as HTML.
	for (int i = 0; i < data.length(); i++){
	    if (data.charAt(i)=='\n'){sb.append("<br>");}
	    else{sb.append(data.charAt(i));}
	}
	sb.append("\n</body>");
	
	// here we find the recipe and create the style
	loc = sb.toString().indexOf("recipe");
	// The closing tag is inserted first, at loc plus the length of "recipe" (6), so loc stays
	// valid for the opening tag. The same applies with 10 for "instrument".
	if (loc != -1){
	    sb.insert(loc + 6,"</b>");
	    sb.insert(loc,"<b>");
	    loc = sb.toString().indexOf("instrument");
	    if (loc != -1){
		sb.insert(loc + 10,"</b>");
		sb.insert(loc,"<b>");
		
		// we search the strings from the location where we found
		// "instrument" and therefore use the loc variable as such
		
		// the following section starts right at the next <br>,
		// so we skip its four characters
		loc = sb.toString().indexOf("<br>", loc);
		if (loc != -1)
		    sb.insert(loc + 4,"<font color=#FF0000>");
		// 123 and 125 are the character codes of '{' and '}'.
		loc  = sb.toString().indexOf(123, loc);//first char of {
		if (loc != -1){
		    sb.insert(loc,"</font>");
		    // Inserting "</font>" (7 chars) at loc moves '{' to loc+7, so loc+8 opens the blue
		    // font just after the brace.
		    sb.insert(loc + 8,"<font color=#0000FF>");
		    // An unclosed brace leaves its font open to the end of the text.
		    loc = sb.toString().indexOf(125, loc);
		    if (loc != -1){
			sb.insert(loc,"</font>");
			loc  = sb.toString().indexOf(123, loc);// the sof text of sof>{<
		    }
		    if (loc != -1){
			// loc+1 places the orange font after the '{' itself.
			sb.insert(loc + 1,"<font color=#FF8800>");
			loc = sb.toString().indexOf(125, loc);
			if (loc != -1)
			    sb.insert(loc,"</font>");
		    }
		}
	    }
	}
	
	return sb.toString();
    }
}
