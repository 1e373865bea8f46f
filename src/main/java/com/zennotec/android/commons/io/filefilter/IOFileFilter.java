/*
 * Joins FileFilter and FilenameFilter so one object serves both JDK listing calls.
 */
package com.zennotec.android.commons.io.filefilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public interface IOFileFilter extends FileFilter, FilenameFilter {
    
    boolean accept(File file);

    boolean accept(File dir, String name);
}
