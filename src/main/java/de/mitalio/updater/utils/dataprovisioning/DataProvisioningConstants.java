/*
 * Holds the file and directory names used for data object storage, one-element array forms of
 * several of those names, and a set of file-name patterns. The private constructor throws, so the
 * holder can't be instantiated even through reflection.
 */
package de.mitalio.updater.utils.dataprovisioning;

import java.util.regex.Pattern;

public final class DataProvisioningConstants {    
    
    private DataProvisioningConstants() { throw new AssertionError("no instance"); }
    
    
    public final static String DATAOBJECT_SEPARATE_CONTENT_ARCHIVE_SUFFIX = ".do.separate.zip";   
    public final static String GROUP_CONTENT_ARCHIVE_FILENAME = "do.group.zip";
    public final static String DATAOBJECT_FILENAME = "dataobject.xml";
    
    public final static String DATA_DIRECTORY_NAME = "data";
    public final static String DATAOBJECT_DIRECTORY_NAME = ".do";
    public final static String DATAOBJECT_ARCHIVE_CACHE_DIRECTORY_NAME = ".cache";
    
    /**
     * Only the group archive name is listed; the separate-content suffix is not part of this
     * array.
     */
    public final static String[] CONTENT_ARCHIVE_FILENAME_ARRAY = {GROUP_CONTENT_ARCHIVE_FILENAME};
    public final static String[] DATAOBJECT_FILENAME_ARRAY = {DATAOBJECT_FILENAME};
    
    public final static String[] DATA_DIRECTORY_NAME_ARRAY = {DATA_DIRECTORY_NAME};
    public final static String[] DATAOBJECT_DIRECTORY_NAME_ARRAY = {DATAOBJECT_DIRECTORY_NAME};
    public final static String[] DATAOBJECT_ARCHIVE_CACHE_DIRECTORY_NAME_ARRAY = {DATAOBJECT_ARCHIVE_CACHE_DIRECTORY_NAME};
    
    
    /**
     * Matches a name that starts with '.' or '_', ends in '.bundle' or '.lproj', or equals
     * 'META-INF' or 'WEB-INF'; for example 'Base.lproj' and '.do' match, 'data' does not.
     */
    public final static Pattern[] FILENAMEPATERN_AS_DIRECTORY = new Pattern[] {
        Pattern.compile("^\\..*"), 
        Pattern.compile("^_.*"), 
        Pattern.compile(".*\\.bundle$"), 
        Pattern.compile(".*\\.lproj$"),
        Pattern.compile("^META-INF$"),
        Pattern.compile("^WEB-INF$")
    };  
}
