package com.project.dlcat.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /**
     * File path of a file: or content: Uri. A content Uri without a file path column is copied into
     * the cache dir and that copy's path returned. Falls back to the Uri's path.
     */
    public static String getPath(Context context, Uri uri) {
        // Only content Uris are resolved. file: and any other scheme return getPath() directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                // The DATA column may be absent or empty; the stream is then copied instead.
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                // no such column: copied below
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    // Named by the current time. These copies are not removed here and stay in the
                    // cache dir.
                    File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
                    copy(in, file);
                    return file.getAbsolutePath();
                }
            } catch (Exception e) {
                // When the copy fails too, the result is the Uri's own path.
                e.printStackTrace();
            }
        }
        return uri.getPath();
    }

    /**
     * Saves what url answers in file.
     */
    public static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // getInputStream throws for status 400 and up, so error pages are never saved as the
            // file.
            copy(connection.getInputStream(), file);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes in to file and closes in.
     */
    public static void copy(InputStream in, File file) throws IOException {
        // Creates file or truncates it.
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Closes neither stream; the caller owns both. Reads in 8 KB chunks until end of stream.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
