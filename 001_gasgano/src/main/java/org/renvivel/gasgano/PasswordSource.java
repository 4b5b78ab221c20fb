package org.renvivel.gasgano;

/*
    Interface for classes which constitute a source for passwords needed to authenticate to the Database.
*/
public interface PasswordSource {
    
    /**
        Obtain the stored password (or the user inserted password)
        from the password source.
        
        @param userName User name.
        @param reqStr String requesting the password.
        @param title Message displayed in password prompting dialog box.
        
        @return a string representing the password, the empty string is nothing is available.
    */
    public String getPassword(String userName, String reqStr, String title);


    /**
        Prompt the user for a string representing the Password.

        @param title Title of dialog box asking for password.
        @param prompt Text to display while asking for password.
        @param userName Database username.

        @return Password entered by user, <CODE>null</CODE> is
                user cancels dialog.
    */
    public String popupPasswordPrompt(String title, String prompt, String userName); 
}
