/*
 * Reads the channel id kept as the installed APK's zip comment.
 */
package com.almevo.dyanalyzetool.utils;

import android.content.Context;

import java.util.zip.ZipFile;

public class CommonUtils {

    // 读取APK注释中的渠道号，没有时为""
    public static String readSubBundleFromAPK(Context context) {
        // A failure to open the APK, such as a missing sourceDir file, also gives an empty string
        // instead of an error.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment;
        } catch (Exception e) {
            return "";
        }
    }
}
