// Stand-in for the maker's oteklibrary2 (not served by any registry): file helpers.
package com.selvilia.oteklibrary2;

import android.content.Context;

import java.io.File;

public class FileLib {
    /** The app's external files folder without a trailing "/", or "" when there is none. */
    public static String getExternalDataFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public static boolean isFileExsist(String fullPath) {
        return new File(fullPath).isFile();
    }
}
