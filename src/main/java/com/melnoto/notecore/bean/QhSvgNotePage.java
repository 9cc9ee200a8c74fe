/*
 * Holds one note page's shapes, owned resource ids, background colour and image, and playback
 * settings. ToBytes writes the page as a framed record: head flag, guid, background image id,
 * resource ids, play flag, duration, colour, mark, shape count, SVG text and tail flag. FromStream
 * reads the same record back in the same order. Each editing method pushes its inverse onto the
 * inherited undo list unless FIsRunUndo is set, and DoAction replays those records through the
 * same methods. Thumbnails are drawn from the shapes onto a bitmap and cached until the page is
 * modified.
 */
package com.melnoto.notecore.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.melnoto.drawingutils.QhBitmapUtils;
import com.melnoto.notecore.action.QhNoteActionType;
import com.melnoto.notecore.action.QhNoteUserAction;
import com.melnoto.notecore.action.QhSeriableNoteObject;
import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.SvgElement;
import com.melnoto.svg.datatypes.SvgViewBox;
import com.melnoto.svgdraw.shapes.QhPicture;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.template.QhAutoDraw;
import com.melnoto.svgdraw.utils.SvgShapeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 页面
 * 包含了页面唯一id, 背景图, 所有形状, 页面属性等。
 */
public class QhSvgNotePage extends QhSeriableNoteObject {

    /**
     * Fixed size that createThumbnail zooms the cached thumbnail to, whatever the view box size
     * is.
     */
    public final int PageWidth = 400; //页面宽度
    public final int PageHeight = 600; //页面高度
    /**
     * Marks the start of a record; FromStream reads the guid, background and resource block only
     * when the first four bytes match it.
     */
    public static byte[] headflag = new byte[]{-6, -5, 0, 0};
    /**
     * Closes a record; FromStream returns null when the bytes after the SVG text do not match it.
     */
    public static byte[] tailflag = new byte[]{0, 0, -5, -6};
    /**
     * Starts as a random id, but the public no-argument constructor replaces it with an empty
     * string.
     */
    private String guid = UUID.randomUUID().toString();
    private Bitmap FThumbnail = null;
    private String backImageResId;
    /**
     * Passed to SvgDocument when the page is parsed or rebuilt as SVG.
     */
    private int dpi = 480;
    /**
     * Both view box sizes start at 0 and are set by the four-argument constructor or FromStream;
     * getThumbnail divides by them, so they must be set before drawing.
     */
    private float viewBoxWidth = 0;
    private float viewBoxHeight = 0;
    private int backColor = Color.WHITE;
    private boolean FIsMarked = false;
    private boolean FIsModified = false;
    private QhSvgNoteFile FNoteFile = null;
    /**
     * Guids of resources that belong to this page; AddResource keeps it free of duplicates, while
     * FromStream adds ids exactly as read.
     */
    private List<String> resIds = new ArrayList<String>();
    private int duration = 0;
    private boolean playTrace = true; //分页播放时是否播放轨迹动画
    /**
     * Guards only the cached thumbnail in getThumbnail().
     */
    private Object lockobj = new Object();
    /**
     * Single add and remove calls are synchronized on the list; the loops in this class iterate it
     * directly.
     */
    private List<QhShapeBase> shapes = Collections.synchronizedList(new ArrayList<QhShapeBase>());

    /**
     * Leaves FNoteFile null, so the resource lookups that walk the note file need a page built
     * through the other constructors.
     */
    public QhSvgNotePage() {
        this.guid = "";
    }

    private QhSvgNotePage(QhSvgNoteFile noteFile) {
        this.FNoteFile = noteFile;
        this.FIsModified = false;
    }

    public QhSvgNotePage(QhSvgNoteFile noteFile, int dpi, float viewBoxWidth, float viewBoxHeight) {
        this.FNoteFile = noteFile;
        this.dpi = dpi;
        this.viewBoxWidth = viewBoxWidth;
        this.viewBoxHeight = viewBoxHeight;
        this.FIsModified = false;
    }

