/*
 * Manages drawing files kept in one folder on external storage, through a single instance created
 * lazily by Companion.getInstance. The constructor fixes and creates that folder. Every other
 * method resolves bare file names against it and passes the full path to QhNoteManager or
 * QhSvgNoteFile for metadata, thumbnails, renaming and deletion. LoadDrawings lists the folder
 * newest first and returns one page of HqDrawingInfo entries. LoadDrawingBitmap renders a
 * thumbnail off the calling thread.
 */
package com.talrara.drawing.provider;

import android.graphics.Bitmap;
import android.os.Environment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import com.melnoto.fileutils.QhDateUtils;
import com.melnoto.notecore.bean.QhNoteMeta;
import com.melnoto.notecore.bean.QhSvgNoteFile;
import com.melnoto.notecore.core.QhNoteManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.xutils.x;

public final class HqDrawingsMgr {
    private static HqDrawingsMgr FInstance;
    private static HqDrawingsMgr Instance;
    public static final Companion Companion = new Companion();
    /**
     * Mutable page size read by LoadDrawings through Companion, so changing it shifts which files
     * each page index covers.
     */
    public static int pagesize = 20;
    /**
     * Built while the class initialises, so the storage folder is set up on first use of the
     * class; it is the same object that getInstance returns.
     */
    public static final HqDrawingsMgr instance = Companion.getInstance();

    public static HqDrawingsMgr getInstance() { return Companion.getInstance(); }
    private String FPath = "";

    public final String GetNewDrawingFile()
    {
        // A random UUID keeps new names from clashing with existing drawings. The result is a full
        // path, not the bare name the other methods take.
        return GetFullFile(UUID.randomUUID().toString() + ".drawing");
    }

    public final File GetThumbImage(String file)
    {
        return QhNoteManager.getInstance(x.app()).GetThumbFile(GetFullFile(file));
    }

    public final String GetFullFile(String file)
    {
        return FPath + "/" + file;
    }

    public final boolean DeleteDrawing(String fileName)
    {
        return QhNoteManager.getInstance(x.app()).DeleteNoteFile(GetFullFile(fileName));
    }

    public final HqDrawingInfo GetDrawingInfo(String file)
    {
        String fullfile = GetFullFile(file);
        QhNoteMeta meta = QhSvgNoteFile.GetMeta(fullfile);

        // Stays null when the file has no readable metadata, and LoadDrawings then skips that
        // file.
        HqDrawingInfo info = null;
        if(meta!=null)
        {
            File F = new File(fullfile);
            info = new HqDrawingInfo();
            info.setTitle(meta.getTitle());
            info.setFile(F.getName());
            info.setImage(QhNoteManager.getInstance(x.app()).GetThumbFile(fullfile).getAbsolutePath());
            info.setTime(QhDateUtils.FormatDate(F.lastModified(),"MM-dd HH:mm"));
        }
        return info;
    }

    public final void Rename(String file, String title, Function3<? super Boolean, ? super String, ? super String, Unit> callback) {
        String fullfile = GetFullFile(file);
        boolean result = QhNoteManager.getInstance(x.app()).Rename(fullfile, title);
        // The callback runs synchronously on the caller's thread and receives the original bare
        // file name with the requested title and the rename result.
        callback.invoke(result, file, title);
    }

    public final void LoadDrawingBitmap(final String drawingfile, final Function1<? super Bitmap, Unit> callback)
    {
        // Renders the thumbnail on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a fresh thread, so the callback fires on that background thread; UI
                // updates must be posted back to the main thread. No callback is made when there
                // is no thumbnail.
                String fullfile = FPath + "/" + drawingfile;
                QhSvgNoteFile f = QhSvgNoteFile.FromFile(x.app().getResources().getDisplayMetrics().densityDpi, fullfile);
                Bitmap bitmap = f.GetThumbnail();
                if(bitmap!=null) {
                    if (callback != null) {
                        callback.invoke(bitmap);
                    }
                }
            }
        }).start();
    }

    public final List<HqDrawingInfo> LoadDrawings(int page) {
        ArrayList<HqDrawingInfo> ret = new ArrayList<>();
        File pathname = new File(FPath);
        String[] files = pathname.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".drawing");
            }
        });
        // Sorting is skipped for zero or one file. The comparator reads b before a, so the larger
        // lastModified comes first.
        if(files!=null && files.length>1) {
            // Newest files first
            Arrays.sort(files, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Long.compare(new File(FPath+"/"+b).lastModified(), new File(FPath+"/"+a).lastModified());
                }
            });
        }
        // With pagesize 20 and page 2, indices 40 to 59 are read. With only 35 files, endindex 35
        // is below startindex 40 and an empty list is returned. Files without metadata are
        // dropped, so a page can hold fewer than pagesize entries.
        int startindex = Companion.getPagesize() * page;
        if (files != null)
        {
            int endindex = Math.min(files.length, startindex + Companion.getPagesize());
            for (int i = startindex; i < endindex; i++)
            {
                HqDrawingInfo info = GetDrawingInfo(files[i]);
                if (info != null) {
                    ret.add(info);
                }
            }
        }
        return ret;
    }

    public static final class Companion {
        private Companion() {}

        public final HqDrawingsMgr getInstance()
        {
            if(FInstance==null)
            {
                FInstance = new HqDrawingsMgr();
            }
            return FInstance;
        }

        public final void setInstance(HqDrawingsMgr mgr) {
            Instance = mgr;
        }

        public final int getPagesize() {
            return pagesize;
        }
    }

    private HqDrawingsMgr() {
        // The folder is created if absent, and its absolute path becomes the base for every file
        // name used by this class.
        File path = new File(Environment.getExternalStorageDirectory().toString() + "/talrara/hqdrawings");
        if(!path.exists()) {
            path.mkdirs();
        }
        FPath = path.getAbsolutePath();
    }
}
