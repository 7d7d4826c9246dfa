/*
 * Replaces a direct FileOutputStream construction: it logs the target path, opens the real stream,
 * and returns whatever CreativeInfoManager.a gives back for the package string, path and stream,
 * so callers write through that result.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BoxContentFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("BoxContentFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BoxContentFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");

        try {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, file = " + (file != null ? file.getPath() : "NA"));
        } catch (Throwable e) {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + e.getMessage());
        }

        // A null file only gets past the log line, which prints "NA"; this constructor then throws
        // NullPointerException before anything is reported.
        FileOutputStream fileOutputStream = new FileOutputStream(file);

        FileOutputStream creativeFileOutputStream;
        creativeFileOutputStream = CreativeInfoManager.a("com.box.androidsdk.content", file.getPath(), fileOutputStream);

        return creativeFileOutputStream;
    }
}
