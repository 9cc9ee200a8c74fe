/*
 * Holds a note's descriptive metadata and converts it to and from a binary record that begins with
 * a fixed six-byte marker. ToBytes writes the marker and then the fields through NoteStreamUtils
 * in one fixed order, and FromStream reads them back in that same order, so a change to either
 * method must be mirrored in the other. Setters for the visible properties raise a modified flag
 * that ToBytes and ResetModified clear. equals identifies a note by its GUID alone.
 */
package com.melnoto.notecore.bean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class QhNoteMeta extends QhSeriableObject{
	
	/**
	 * Marker written first by ToBytes and checked first by FromStream; a record whose first six
	 * bytes differ is rejected.
	 */
	private static byte[] headflag = {-2,-1,-1,-2,0,0};
	
	
	/**
	 * Returns null when the marker does not match, without reading further. Otherwise the stored
	 * values overwrite the new meta's defaults, including its random GUID. DeleteTime and Status
	 * are not part of the record and keep their defaults.
	 */
	public static QhNoteMeta FromStream(InputStream stream) throws Exception{
		QhNoteMeta meta = new QhNoteMeta();
		byte[] head = new byte[headflag.length];
		stream.read(head, 0, headflag.length);
		if(NoteStreamUtils.matches(head, headflag)){
			meta.Guid = NoteStreamUtils.readString(stream);
			meta.Category = NoteStreamUtils.readString(stream);
			meta.Title = NoteStreamUtils.readString(stream);
			meta.Owner = NoteStreamUtils.readString(stream);
			meta.Version = NoteStreamUtils.readInt(stream);
			meta.PageWidth = NoteStreamUtils.readInt(stream);
			meta.PageHeight = NoteStreamUtils.readInt(stream);
			meta.Color = NoteStreamUtils.readColor(stream);
			meta.Memo = NoteStreamUtils.readString(stream);
			meta.ExtTag1 = NoteStreamUtils.readString(stream);
			meta.ExtTag2 = NoteStreamUtils.readString(stream);
			meta.Pages = NoteStreamUtils.readInt(stream);
			meta.ResourceCount = NoteStreamUtils.readInt(stream);
			meta.duration = NoteStreamUtils.readInt(stream);
			return meta;
		}
		return null;
	}
	
	
	private String FLocalFilePath = "";
	public String getLocalFilePath() {
		return FLocalFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		FLocalFilePath = localFilePath;
	}
	/**
	 * Set by the property setters whenever a value changes; ResetModified and ToBytes are the only
	 * places that clear it.
	 */
	private boolean FIsModified = false;
	
	/**
	 * Changes the version without touching the modified flag.
	 */
	public void IncVer(){
		Version++;
	}
	public void ResetModified(){
		FIsModified = false;
	}
	
	@Override
	public byte[] ToBytes() {
		// Serializing counts as saving, so the flag is cleared before the bytes are produced.
		FIsModified = false;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		NoteStreamUtils.writeBytes(bo, headflag);
		NoteStreamUtils.writeString(bo, Guid);
		NoteStreamUtils.writeString(bo, Category);
		NoteStreamUtils.writeString(bo, Title);
		NoteStreamUtils.writeString(bo, Owner);
		NoteStreamUtils.writeInt(bo, Version);
		NoteStreamUtils.writeInt(bo, PageWidth);
		NoteStreamUtils.writeInt(bo, PageHeight);
		NoteStreamUtils.writeInt(bo, Color);
		NoteStreamUtils.writeString(bo, Memo);
		NoteStreamUtils.writeString(bo, ExtTag1);
		NoteStreamUtils.writeString(bo, ExtTag2);
		NoteStreamUtils.writeInt(bo, Pages);
		NoteStreamUtils.writeInt(bo, ResourceCount);
		NoteStreamUtils.writeInt(bo, duration);
		return bo.toByteArray();
	}
	
	
	/**
	 * After clearing, this meta equals any other meta whose GUID is also empty.
	 */
	public void clearGUID(){
		this.Guid = "";
	}
	
	/**
	 * Two metas with the same GUID are equal even if every other field differs; a null GUID on
	 * this object makes the call throw NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof QhNoteMeta){
			String strG = this.getGUID();
			String oG = ((QhNoteMeta)o).getGUID();
			return strG.equals(oG);
		}
		return false;
	}
	
	public String getCategory() {
		return Category;
	}

	public int getColor() {
		return Color;
	}

	public String getDeleteTime() {
		return DeleteTime;
	}

	public int getDuration() {
		return duration;
	}

	public String getExtTag1() {
		return ExtTag1;
	}

	public String getExtTag2() {
		return ExtTag2;
	}

	public String getGUID() {
		return Guid;
	}

	public boolean getIsModified() {
		return FIsModified;
	}
	public String getMemo() {
		return Memo;
	}


	public String getOwner() {
		return Owner;
	}

	public int getPageHeight() {
		return PageHeight;
	}

	public int getPageWidth() {
		return PageWidth;
	}
	
	public int getPages() {
		return Pages;
	}

	public int getResourceCount() {
		return ResourceCount;
	}

	public int getStatus() {
		return Status;
	}

	public String getTitle() {
		return Title;
	}

	public int getVersion() {
		return Version;
	}

	public void setCategory(String category) {
		if(Category != category){
			FIsModified = true;
		}
		Category = category;
	}

	public void setColor(int color) {
		// Marks modified only when the colour changes; the setters for Pages, ResourceCount,
		// duration, Version and GUID never set the flag.
		if(Color != color){
			FIsModified = true;
		}
		Color = color;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setExtTag1(String extTag1) {
		if(ExtTag1 != extTag1){
			FIsModified = true;
		}
		ExtTag1 = extTag1;
	}

	public void setExtTag2(String extTag2) {
		if(ExtTag2 != extTag2){
			FIsModified = true;
		}
		ExtTag2 = extTag2;
	}

	public void setGUID(String guId) {
		Guid = guId;
	}

	public void setMemo(String memo) {
		if(Memo != memo){
			FIsModified = true;
		}
		Memo = memo;
	}

	public void setOwner(String owner) {
		if(Owner != owner){
			FIsModified = true;
		}
		Owner = owner;
	}
	
	public void setPageHeight(int pageHeight) {
		if(PageHeight != pageHeight){
			FIsModified = true;
		}
		PageHeight = pageHeight;
	}

	public void setPageWidth(int pageWidth) {
		if(PageWidth != pageWidth){
			FIsModified = true;
		}
		PageWidth = pageWidth;
	}

	public void setPages(int pages) {
		Pages = pages;
	}

	public void setResourceCount(int resourceCount) {
		ResourceCount = resourceCount;
	}

	public void setTitle(String title) {
		if(Title != title){
			FIsModified = true;
		}
		Title = title;
	}

	public void setVersion(int version) {
		Version = version;
	}

	/**
	 * A fresh random GUID per instance; FromStream and setGUID replace it.
	 */
	public String Guid = UUID.randomUUID().toString();

	public String Category = "";
	
	public String Title = "";

	public String Owner = "";

	public String Memo = "";

	/**
	 * All bits set, which is the int value -1.
	 */
	public int Color = 0xFFFFFFFF;

	public int Version = 1;

	public String ExtTag1 = "";

	public String ExtTag2 = "";

	/**
	 * Default page size is 1024 by 768 until a setter or FromStream changes it.
	 */
	public int PageWidth = 1024;

	public int PageHeight = 768;

	/**
	 * DeleteTime and Status are kept only in memory; neither ToBytes nor FromStream includes them.
	 */
	public String DeleteTime = "";

	public int Pages =  0;

	public int ResourceCount = 0;

	public int Status = 0;
	
	public int duration = 0;

}
