/*
 * Contract for filters holding a mutable list of child IOFileFilter objects, managed through add,
 * remove, get and set.
 */
package com.zennotec.android.commons.io.filefilter;

import java.util.List;

public interface ConditionalFileFilter {
    
    public void addFileFilter(IOFileFilter fileFilter);
    
    public List<IOFileFilter> getFileFilters();
    
    public boolean removeFileFilter(IOFileFilter fileFilter);
    
    public void setFileFilters(List<IOFileFilter> fileFilters);
}
