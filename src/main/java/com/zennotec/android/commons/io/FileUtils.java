package com.zennotec.android.commons.io;

import android.os.Environment;

public abstract class FileUtils {

    /** True when the external storage is mounted. */
    public static boolean hasSdcard() {
        // Storage mounted read-only counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
