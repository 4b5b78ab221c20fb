package org.renvivel.gasgano.tools;

/**
 * A password source is an object which, given a message and a label, finds 
 * and/or interactively prompts a user for a password and returns the result. 
 * It is to be used by the Gasgano preferences system, whenever a password is 
 * needed.
 *
 *
 */

public interface PasswordSource {
    
    //
    // getPassword: it is up to each implementing class how to obtain the 
    // password (ask, search a file, etc.) The options are left for each class
    // to decide. 
    //
    public String getPassword(String hostname, 
			      String pw_label, 
			      String pw_message);
    
    //
    // By whatever mechanis, prompt the user for a password and return the 
    // result. This interface must be implemented as a modal dialog object.
    //
    public String popupPasswordPrompt(String hostname, 
				      String pw_label, 
				      String pw_message);
    
}
