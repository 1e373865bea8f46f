/*
 * Inverts another IOFileFilter. Both accept forms are overridden so each one negates the same form
 * of the wrapped filter, instead of one routing through the other as in AbstractFileFilter.
 */
package com.zennotec.android.commons.io.filefilter;

import java.io.File;
import java.io.Serializable;

/**
 * Accepts what the wrapped filter rejects.
 */
public class NotFileFilter extends AbstractFileFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final IOFileFilter filter;

    public NotFileFilter(IOFileFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(File file) {
        return !filter.accept(file);
    }

    @Override
    public boolean accept(File dir, String name) {
        return !filter.accept(dir, name);
    }
}
