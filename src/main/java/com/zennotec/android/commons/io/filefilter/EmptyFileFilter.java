package com.zennotec.android.commons.io.filefilter;

import java.io.File;
import java.io.Serializable;

/**
 * This filter accepts Files that are of zero length.
 * <p>
 * This filter can filter files or directories.
 * <p>
 * For example, here is how to print out a list of the empty files
 * within the current directory:
 * 
 * <pre>
 * File dir = new File(".");
 * String[] files = dir.list( EmptyFileFilter.EMPTY );
 * for (int i = 0; i < files.length; i++) {
 *     System.out.println(files[i]);
 * }
 * </pre>
 */
public class EmptyFileFilter extends AbstractFileFilter implements Serializable {
    
    private static final long serialVersionUID = 6817529175352581925L;

    public static final IOFileFilter EMPTY =  new EmptyFileFilter();
    
    /**
     * Accepts exactly the files EMPTY rejects.
     */
    public static final IOFileFilter NOT_EMPTY = new NotFileFilter(EMPTY);
    
    protected EmptyFileFilter() {        
    }
    
    @Override
    public boolean accept(File file) {
        boolean result = false;
        // A directory counts as empty when it has no entries or listFiles returns null.
        if (file.isDirectory()) {
            File[] fileArray = file.listFiles();
            if (fileArray == null || fileArray.length == 0) {
                result = true;
            }
        } else {
            // A missing file also has length 0, so it is accepted.
            if (file.length() == 0) {
                result = true;
            }
        }
        return result;
    }
}
