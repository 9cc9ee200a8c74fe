package com.talrara.drawing.db;

import android.database.Cursor;

import com.talrara.drawing.classes.HqFileInfo;

import f.a.a.QhDataHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public final class HqFileInfoColumConverter implements ColumnConverter<ArrayList<HqFileInfo>> {
    @Override
    public Object fieldValue2DbValue(ArrayList<HqFileInfo> fieldValue) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        QhDataHelper.WriteInt(stream, fieldValue.size());
        for (HqFileInfo info : fieldValue)
        {
            QhDataHelper.WriteInt(stream, info.getId());
            QhDataHelper.WriteString(stream, info.getType());
            QhDataHelper.WriteString(stream, info.getThumb());
            QhDataHelper.WriteString(stream, info.getFileUrl());
        }
        return stream.toByteArray();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.BLOB;
    }

    @Override
    public ArrayList<HqFileInfo> getFieldValue(Cursor cursor, int index) throws Exception {
        byte[] blob = cursor.getBlob(index);

        ArrayList<HqFileInfo> ret = new ArrayList<>();
        ByteArrayInputStream stream = new ByteArrayInputStream(blob);
        int cnt = QhDataHelper.ReadInt(stream);
        for (int i = 0; i < cnt; i++)
        {
            HqFileInfo info = new HqFileInfo();
            info.setId(QhDataHelper.ReadInt(stream));
            info.setType(QhDataHelper.ReadString(stream));
            info.setThumb(QhDataHelper.ReadString(stream));
            info.setFileUrl(QhDataHelper.ReadString(stream));
            ret.add(info);
        }
        return ret;
    }
}
