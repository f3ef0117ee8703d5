/*
 * Returns the part of a URL after its last slash, so "x/y/app.apk" gives "app.apk"; a null URL is
 * logged and yields null.
 */
package com.obvolin;

import android.util.Log;

public class Util {

    public static String getFileNameFromUrl(String url) {
        String fileName = null;
        try {
            int endIndex = url.lastIndexOf("/");
            fileName = url.substring(endIndex + 1);
        } catch (Exception e) {
            Log.w("msg", e);
        }
        return fileName;
    }
}
