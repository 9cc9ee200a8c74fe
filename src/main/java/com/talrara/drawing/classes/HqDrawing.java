/*
 * A drawing record that serves both as server data and as a cached row in the xUtils table
 * hqdrawings. It carries author details, content, tags, time as text, praise, comment and view
 * counts, three flags, and a list of HqFileInfo. categoryForDb tags which cache group a stored row
 * belongs to, separately from the numeric Category. HqDrawingsAdapter reads the first file's
 * thumb, the content, the author name and the praise count.
 */
package com.talrara.drawing.classes;

import com.talrara.drawing.db.HqDrawingDbConst;

import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(
        name = "hqdrawings"
)
public final class HqDrawing extends HqObject {
    /**
     * As the isId column under xUtils' default auto-generation, this key is assigned by the
     * database and is separate from the ID field. There is no setter for it.
     */
    @Column(
            isId = true,
            name = "columid"
    )
    private int columId;
    @Column(
            name = "id"
    )
    public int ID;
    /**
     * This is the cache group string for stored rows. It starts as HqDrawingDbConst's square
     * value, so a row saved without setCategoryForDb lands in that group.
     */
    @Column(
            name = "categoryfordb"
    )
    private String categoryForDb;
    /**
     * This is the drawing's numeric category. It is independent of categoryForDb, and setting one
     * does not change the other.
     */
    @Column(
            name = "category"
    )
    private int Category;
    @Column(
            name = "guid"
    )
    private String Guid;
    @Column(
            name = "authorid"
    )
    private int AuthorId;
    @Column(
            name = "authorname"
    )
    private String AuthorName;
    @Column(
            name = "authoricon"
    )
    private String AuthorIcon;
    @Column(
            name = "content"
    )
    private String Content;
    @Column(
            name = "tags"
    )
    private String Tags;
    @Column(
            name = "time"
    )
    private String Time;
    /**
     * This field is public, so code can change it without going through setPraiseCount. The
     * adapter shows it as text.
     */
    @Column(
            name = "praisecount"
    )
    public int PraiseCount;
    @Column(
            name = "commentcount"
    )
    private int CommentCount;
    @Column(
            name = "viewcount"
    )
    private int ViewCount;
    @Column(
            name = "isfine"
    )
    private boolean IsFine;
    @Column(
            name = "isfavorited"
    )
    private boolean IsFavorited;
    @Column(
            name = "isvoteup"
    )
    private boolean IsVoteUp;
    /**
     * The constructor makes this an empty list, so getFileInfos returns non-null unless
     * setFileInfos(null) is called. An empty list leaves the adapter with no thumbnail URL.
     */
    @Column(
            name = "fileinfos"
    )
    private ArrayList<HqFileInfo> fileInfos;

    public final int getColumId() {
        return this.columId;
    }

    public final String getCategoryForDb() {
        return this.categoryForDb;
    }

    public final void setCategoryForDb(String categoryForDb) {
        this.categoryForDb = categoryForDb;
    }

    public final int getID() {
        return this.ID;
    }

    public final void setID(int id) {
        this.ID = id;
    }

    public final int getCategory() {
        return this.Category;
    }

    public final void setCategory(int category) {
        this.Category = category;
    }

    public final String getGuid() {
        return this.Guid;
    }

    public final void setGuid(String guid) {
        this.Guid = guid;
    }

    public final int getAuthorId() {
        return this.AuthorId;
    }

    public final void setAuthorId(int authorId) {
        this.AuthorId = authorId;
    }

    public final String getAuthorName() {
        return this.AuthorName;
    }

    public final void setAuthorName(String authorName) {
        this.AuthorName = authorName;
    }

    public final String getAuthorIcon() {
        return this.AuthorIcon;
    }

    public final void setAuthorIcon(String authorIcon) {
        this.AuthorIcon = authorIcon;
    }

    public final String getContent() {
        return this.Content;
    }

    public final void setContent(String content) {
        this.Content = content;
    }

    public final String getTags() {
        return this.Tags;
    }

    public final void setTags(String tags) {
        this.Tags = tags;
    }

    public final String getTime() {
        return this.Time;
    }

    public final void setTime(String time) {
        this.Time = time;
    }

    public final int getPraiseCount() {
        return this.PraiseCount;
    }

    public final void setPraiseCount(int praiseCount) {
        this.PraiseCount = praiseCount;
    }

    public final int getCommentCount() {
        return this.CommentCount;
    }

    public final void setCommentCount(int commentCount) {
        this.CommentCount = commentCount;
    }

    public final int getViewCount() {
        return this.ViewCount;
    }

    public final void setViewCount(int viewCount) {
        this.ViewCount = viewCount;
    }

    public final boolean getIsFine() {
        return this.IsFine;
    }

    public final void setIsFine(boolean isFine) {
        this.IsFine = isFine;
    }

    public final boolean getIsFavorited() {
        return this.IsFavorited;
    }

    public final void setIsFavorited(boolean isFavorited) {
        this.IsFavorited = isFavorited;
    }

    public final boolean getIsVoteUp() {
        return this.IsVoteUp;
    }

    public final void setIsVoteUp(boolean isVoteUp) {
        this.IsVoteUp = isVoteUp;
    }

    public final ArrayList<HqFileInfo> getFileInfos() {
        return this.fileInfos;
    }

    public final void setFileInfos(ArrayList<HqFileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public HqDrawing() {
        // This is read from HqDrawingDbConst's companion when each object is built.
        this.categoryForDb = HqDrawingDbConst.Companion.getCACHE_CATEGORY_SQUARE();
        this.Guid = "";
        this.AuthorName = "";
        this.AuthorIcon = "";
        this.Content = "";
        this.Tags = "";
        this.Time = "";
        this.fileInfos = new ArrayList<>();
    }
}
