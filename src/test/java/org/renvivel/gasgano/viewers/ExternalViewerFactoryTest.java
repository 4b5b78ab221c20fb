package org.renvivel.gasgano.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.MissingResourceException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalViewerFactoryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The type name of the viewer list gives a shell-command viewer. */
    @Test public void shellCommandTypeGivesShellCommandViewer() throws Exception {
        assertTrue(ExternalViewerFactory.getInstance().getExternalViewer("ShellCommand")
                instanceof ShellCommandExternalViewer);
    }

    /** The shell-command viewer passes a path holding a space as one argument. */
    @Test public void shellCommandViewerGetsEachPathWhole() throws Exception {
        File out = new File(tmp.getRoot(), "args.out");
        File script = tmp.newFile("viewer.sh");
        Files.write(script.toPath(), ("#!/bin/sh\necho $# \"$1\" > " + out + "\n").getBytes());
        script.setExecutable(true);
        ExternalViewer viewer = ExternalViewerFactory.getInstance().getExternalViewer("ShellCommand");
        viewer.setCommand(script.getPath());
        Vector files = new Vector();
        files.add("/data/night 1/a.fits");
        viewer.displayFiles(files);
        assertEquals("1 /data/night 1/a.fits\n", new String(Files.readAllBytes(out.toPath())));
    }

    /** An unknown type is not in the viewer list: the bundle lookup fails unchecked. */
    @Test(expected = MissingResourceException.class)
    public void unknownTypeFails() throws Exception {
        ExternalViewerFactory.getInstance().getExternalViewer("NoSuchViewer");
    }
}
