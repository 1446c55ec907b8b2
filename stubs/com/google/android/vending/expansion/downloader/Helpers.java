// Stand-in for the expansion downloader's Helpers (not served by any registry): the folder that
// holds the app's expansion files, never null.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {
    public static String getSaveFilePath(Context context) {
        File obb = context.getObbDir();
        if (obb == null)
            obb = new File(context.getFilesDir(), "obb");
        obb.mkdirs();
        return obb.getAbsolutePath();
    }
}
