/*
 * Accepts a File only when it is an existing directory; DIRECTORY and INSTANCE are one shared
 * object, and the protected constructor steers callers toward it.
 */
package com.zennotec.android.commons.io.filefilter;

import java.io.File;
import java.io.Serializable;

public class DirectoryFileFilter extends AbstractFileFilter implements Serializable {
    
    private static final long serialVersionUID = 4230426611305255427L;

    public static final IOFileFilter DIRECTORY = new DirectoryFileFilter();

    public static final IOFileFilter INSTANCE = DIRECTORY;

    protected DirectoryFileFilter() {        
    }
    
    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
