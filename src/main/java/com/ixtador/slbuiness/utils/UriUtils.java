/*
 * Turns a picked Uri into a file path. getPath handles file: and scheme-less uris directly. For a
 * content: uri it first asks queryData for the MediaStore DATA column, then falls back to
 * copyToCache, which streams the content into a new file in the cache directory. Both helpers log
 * failures through LogUtils and report them as null, so callers only need a null check.
 */
package com.ixtador.slbuiness.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     * A file path for the picked uri: the path of a file: uri; for a content: uri the MediaStore
     * DATA column, or, where the provider has none, a copy of the content in the cache directory.
     * Null when no file can be had.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is treated as a plain path, e.g. "/sdcard/a.jpg" gives
        // "/sdcard/a.jpg".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http:, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryData(context, uri);
        return path != null ? path : copyToCache(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // Only the first row is read; a null cursor, an empty result or a missing column falls
            // through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // providers without a DATA column may refuse the projection
            LogUtils.log(e);
        } finally {
            // The cursor is closed on every path, including the early return of the column value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The millisecond timestamp in the name separates successive picks; each call leaves its
        // copy in the cache directory.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KiB chunks until read returns -1 at end of stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.log(e);
            return null;
        } finally {
            // Both streams are closed quietly, so a failing close never replaces the path or null
            // already chosen.
            close(in);
            close(out);
        }
    }

    /**
     * Accepts null for a stream that was never opened.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
