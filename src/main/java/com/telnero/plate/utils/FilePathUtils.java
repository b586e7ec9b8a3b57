/*
 * Resolves an Android Uri to a file system path string, or null when none can be found.
 * getPathFromUri sorts the Uri into one of four cases: a document from the media provider, a
 * document from the downloads provider, a plain content Uri, or a file Uri. The content cases read
 * the data column through queryDataColumn, which opens and closes its own cursor on each call. The
 * two authority checks decide which document branch runs.
 */
package com.telnero.plate.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

public abstract class FilePathUtils {

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的uri,则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // 使用':'分割
                String id = docId.split(":")[1];
                // A media document id has the form type:number, so "image:42" yields "42", which
                // is matched against the _id column of the external images table.
                String selection = "_id=?";
                filePath = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        selection, new String[]{id});
            } else if (isDownloadsDocument(uri)) {
                // Newer versions give "raw:" followed by the path, or an id with a prefix such as
                // "msf:", which is no row of public_downloads.
                if (docId.startsWith("raw:")) {
                    // Drops the four-character "raw:" prefix and keeps everything after it as the
                    // path.
                    filePath = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    // Only an all-digit id is used as a row number; any other downloads id leaves
                    // filePath null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = queryDataColumn(context, contentUri, null, null);
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri
            filePath = queryDataColumn(context, uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // 文件 scheme类型
            filePath = uri.getPath();
        }
        // Null is returned for a Uri that matches none of the branches, such as another scheme or
        // another document authority.
        return filePath;
    }

    /**
     * Reads the data column of the first row that the query returns. It returns null when the
     * cursor is null or empty, or when the query or column lookup throws, and it closes the cursor
     * in every case.
     */
    public static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