    /**
     * Reads fields in exactly the order ToBytes writes them; dpi is used both to parse the SVG and
     * as the page's dpi.
     */
    public static QhSvgNotePage FromStream(int dpi, QhSvgNoteFile noteFile, InputStream stream) throws Exception {
        QhSvgNotePage page = new QhSvgNotePage(noteFile);
        // Without the head flag, the guid, background and resource block is skipped, reading
        // continues at the play flag, and the page keeps its random guid.
        byte[] vertify = NoteStreamUtils.readBytes(stream, headflag.length);
        if (NoteStreamUtils.matches(vertify, headflag)) {
            page.guid = NoteStreamUtils.readString(stream);
            // A guid already used in the note file is replaced, so that equals and hashCode keep
            // the two pages apart.
            if (noteFile.GetPageByGuid(page.guid) != null) {
                page.guid = UUID.randomUUID().toString();
            }
            page.backImageResId = NoteStreamUtils.readString(stream);
            int resCount = NoteStreamUtils.readInt(stream);
            for (int i = 0; i < resCount; i++) {
                page.resIds.add(NoteStreamUtils.readString(stream));
            }
        }
        page.playTrace = NoteStreamUtils.readBoolean(stream);
        page.duration = NoteStreamUtils.readInt(stream);
        page.backColor = NoteStreamUtils.readColor(stream);
        page.FIsMarked = NoteStreamUtils.readBoolean(stream);
        // 形状数量，读取后不使用
        NoteStreamUtils.readInt(stream);
        String svg = NoteStreamUtils.readString(stream);

        // The parsed view box supplies the page size that shapes and thumbnails are measured
        // against.
        SvgDocument svgDoc = SvgDocument.loadFromStringData(svg, dpi);
        page.setViewBoxWidth(svgDoc.getViewBox().getWidth());
        page.setViewBoxHeight(svgDoc.getViewBox().getHeight());

        for (SvgElement element : svgDoc.getChildren().getElements()) {
            QhShapeBase shape = null;

            // A nested SVG document becomes a picture bounded by the whole view box.
            if (element instanceof SvgDocument) {
                shape = SvgShapeUtils.getPictureFromSubSvg(dpi, (SvgDocument) element, new RectF(0, 0, svgDoc.getViewBox().getWidth(), svgDoc.getViewBox().getHeight()));
            } else {
                try {
                    shape = SvgShapeUtils.getFromSvgElement(dpi, element);
                    // Pictures get their bitmap from any image resource in the note file, not only
                    // from those listed in resIds.
                    if (shape instanceof QhPicture) {
                        QhPicture pic = (QhPicture) shape;
                        if (pic.getResId().length() > 0) {
                            QhNoteResource res = page.getImageResOfNoteFile(pic.getResId());
                            if (res != null) {
                                pic.setBitMap(res.AsThumbnailBitmap((int) pic.Bound.width(), (int) pic.Bound.height()));
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception is rethrown, so one unreadable element aborts loading the
                    // whole page.
                    e.printStackTrace();
                    Log.e("FromStream", "end");
                    throw e;
                }

            }

            if (shape != null)
                page.shapes.add(shape);
        }

        Log.e("FromStream", "end");

        page.setDpi(dpi);
        page.setViewBoxWidth(svgDoc.getViewBox().getWidth());
        page.setViewBoxHeight(svgDoc.getViewBox().getHeight());

        // Returns null unless the tail flag follows the SVG text, even though the shapes were
        // already built.
        if (NoteStreamUtils.matches(NoteStreamUtils.readBytes(stream, tailflag.length), tailflag))
            return page;
        else return null;
    }

    /**
     * Adds the shape and records RemoveLine as its inverse.
     */
    public void AddLine(QhShapeBase line) {
        this.FIsModified = true;
        this.shapes.add(line);
        if (!this.FIsRunUndo) {
            this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.RemoveLine, line));
        }
    }

    /**
     * The inverse is ClearLines, which DoAction maps to Clear, emptying the page; Clear in turn
     * records RestoreLines with its snapshot.
     */
    public void AddLines(List<QhShapeBase> lines) {
        this.FIsModified = true;
        this.shapes.addAll(lines);
        if (!this.FIsRunUndo) {
            this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.ClearLines, lines));
        }
    }

    /**
     * Pushes onto the redo list, so a redo adds the shape back through DoAction.
     */
    public void AddRedoList(QhShapeBase line) {
        this.FIsModified = true;
        this.FRedoList.push(new QhNoteUserAction(QhNoteActionType.AddLine, line));
    }

    /**
     * Returns false and changes nothing when the id is already listed.
     */
    public boolean AddResource(String resId) {
        if (!this.resIds.contains(resId)) {
            this.FIsModified = true;
            this.resIds.add(resId);
            if (!this.FIsRunUndo) {
                this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.RemoveResource, resId));
            }
            return true;
        } else return false;

    }

    /**
     * Appends the action as given, without marking the page modified.
     */
    public void AddUndoList(QhNoteUserAction action) {
        this.FUndoList.add(action);
    }

    /**
     * Records a shape that was added elsewhere; canUnDo is checked before peek so an empty undo
     * list is never inspected.
     */
    public void AddUndoList(QhShapeBase line) {
        this.FIsModified = true;
        if (!this.FIsRunUndo) {
            //如果指定形状是自由手绘且 此时最顶部也是自由手绘的话，就先删除最顶部的自由手绘
            //为了处理自由手绘时撤销多次笔迹的问题，总之自由手绘的撤销无需一笔一画来
            if (line instanceof QhAutoDraw
                    && this.canUnDo()
                    && this.FUndoList.peek().Data instanceof QhAutoDraw) {
                this.FUndoList.pop();
            }
            this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.RemoveLine, line));
        }
    }

    public void Clear() {
        // Copies the shapes before clearing, so the RestoreLines record keeps the removed shapes
        // after shapes.clear().
        List<QhShapeBase> tmpshapes = new ArrayList<QhShapeBase>();
        tmpshapes.addAll(shapes);
        if (!this.FIsRunUndo) {
            this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.RestoreLines, tmpshapes));
        }
        this.shapes.clear();
        this.FIsModified = true;
    }

    public void Dispose() {
        this.FNoteFile = null;
    }

    @Override
    protected boolean DoAction(QhNoteUserAction action) {
        boolean result = false;
        switch (action.Type) {
            case RemoveLine:
                result = this.RemoveLine((QhShapeBase) action.Data);
                break;
            case AddLine:
                this.AddLine((QhShapeBase) action.Data);
                result = true;
                break;
            case RestoreLines:
                this.AddLines((List<QhShapeBase>) action.Data);
                result = true;
                break;
            case ClearLines:
                this.Clear();
                result = true;
                break;
            case AddResource:
                result = this.AddResource((String) action.Data);
                break;
            case RemoveResource:
                result = this.RemoveResource((String) action.Data);
                break;
            case SetBackColor:
                // The data holds the old and the new colour: undo sets the old, redo the new.
                this.setBackColor(((int[]) action.Data)[this.FIsRunUndo ? 0 : 1]);
                result = true;
                break;
            case SetBackImage:
                this.setBackImage((String) action.Data);
                result = true;
                break;
            case RemoveBackImage:
                this.removeBackImage();
                result = true;
                break;
            default:
                // Action types this page does not handle are passed to the base class.
                result = super.DoAction(action);
        }

        return result;
    }

    /**
     * Outside an undo it records AddLine as the inverse. Returns false when the shape was not on
     * the page.
     */
    public boolean RemoveLine(QhShapeBase line) {
        // Removal matches the shape by its equals; a missing shape leaves the page unmodified and
        // records nothing.
        boolean result = shapes.remove(line);
        if (result) {
            this.FIsModified = true;
            if (!this.FIsRunUndo)
                this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.AddLine, line));
        }
        return result;
    }

    public boolean RemoveResource(String resId) {
        boolean result = this.resIds.remove(resId);
        if (result) {
            this.FIsModified = true;
            if (!this.FIsRunUndo)
                this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.AddResource, resId));
        }
        return result;
    }

    public void ResetModified() {
        this.FIsModified = false;
    }

    @Override
    public byte[] ToBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        NoteStreamUtils.writeBytes(stream, headflag);
        NoteStreamUtils.writeString(stream, guid);
        NoteStreamUtils.writeString(stream, backImageResId);
        NoteStreamUtils.writeInt(stream, resIds.size());
        for (String resid : resIds) {
            NoteStreamUtils.writeString(stream, resid);
        }
        NoteStreamUtils.writeBoolean(stream, playTrace);
        NoteStreamUtils.writeInt(stream, duration);
        NoteStreamUtils.writeInt(stream, backColor);
        NoteStreamUtils.writeBoolean(stream, FIsMarked);
        // The shape count is written, although FromStream reads and discards it.
        NoteStreamUtils.writeInt(stream, shapes.size());
        // Shapes are stored only as the SVG text built by getSvgDocument().
        NoteStreamUtils.writeString(stream, getSvgDocument().toString());
        NoteStreamUtils.writeBytes(stream, tailflag);
        byte[] data = stream.toByteArray();
        this.ResetModified();
        return data;
    }

    /**
     * Sets start time and duration to zero on every shape; the result is always true.
     */
    public boolean clearStartTimeOfAllShapes() {
        for (QhShapeBase shape : shapes) {
            shape.setStartTime(0);
            shape.setDuration(0);
        }
        return true;
    }

    /**
     * Renders at view box size, then zooms the bitmap to PageWidth x PageHeight.
     */
    protected void createThumbnail() {
        Bitmap btemp = this.getThumbnail((int) viewBoxWidth, (int) viewBoxHeight);
        this.FThumbnail = QhBitmapUtils.ZoomImage(btemp, PageWidth, PageHeight);
    }

    /**
     * Only shapes that are being edited also lose their selection mode.
     */
    public void endShapesEditing() {
        for (QhShapeBase shape : shapes) {
            if (shape.isEditing()) {
                shape.setEditing(false);
                shape.setSelecteMode(false);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return this.getGuid().equals(((QhSvgNotePage) o).getGuid());
    }

    public int getBackColor() {
        return this.backColor;
    }

    /**
     * Searches all image resources of the note file for the stored id, without requiring the page
     * to own it.
     */
    public QhNoteResource getBackImageRes() {
        for (QhNoteResource res : this.FNoteFile.GetResources()) {
            if (res.getType() == QhNoteResType.Image && res.getGuid().equals(this.backImageResId)) {
                return res;
            }
        }
        return null;
    }

    /**
     * Returns "" when the stored id does not resolve to an image resource, so it can differ from
     * the raw id that ToBytes writes.
     */
    public String getBackImageResId() {
        QhNoteResource res = this.getBackImageRes();
        return res == null ? "" : res.getGuid();
    }

    public int getDuration() {
        return duration;
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * 获取当前页面所拥有的指定 guid 图片资源
     * 如果再文件中不存在指定图片或指定图片不属于本页，就返回null
     *
     * @param resGuid 图片资源 guid
     * @return 图片资源
     */
    public QhNoteResource getImageRes(String resGuid) {
        // All three conditions must hold: the resource is an image, its guid matches, and resIds
        // lists it.
        for (QhNoteResource res : this.FNoteFile.GetResources()) {
            if (res.getType() == QhNoteResType.Image
                    && res.getGuid().equals(resGuid)
                    && resIds.contains(res.getGuid())) {
                return res;
            }
        }
        return null;
    }

    /**
     * 获取当前 note 中 所有 图片类资源中 包含 指定 guid 的 资源
     *
     * @param resGuid 图片资源 guid
     * @return 图片资源
     */
    public QhNoteResource getImageResOfNoteFile(String resGuid) {
        for (QhNoteResource res : this.FNoteFile.GetResources()) {
            if (res.getType() == QhNoteResType.Image && res.getGuid().equals(resGuid)) {
                return res;
            }
        }
        return null;
    }

    public boolean getIsMarked() {

        return this.FIsMarked;
    }

    public boolean getIsModified() {
        return this.FIsModified;
    }

    public QhShapeBase getLastShape() {
        return shapes.size() == 0 ? null : this.shapes.get(shapes.size() - 1);
    }

    /**
     * Returns the first audio resource in resIds order; ids the note file does not know are
     * skipped.
     */
    public QhNoteResource getNoteAudioRes() {
        for (String resid : resIds) {
            QhNoteResource res = this.FNoteFile.GetResByGuid(resid);
            if (res != null && res.getType() == QhNoteResType.Audio) {
                return res;
            }
        }

        return null;
    }

    public String getNoteAudioResId() {
        for (String resid : resIds) {
            QhNoteResource res = this.FNoteFile.GetResByGuid(resid);
            if (res != null && res.getType() == QhNoteResType.Audio) {
                return resid;
            }
        }
        return "";
    }

    public QhSvgNoteFile getNoteFile() {
        return FNoteFile;
    }

    /**
     * Example: with no audio, trace playback on and 10 shapes, the result is 10 times the default
     * duration plus 800; with trace playback off it is a flat 100.
     */
    public int getPlayDuration() {
        return this.hasAudioRes() ? duration
                : this.playTrace ? shapes.size() * QhShapeBase.getDefaultDuration() + 800
                : 100; //如果不播放轨迹动画，就直接播放界面内容。
    }

    /**
     * Like getPlayDuration but ignores playTrace, always using the shape-count formula when there
     * is no audio.
     */
    public int getPrevDuration() {
        return this.hasAudioRes() ? duration
                : shapes.size() * QhShapeBase.getDefaultDuration() + 800;
    }

    /**
     * Returns the live list; changes made through it skip the modified flag and the undo list.
     */
    public List<String> getResIds() {
        return resIds;
    }

    /**
     * Returns the live synchronized list, with the same bypass of undo and modified tracking.
     */
    public List<QhShapeBase> getShapes() {
        return this.shapes;
    }

    /**
     * Builds a fresh document on each call; a shape that fails to serialize is logged and left out
     * of the result.
     */
    public SvgDocument getSvgDocument() {
        SvgDocument svgDoc = new SvgDocument(dpi);
        SvgViewBox vb = new SvgViewBox(0, 0, viewBoxWidth, viewBoxHeight);
        svgDoc.setViewBox(vb);
        for (QhShapeBase shape : shapes) {
            try {
                shape.toSvg(svgDoc, (int) vb.getWidth(), (int) vb.getHeight());
            } catch (Exception e) {
                Log.e("saveSvg", String.valueOf(e.getMessage()));
            }
        }
        return svgDoc;
    }

    public Bitmap getThumbnail() {
        // While FIsModified is true, each call recycles the cached bitmap and renders a new one,
        // so a caller must not keep drawing a bitmap it got earlier.
        synchronized (lockobj) {
            if (FIsModified && FThumbnail != null) {
                FThumbnail.recycle();
                FThumbnail = null;
            }
            if (FThumbnail == null) {
                createThumbnail();
            }
        }
        return FThumbnail;
    }

    public Bitmap getThumbnail(int width, int height) {
        Log.e("QhSvgNotePage", String.format("getThumbnail->width:%s,height:%s,", width, height));
        // Wide requests are halved, for example 1440x2160 becomes 720x1080.
        if (width > 1080) {
            width /= 2;
            height /= 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(backColor);
        for (QhShapeBase shape : this.shapes) {
            // The scale is set before each Draw; a view box 720 wide drawn 360 wide gives 0.5.
            shape.setScaleForDraw(width / viewBoxWidth, height / viewBoxHeight);
            shape.Draw(c);
        }

        return bitmap;
    }

    public float getViewBoxHeight() {
        return this.viewBoxHeight;
    }

    public float getViewBoxWidth() {
        return this.viewBoxWidth;
    }

    public boolean hasAudioRes() {
        return this.getNoteAudioResId().length() > 0;
    }

    @Override
    public int hashCode() {
        return this.getGuid().hashCode();
    }

    /**
     * Unlike setBackColor, this records no undo action.
     */
    public void initBackColor(int backColor) {
        if (this.backColor != backColor) {
            this.FIsModified = true;
            this.backColor = backColor;
        }
    }

    public boolean isPlayTrace() {
        return playTrace;
    }

    /**
     * Round-trips the shapes through SVG to get new shape objects sorted by time; picture bitmaps
     * come only from images this page owns, found through getImageRes.
     */
    public List<QhShapeBase> loadShapesOrderByTime(int dpi, RectF maxbound) {
        List<QhShapeBase> mShapes = new ArrayList<QhShapeBase>();
        SvgDocument svgDoc = this.getSvgDocument();
        svgDoc.orderElementsByTime();
        for (SvgElement element : svgDoc.getChildren().getElements()) {
            QhShapeBase shape = null;

            if (element instanceof SvgDocument) {
                shape = SvgShapeUtils.getPictureFromSubSvg(dpi, (SvgDocument) element, maxbound);
            } else {
                shape = SvgShapeUtils.getFromSvgElement(dpi, element);
                if (shape instanceof QhPicture) {
                    QhPicture pic = (QhPicture) shape;
                    if (pic.getResId().length() > 0) {
                        QhNoteResource res = this.getImageRes(pic.getResId());
                        if (res != null) {
                            pic.setBitMap(res.AsThumbnailBitmap((int) pic.Bound.width(), (int) pic.Bound.height()));
                        }
                    }
                }
            }

            if (shape != null)
                mShapes.add(shape);
        }
        return mShapes;
    }

    /**
     * Records SetBackImage with the current id, so undo restores the old background.
     */
    public void removeBackImage() {
        if (!this.FIsRunUndo) {
            this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.SetBackImage, backImageResId));
        }
        backImageResId = "";
        this.FIsModified = true;
    }

    /**
     * Pops the top record only when its data equals the given shape.
     */
    public void removeUndoItem(QhShapeBase shape) {
        if (FUndoList.peek().Data.equals(shape))
            FUndoList.pop();
    }

    /**
     * Stores the old and new colour as a pair; an unchanged colour records nothing and leaves the
     * flag alone.
     */
    public void setBackColor(int backColor) {
        if (this.backColor != backColor) {
            if (!this.FIsRunUndo) {
                int[] userdata = new int[]{this.backColor, backColor};
                this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.SetBackColor, userdata));
            }
            this.FIsModified = true;
            this.backColor = backColor;
        }
    }

    /**
     * An empty id records RemoveBackImage; any other id records SetBackImage with the previous id.
     */
    public void setBackImage(String backImgGuid) {
        if (!this.FIsRunUndo) {
            if (TextUtils.isEmpty(backImgGuid)) {
                this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.RemoveBackImage, backImgGuid));
            } else {
                this.FUndoList.push(new QhNoteUserAction(QhNoteActionType.SetBackImage, backImageResId));
            }
        }
        this.FIsModified = true;
        this.backImageResId = backImgGuid;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIsMarked(boolean value) {
        this.FIsMarked = value;
    }

    public void setIsModified(boolean value) {
        this.FIsModified = value;
    }

    /**
     * Only an actual change marks the page modified.
     */
    public void setPlayTrace(boolean playTrace) {
        if (playTrace != this.playTrace) {
            this.playTrace = playTrace;
            this.FIsModified = true;
        }
    }

    public void setViewBoxHeight(float viewBoxHeight) {
        this.viewBoxHeight = viewBoxHeight;
    }

    public void setViewBoxWidth(float viewBoxWidth) {
        this.viewBoxWidth = viewBoxWidth;
    }
}
