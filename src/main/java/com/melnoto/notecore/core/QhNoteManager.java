/*
 * Manages handwritten note files on disk and keeps an in-memory cache of loaded notes, keyed by
 * the GUID in each note's meta. Loading always reads from the file path. It uses the screen
 * density from the context held by the single shared instance, and a load failure becomes null
 * rather than an exception. Create, rename, thumbnail and delete all work through the file path.
 * The cache changes only through the Add and Remove calls, and DeleteNoteFile clears the matching
 * cache entry before deleting files. AsyncGetNoteFile runs the same load on a new thread and
 * reports through ILoadNoteEvent.
 */
package com.melnoto.notecore.core;

import android.content.Context;
import android.util.Log;

import com.melnoto.notecore.bean.QhNoteMeta;
import com.melnoto.notecore.bean.QhSvgNoteFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QhNoteManager {

	private static QhNoteManager instance;
	private Context FContext;
	
	// 缓存的笔记信息
	private Map<String, QhSvgNoteFile> FMapNote;
	
	private QhNoteManager(Context context) {
		FMapNote = new HashMap<String, QhSvgNoteFile>();
		FContext = context;
	}
	
	/**
	 * The context passed on the first call is kept for the life of the instance; later arguments
	 * are ignored.
	 */
	public static QhNoteManager getInstance(Context context) {
		if (instance == null) {
			instance = new QhNoteManager(context);
		}
		return instance;
	}
	
	// 移除指定guid在缓存中的笔迹
	public void RemoveCacheNoteFile(String guid) {
		if (FMapNote.containsKey(guid)) {
			FMapNote.remove(guid);
		}
	}
	
	// 移除指定路径在缓存中的笔迹
	public void RemoveCacheNoteFileByPath(String path) {
		// Linear search over cached notes; only the first note whose path matches is removed.
		// Breaking right after the removal matters, because going on iterating a HashMap's values
		// after removing from the map throws ConcurrentModificationException.
		for(QhSvgNoteFile item : FMapNote.values()) {
			if (item.GetFilePath().equals(path)) {
				FMapNote.remove(item.GetMeta().getGUID());
				break;
			}
		}
	}
	
	public void AddCacheNoteFile(QhSvgNoteFile noteFile) {
		if (noteFile != null) {
			// A note with the same GUID replaces the cached one.
			FMapNote.put(noteFile.GetMeta().getGUID(), noteFile);
		}
	}
	
	public QhSvgNoteFile CreateNoteFile(String filepath, String title) {
		QhNoteMeta meta = new QhNoteMeta();
		meta.setTitle(title);
		QhSvgNoteFile newNoteFile = new QhSvgNoteFile(meta);
		newNoteFile.SetFilePath(filepath);
		newNoteFile.Save();
		return newNoteFile;
	}
	
	public boolean Rename(String filepath, String newName) {
		boolean result = false;
		// Reads the note fresh from the file, not from the cache; returns false when that load
		// yields null.
		QhSvgNoteFile svgNoteFile = GetNoteFile(filepath);
		if (svgNoteFile != null) {
			svgNoteFile.GetMeta().setTitle(newName);
			svgNoteFile.Save(false);
			result = true;
		}
		return result;
		
	}
	
	public boolean DeleteNoteFile(String filepath) {
		RemoveCacheNoteFileByPath(filepath);
		File browserBookFile = new File(filepath);
		// Returns true when the file does not exist; only an exception yields false. The thumbnail
		// at path + ".jpg" is looked for only when the note file itself existed.
		if (browserBookFile.exists()) {
			try {
				browserBookFile.delete();
				browserBookFile = new File(filepath+".jpg");
		        if(browserBookFile.exists()) {
		        	browserBookFile.delete();
		        }
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	// 通过guid获取笔迹信息
	public QhSvgNoteFile GetCacheNoteFile(String guid) {
		return FMapNote.get(guid);
	}
	
	// 通过路径从文件加载笔迹信息
	public QhSvgNoteFile GetNoteFile(String path) {
		QhSvgNoteFile result = null;
		try {
			// The density in dots per inch is passed to the loader; any exception here is logged
			// and turns into null.
			int dpi = FContext.getResources().getDisplayMetrics().densityDpi;
			result = QhSvgNoteFile.FromFile(dpi, path);
			if (result != null) {
				result.SetFilePath(path);
			}
		} catch (Exception e) {
			Log.e("LoadNoteFile", String.valueOf(e.getMessage()));
			result = null;
		}
		return result;
	}
	
	public File GetThumbFile(String path) {
		File thumbFile =  new File(path + ".jpg");
        // When no thumbnail file exists, the note is loaded and saved. The File for path + ".jpg"
        // is returned either way, so the caller should check exists().
        if(!thumbFile.exists()) {
        	QhSvgNoteFile file = GetNoteFile(path);
        	if (file != null) {
        		file.Save();
        	}
        }
        return thumbFile;
	}
	
	public List<QhNoteMeta> GetNoteMetas(String path) {
		List<QhNoteMeta> result = new ArrayList<QhNoteMeta>();
		File dir = new File(path);
		if(dir.exists() && dir.isDirectory()) {
			 String[] children = dir.list();
			 // Each directory entry is tried as a note; an entry that throws is logged and
			 // skipped, and one that yields null meta is skipped silently.
			 for (int i = 0; i < children.length; i++) {
				 String itemFilePath = path + "/" + children[i];
				 try {
					 QhNoteMeta meta = QhSvgNoteFile.GetMeta(itemFilePath);
					 if (meta != null) {
						 result.add(meta);
					 }
				 } catch (Exception e) {
					 Log.e("LoadNoteFile", String.valueOf(e.getMessage()));
				 }
			 }
		}
		return result;
	}
	
	public interface ILoadNoteEvent<T> {
		public void OnGetResult(T result);
		public void OnGetError(Exception ex);
	}
	
	/**
	 * Both callbacks run on the new background thread, not on the caller's thread. A failed load
	 * arrives as a generic exception, because GetNoteFile has already logged and dropped the
	 * cause.
	 */
	public void AsyncGetNoteFile(final String path, final ILoadNoteEvent<QhSvgNoteFile> event) {
		new Thread(new Runnable() {
			public void run() {
				QhSvgNoteFile result = GetNoteFile(path);
				if (result == null) {
					event.OnGetError(new Exception("LoadNoteFile Error"));
				} else {
					event.OnGetResult(result);
				}
			}
		}).start();
	}
}
