/*
 * Holds one binary attachment of a note with its type and GUID, and frames it as a record: a
 * four-byte head marker, the type code, the GUID string, a data length, the data, and a four-byte
 * tail marker. ToBytes writes that record, and both FromStream overloads parse it, returning null
 * when a marker, the length or the data is invalid. For image data, AsBitmap and AsThumbnailBitmap
 * decode FResData with power-of-two downsampling chosen by calculateInSampleSize. AsBitmap caches
 * its result in one field, which recycleCacheBgBitmap releases.
 */
package com.melnoto.notecore.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.zip.ZipInputStream;

public class QhNoteResource {
	
	/**
	 * The head and tail markers are mirror images; a record is accepted only if both appear where
	 * expected.
	 */
	private static byte[] headflag = {-12,-11,0,0};
	private static byte[] tailflag = {0,0,-11,-12};
	
	
	/**
	 * Returns null for a wrong head marker, a negative length, a stream that ends before the
	 * declared data length, or a wrong tail marker. An unknown type code becomes Image through
	 * QhNoteResType.valueOf.
	 */
	public static QhNoteResource FromStream(InputStream stream) throws Exception{
		byte[] head = new byte[headflag.length];
		head = NoteStreamUtils.readBytes(stream, head.length);
		if(NoteStreamUtils.matches(head, headflag)){
			int typeInt = NoteStreamUtils.readInt(stream);
			QhNoteResType type = QhNoteResType.valueOf(typeInt);
			QhNoteResource r = new QhNoteResource(type);
			r.FGuid = NoteStreamUtils.readString(stream);
			byte[] tmparr = readData(stream, NoteStreamUtils.readInt(stream));
			if(tmparr == null){
				return null;
			}
			r.FResData = tmparr;
			byte[] tail = new byte[tailflag.length];
			tail = NoteStreamUtils.readBytes(stream, tailflag.length);
			if(NoteStreamUtils.matches(tail, tailflag)){
				return r;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Same format as the InputStream overload.
	 */
	public static QhNoteResource FromStream(ZipInputStream stream) throws Exception{
		// Java picks this overload when the caller's static type is ZipInputStream; the parsing
		// steps are identical to the InputStream version.
		byte[] head = new byte[headflag.length];
		head = NoteStreamUtils.readBytes(stream, head.length);
		if(NoteStreamUtils.matches(head, headflag)){
			int typeInt = NoteStreamUtils.readInt(stream);
			QhNoteResType type = QhNoteResType.valueOf(typeInt);
			QhNoteResource r = new QhNoteResource(type);
			r.FGuid = NoteStreamUtils.readString(stream);
			byte[] tmparr = readData(stream, NoteStreamUtils.readInt(stream));
			if(tmparr == null){
				return null;
			}
			r.FResData = tmparr;
			byte[] tail = new byte[tailflag.length];
			tail = NoteStreamUtils.readBytes(stream, tailflag.length);
			if(NoteStreamUtils.matches(tail, tailflag)){
				return r;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Reads exactly length bytes in chunks of at most 8192. For example, a length of 20000 takes
	 * reads of up to 8192, 8192 and 3616 bytes. Returns null for a negative length or if the
	 * stream ends early, and an empty array for zero.
	 */
	private static byte[] readData(InputStream stream, int length) throws IOException {
		if(length < 0){
			return null;
		}
		// The initial capacity is capped, so a large declared length does not reserve that much
		// memory before any data arrives.
		ByteArrayOutputStream bo = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while(remaining > 0){
			int n = stream.read(buffer, 0, Math.min(buffer.length, remaining));
			if(n == -1){
				return null;
			}
			bo.write(buffer, 0, n);
			remaining -= n;
		}
		return bo.toByteArray();
	}
	
	public byte[] FResData = null;
	
	private QhNoteResType FType = QhNoteResType.Other;

	private String FGuid = "";

	/**
	 * Every new resource gets a random GUID; FromStream overwrites it with the stored one.
	 */
	public QhNoteResource(QhNoteResType type){
		
		this.FType = type;
		this.FGuid = UUID.randomUUID().toString();
	}
	
	/**
	 * Doubles the sample size until the halved dimensions fit both limits. For example, 4000x3000
	 * with limits 1000x750 goes to 2000x1500, then 1000x750, and returns 4.
	 */
	private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while(width>reqWidth||height>reqHeight){
        	inSampleSize*=2;
        	width/=2;
        	height/=2;
        }
        return inSampleSize;
	}
	
	/**
	 * Shared cache for both AsBitmap overloads, released by recycleCacheBgBitmap.
	 */
	Bitmap bitmap = null;
	
	/**
	 * Replaces FResData with the whole file contents only after the read loop finishes; a missing
	 * file or an IOException leaves the previous data in place.
	 */
	public void AddData(File file){
		if(file.exists()) {
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				InputStream input = new FileInputStream(file);
				byte[] buffer = new byte[512];
				int length = 0;
				while ((length = input.read(buffer)) != -1) {
					bo.write(buffer, 0, length);
				}
				FResData = bo.toByteArray();
				bo.close();
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Bitmap AsBitmap(){
		// Decodes at full size only when nothing is cached, so a smaller bitmap cached earlier by
		// AsBitmap(int) is returned as is.
		if(bitmap == null){
			ByteArrayInputStream buffer = new ByteArrayInputStream(FResData);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
		    options.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(buffer, null, options);
		}
		return bitmap;
	}
	public Bitmap AsBitmap(int w) {
		// 如果是空 或者当前的宽和需要的 w 不一致就解码
		if(bitmap == null || bitmap.getWidth() != w){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream inputStream = new ByteArrayInputStream(FResData);
			BitmapFactory.decodeStream(inputStream, null, options);
			// The first pass with inJustDecodeBounds only fills outWidth and outHeight. The target
			// height keeps the aspect ratio, so a 2000x1000 image with w 500 gives 250.
			options.inSampleSize = calculateInSampleSize(options, w, options.outHeight*w/options.outWidth);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
		    options.inInputShareable = true;
		    try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bounds pass consumed the first stream, so the real decode needs a new stream
			// over the same bytes.
			inputStream = new ByteArrayInputStream(FResData);
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		}	
		return bitmap;
	}
	
	
	/**
	 * Clearing the field makes the next AsBitmap call decode again; System.gc only requests a
	 * collection.
	 */
	public void recycleCacheBgBitmap() {
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}
	
	public String getGuid() {
		return FGuid;
	}

	public QhNoteResType getType() {
		return FType;
	}

	
	/**
	 * Unlike AsBitmap, the thumbnail methods never cache, so each call decodes anew and the caller
	 * owns the returned bitmap.
	 */
	public Bitmap AsThumbnailBitmap(int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream inputStream = null;
		inputStream = new ByteArrayInputStream(FResData);
		BitmapFactory.decodeStream(inputStream, null, options);
		options.inSampleSize = calculateInSampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStream = new ByteArrayInputStream(FResData);
		return BitmapFactory.decodeStream(inputStream, null, options);
	}
	
	public Bitmap AsThumbnailBitmap(int w) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream inputStream = null;
		inputStream = new ByteArrayInputStream(FResData);
		BitmapFactory.decodeStream(inputStream, null, options);
		// Uses the same aspect-preserving target height as AsBitmap(int).
		options.inSampleSize = calculateInSampleSize(options, w, options.outHeight*w/options.outWidth);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStream = new ByteArrayInputStream(FResData);
		return BitmapFactory.decodeStream(inputStream, null, options);
	}
	

	public byte[] ToBytes() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		NoteStreamUtils.writeBytes(bo,headflag);
		NoteStreamUtils.writeInt(bo,FType.value());
		NoteStreamUtils.writeString(bo,FGuid);
		// A null payload is written with length 0.
		if(FResData != null){
			NoteStreamUtils.writeInt(bo,FResData.length);
		}else{
			NoteStreamUtils.writeInt(bo,0);
		}
		NoteStreamUtils.writeBytes(bo,FResData);
		NoteStreamUtils.writeBytes(bo,tailflag);
		return bo.toByteArray();
	}

	@Override
	public String toString() {
		// Renders as the type name and the GUID, for example Audio followed by @ and the GUID.
		return String.format("%s@%s", FType, FGuid);
	}
}
