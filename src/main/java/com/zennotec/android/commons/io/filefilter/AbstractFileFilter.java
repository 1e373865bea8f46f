package com.zennotec.android.commons.io.filefilter;

import java.io.File;

/**
 * A filter that overrides either accept form; each answers through the other.
 */
public abstract class AbstractFileFilter implements IOFileFilter {

    /**
     * A subclass must override at least one form; otherwise the two call each other until the
     * stack overflows.
     */
    @Override
    public boolean accept(File file) {
        return accept(file.getParentFile(), file.getName());
    }

    @Override
    public boolean accept(File dir, String name) {
        return accept(new File(dir, name));
    }
}
