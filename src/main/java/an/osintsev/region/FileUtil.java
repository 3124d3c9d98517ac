/*
 * One static helper turns a picked document's Uri into a File object in the cache directory,
 * taking the name from the document's metadata. The file itself is not created here, only its path
 * is chosen and any old file of that name is cleared.
 */
package an.osintsev.region;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;

/**
 * Gives a local working file for a document picked with the system picker. The callers write the
 * workbook into it and then copy its bytes to the document's Uri.
 */
public class FileUtil {
    /**
     * A file in the app's cache folder named after the document: its display name for a content
     * Uri, else the last path segment. An old file of that name is removed first.
     */
    public static File from(Context context, Uri uri) throws IOException {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            // Queries with no projection. The cursor is closed in finally even if reading the
            // column throws.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex gives -1 when the provider lacks DISPLAY_NAME; that case,
                    // like an empty cursor, falls back to the path segment.
                    if (cursor.moveToFirst() && index >= 0) {
                        name = cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.equals("")) {
            throw new IOException("No file name in " + uri);
        }
        File file = new File(context.getCacheDir(), name);
        // After this the caller starts with no file of that name. If deleting fails, the method
        // throws rather than return a file that still exists.
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot replace " + file);
        }
        return file;
    }
}
