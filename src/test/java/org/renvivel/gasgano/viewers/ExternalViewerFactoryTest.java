package org.renvivel.gasgano.viewers;

import static org.junit.Assert.assertTrue;

import java.util.MissingResourceException;

import org.junit.Test;

public class ExternalViewerFactoryTest {

    /** The type name of the viewer list gives a shell-command viewer. */
    @Test public void shellCommandTypeGivesShellCommandViewer() throws Exception {
        assertTrue(ExternalViewerFactory.getInstance().getExternalViewer("ShellCommand")
                instanceof ShellCommandExternalViewer);
    }

    /** An unknown type is not in the viewer list: the bundle lookup fails unchecked. */
    @Test(expected = MissingResourceException.class)
    public void unknownTypeFails() throws Exception {
        ExternalViewerFactory.getInstance().getExternalViewer("NoSuchViewer");
    }
}
