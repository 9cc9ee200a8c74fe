/*
 * Resolves a Uri to a file path: file Uris and Uris without a scheme give their path directly, and
 * every other Uri is answered by a content resolver query for the DATA column, after a media
 * documents Uri has been rewritten into a lookup by id in the images table.
 */
package com.melnoto.fileutils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/***
 * Uri处理类 (a file's content Uri comes from HqSelectImageUtils.GetUriForFileByFileProvider)
 */
public class QhUriUtils
{
    /***
     * 把file://或content://的Uri转成文件路径, 查不到时返回null
     */
    public static String getFilePathFromUri(Context context, Uri uri)
    {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // "image:123": the id of an image in the media store
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            args = new String[]{split[split.length - 1]};
        }
        String[] columns = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, columns, selection, args, null);
        if (cursor == null) return null;
        try {
            // No row gives null; a provider without the DATA column makes getColumnIndexOrThrow
            // throw IllegalArgumentException. The finally block closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(columns[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
