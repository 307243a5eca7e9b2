/*
 * Reads a debug marker file from the app's private files directory once, when constructed, and
 * exposes one flag from it. The file's existence alone turns on internal logging and, on KitKat
 * and later, WebView contents debugging. If its text contains "staging", shouldUseStaging returns
 * true.
 */
package com.peltabex.mediation.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.peltabex.mediation.log.FuseLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DebugSettings {

    private final static String TAG = "DebugSettings";
    private final boolean mDirectToStaging;

    public DebugSettings(Context context) {
        boolean directToStaging = false;

        try {
            // in the app's own files, which no other app can write
            final File file = new File(context.getFilesDir(), "awwyiss");

            if (file.exists()) {
                FuseLog.enableInternalLogging();
                FuseLog.e(TAG, "Internal Logging Enabled");

                // Enable chrome debugging on webviews on Android 4.4+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            // When the file is absent, this open throws and the catch below absorbs it, so the
            // flag stays false. Any read failure has the same effect.
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));

            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            reader.close();
            fileInputStream.close();

            // The match can fall anywhere in the whole text, so a line such as "use-staging" also
            // counts.
            directToStaging = stringBuilder.toString().contains("staging");
            if (directToStaging) {
                FuseLog.e(TAG, "Directing requests to staging");
            }
        } catch (Exception ex) {
            // Nothing, Default is already set
        }

        mDirectToStaging = directToStaging;
    }

    public boolean shouldUseStaging() {
        return mDirectToStaging;
    }
}
