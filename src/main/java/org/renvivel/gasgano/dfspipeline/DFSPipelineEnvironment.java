package org.renvivel.gasgano.dfspipeline;

import java.io.File;
import java.util.Properties;

/**
 * The Class <code>DFSPipelineEnvironment</code> decides if the
 * application is running in the DFS Pipeline environment. It is so
 * if both the operating system and redblock, rawdata, reduceddata
 * directories are specified by the system properties and available on the
 * file system. Whenever these conditions are met, the system property
 * "pipeline.dfs" is set to "true". Furthermore, a singleton instance of
 * DFSPipelineEnvironment is available to query this environment.
 */
public class DFSPipelineEnvironment {
    /* Singleton instance */
    private static DFSPipelineEnvironment instance;
    
    private boolean pipelineEnvironment;
    
    /**
     * Constructor - PRIVATE to implement the singleton pattern.
     */
    private DFSPipelineEnvironment(){
        this.assessPipeline();
    }

    /**
     * Finds the environment from system properties and the file
     * system. Sets the system property "pipeline.dfs" to "true" if
     * the environment is complete.
     */
    private void assessPipeline(){
        Properties environment = null;
        String redBlockDir = null;
        String reducedDataDir = null;
        String rawDataDir = null;
        // Only decides whether the incomplete-configuration message is printed.
        boolean partlyConfigured = false;
        
        environment = System.getProperties();
        String osName = environment.getProperty("os.name");
        
        redBlockDir = environment.getProperty("pipe.redblock");
        if(redBlockDir != null) {
            System.out.println("pipe.redblock: " + redBlockDir);
            partlyConfigured = true;
        }
        rawDataDir = environment.getProperty("pipe.raw");
        if(rawDataDir != null) {
            System.out.println("pipe.raw: " + rawDataDir);
            partlyConfigured = true;
        }
        reducedDataDir = environment.getProperty("pipe.reduced");
        if(reducedDataDir != null) {
            System.out.println("pipe.reduced: " + reducedDataDir);
            partlyConfigured = true;
        }
        
        //init to default value
        System.getProperties().put("pipeline.dfs","false");
        
        // pipeline.dfs was just set to "false" and stays so unless every check below passes.
        pipelineEnvironment = false;
        // Only HP-UX, Solaris and SunOS qualify; on any other system the three directories are
        // ignored.
        if ((osName.equals("HP-UX") || osName.equals("Solaris") || osName.equals("SunOS")) &&
            redBlockDir != null && rawDataDir != null && reducedDataDir != null ) {
            // Check whether all 3 directories are available on the file system
            if (new File(rawDataDir).isDirectory() && 
                new File(reducedDataDir).isDirectory() && 
                new File(redBlockDir).isDirectory())
            {
                System.getProperties().put("pipeline.dfs","true");
                pipelineEnvironment = true;
                System.out.println("Running in DFS Pipeline Environment.");
            } else {
                System.out.println("A specified pipeline directory does not exist, "+
                                   "cannot run in DFS Pipeline Environment.");
            }
        } else {
            if (partlyConfigured) {
                System.out.println("Incomplete or invalid DFS Pipeline configuration, "+
                                   "cannot run in DFS Pipeline Environment.");
            }
        }
    }

    /**
     * Returns the instance to the DFSPipelineEnvironment singleton.
     *
     * @return The DFSPipelineEnvironment singleton instance.
     */
    public static DFSPipelineEnvironment getInstance() {
        // Created on first call. The check runs once, so later changes to the properties or
        // directories are not seen.
        if (instance == null) {
            instance = new DFSPipelineEnvironment();
        }
        return instance;
    }
    
    /**
     * Checks whether the application runs in the DFS Pipeline environment.
     *
     * @return True if running in the DFS Pipeline environment
     */
    public boolean isPipelineEnvironment() {
        return pipelineEnvironment;
    }
}
