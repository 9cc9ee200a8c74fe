/*
 * Stores a list of HqFileInfo in a single BLOB column and rebuilds it on read. Writing puts a
 * count first, then each entry's id, type, thumb and fileUrl; reading takes the same fields in the
 * same order. The two sequences must stay in lockstep, because adding or reordering a field
 * changes the byte layout and rows already stored would no longer read back.
 */
package com.talrara.drawing.db;

import android.database.Cursor;

import com.talrara.drawing.classes.HqFileInfo;

import com.melnoto.notecore.bean.NoteStreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public final class HqFileInfoColumConverter implements ColumnConverter<ArrayList<HqFileInfo>> {
    @Override
    public Object fieldValue2DbValue(ArrayList<HqFileInfo> fieldValue) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The leading count tells getFieldValue how many records follow, so an empty list is
        // stored as just a zero count.
        NoteStreamUtils.writeInt(stream, fieldValue.size());
        for (HqFileInfo info : fieldValue)
        {
            NoteStreamUtils.writeInt(stream, info.getId());
            NoteStreamUtils.writeString(stream, info.getType());
            NoteStreamUtils.writeString(stream, info.getThumb());
            NoteStreamUtils.writeString(stream, info.getFileUrl());
        }
        return stream.toByteArray();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.BLOB;
    }

    @Override
    public ArrayList<HqFileInfo> getFieldValue(Cursor cursor, int index) {
        try {
        byte[] blob = cursor.getBlob(index);

        ArrayList<HqFileInfo> ret = new ArrayList<>();
        ByteArrayInputStream stream = new ByteArrayInputStream(blob);
        int cnt = NoteStreamUtils.readInt(stream);
        // A stored count of zero yields an empty list, never null; each record is read in the
        // exact field order used when writing.
        for (int i = 0; i < cnt; i++)
        {
            HqFileInfo info = new HqFileInfo();
            info.setId(NoteStreamUtils.readInt(stream));
            info.setType(NoteStreamUtils.readString(stream));
            info.setThumb(NoteStreamUtils.readString(stream));
            info.setFileUrl(NoteStreamUtils.readString(stream));
            ret.add(info);
        }
        return ret;
        } catch (java.io.IOException e) {
            // a blob this converter did not write
            throw new IllegalStateException(e);
        }
    }
}
