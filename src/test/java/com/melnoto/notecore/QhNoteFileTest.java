/*
 * Round-trips note files through QhNoteManager in a temporary folder. The first test builds a
 * two-page note with a long free line, a rectangle, text and a PNG resource placed as a picture.
 * It saves the note, loads it back both synchronously and asynchronously, compares each page by
 * guid, shape count and SVG text, then renames and deletes it. The others check that page
 * insertion and removal reach the file, and cover background undo and redo, a missing note, a
 * failed save and open file descriptors after repeated loads.
 */
package com.melnoto.notecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.notecore.bean.QhNoteResource;
import com.melnoto.notecore.bean.QhSvgNoteFile;
import com.melnoto.notecore.bean.QhSvgNotePage;
import com.melnoto.notecore.core.QhNoteManager;
import com.melnoto.svgdraw.shapes.QhPicture;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.QhTextView;
import com.melnoto.svgdraw.shapes.template.QhFreeLine;
import com.melnoto.svgdraw.shapes.template.QhRectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QhNoteFileTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, so saved notes never carry over
     * between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final QhNoteManager manager = QhNoteManager.getInstance(RuntimeEnvironment.getApplication());

    private static String svgOf(QhSvgNotePage page) {
        // Pages are compared through their serialized SVG text, so a difference in any shape's
        // attributes shows up.
        return page.getSvgDocument().toString();
    }

    @Test
    public void noteWithTwoPagesShapesAndPictureSavesAndLoadsBackEqual() throws Exception {
        String path = new File(tmp.getRoot(), "note.drawing").getPath();
        QhSvgNoteFile note = manager.CreateNoteFile(path, "My note");
        // CreateNoteFile writes the file straight away, before any page is added or Save is
        // called.
        assertTrue(new File(path).exists());

        QhSvgNotePage first = new QhSvgNotePage(note, 480, 1000, 1500);
        first.initBackColor(Color.YELLOW);
        QhFreeLine line = new QhFreeLine();
        // x cycles through 0 to 999 while y climbs by 0.3 per point, so the last anchor is (999,
        // 1799.7).
        for (int i = 0; i < 6000; i++) {
            line.AddAchor(new PointF(i % 1000, i * 0.3f)); // the page's SVG text passes 64 KB
        }
        line.EndGenerate();
        first.AddLine(line);
        QhRectangle rect = new QhRectangle();
        rect.setFrame(new RectF(100, 200, 400, 500));
        first.AddLine(rect);
        // The ampersand has to be escaped in the SVG markup and read back as the same text for the
        // SVG comparison below to pass.
        QhTextView text = new QhTextView("Tom & Jerry", 480);
        text.setFrame(new RectF(50, 600, 300, 700));
        first.AddLine(text);

        File png = tmp.newFile("pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // AddRes keeps the file's bytes as FResData and returns a resource whose guid the page and
        // the picture both refer to.
        QhNoteResource res = note.AddRes(png.getPath());
        first.AddResource(res.getGuid());
        QhPicture pic = new QhPicture(res.AsBitmap(), new RectF(0, 0, 40, 20)); // as the editor adds it
        pic.Bound = new RectF(0, 0, 40, 20);
        pic.setResId(res.getGuid());
        pic.Move(500, 500);
        first.AddLine(pic);
        note.AddPage(first);
        // 65536 bytes is 64 KB; the first page alone is larger, so the save and load below must
        // cope with big pages.
        assertTrue(svgOf(first).length() > 65536);

        // duplicate the page after it, as the page list does: the copy must not be lost on save
        QhSvgNotePage copy = new QhSvgNotePage(note, 480, 1000, 1500);
        // Index 1 puts the copy right after the first page; its shapes are cloned in only after it
        // was added, so Save must write what a page holds at save time.
        note.AddPage(copy, 1);
        for (QhShapeBase shape : first.getShapes()) {
            copy.getShapes().add((QhShapeBase) shape.clone());
        }
        assertTrue(note.Save());
        // Save also writes a thumbnail whose name is the note's path with .jpg added.
        assertTrue(new File(path + ".jpg").length() > 0);

        QhSvgNoteFile loaded = manager.GetNoteFile(path);
        BlockingQueue<QhSvgNoteFile> async = new ArrayBlockingQueue<>(1);
        manager.AsyncGetNoteFile(path, new QhNoteManager.ILoadNoteEvent<QhSvgNoteFile>() {
            public void OnGetResult(QhSvgNoteFile result) { async.add(result); }
            // Errors are ignored here: a failed async load leaves the queue empty, poll gives null
            // after 10 seconds and assertNotNull catches it.
            public void OnGetError(Exception ex) { }
        });
        for (QhSvgNoteFile back : new QhSvgNoteFile[]{loaded, async.poll(10, TimeUnit.SECONDS)}) {
            assertNotNull(back);
            assertEquals("My note", back.GetMeta().getTitle());
            assertEquals(2, back.GetPageCount());
            for (int i = 0; i < 2; i++) {
                QhSvgNotePage page = back.GetPages().get(i), orig = note.GetPages().get(i);
                assertEquals(orig.getGuid(), page.getGuid());
                // Four shapes each: line, rectangle, text and picture, because the copy got clones
                // of all four.
                assertEquals(4, page.getShapes().size());
                assertEquals(svgOf(orig), svgOf(page));
            }
            assertEquals(Color.YELLOW, back.GetFirstPage().getBackColor());
            assertEquals(1, back.GetResourceCount());
            assertArrayEquals(res.FResData, back.GetResByGuid(res.getGuid()).FResData);
            // The picture was added fourth, so it sits at index 3 and must still carry the
            // resource guid.
            QhPicture picBack = (QhPicture) back.GetFirstPage().getShapes().get(3);
            assertEquals(res.getGuid(), picBack.getResId());
        }

        assertTrue(manager.Rename(path, "Renamed"));
        // The static GetMeta reads the title from the file, so the rename must have been written
        // to disk.
        assertEquals("Renamed", QhSvgNoteFile.GetMeta(path).getTitle());
        assertTrue(manager.DeleteNoteFile(path));
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".jpg").exists());
    }

    @Test
    public void pagesAreRemovedAndSavedOnce() {
        String path = new File(tmp.getRoot(), "pages.drawing").getPath();
        QhSvgNoteFile note = manager.CreateNoteFile(path, "Pages");
        QhSvgNotePage a = new QhSvgNotePage(note, 480, 1000, 1500), b = new QhSvgNotePage(note, 480, 1000, 1500);
        note.AddPage(a);
        // With a page as the second argument, b goes in front of a instead of at an index.
        note.AddPage(b, a); // inserted in front of a
        assertEquals(b, note.GetFirstPage());
        note.RemovePages(java.util.Collections.singletonList(b));
        // There is no Save call, so the file read back must already reflect RemovePages, with only
        // a left.
        QhSvgNoteFile back = manager.GetNoteFile(path);
        assertEquals(1, back.GetPageCount());
        assertEquals(a.getGuid(), back.GetFirstPage().getGuid());
    }

    @Test
    public void backgroundUndoRedoAndFailedSaves() {
        // The note exists only in memory, so undo and redo here work on the page alone.
        QhSvgNotePage page = new QhSvgNotePage(new QhSvgNoteFile(new com.melnoto.notecore.bean.QhNoteMeta()), 480, 1000, 1500);
        page.initBackColor(Color.WHITE);
        page.setBackColor(Color.YELLOW);
        page.UnDo();
        assertEquals(Color.WHITE, page.getBackColor());
        page.ReDo();
        assertEquals(Color.YELLOW, page.getBackColor());
        page.setBackImage("");  // recorded as RemoveBackImage; its redo sets the image again
        page.UnDo();
        // ReDo reports true when there was an entry to redo.
        assertTrue(page.ReDo());
        assertEquals("", page.getBackImageResId());

        // no note file at the path: no thumbnail, and no crash
        assertFalse(manager.GetThumbFile(new File(tmp.getRoot(), "gone.drawing").getPath()).exists());

        // a write that fails reports it and keeps the changes for the next save
        String path = new File(tmp.getRoot(), "later.drawing").getPath();
        QhSvgNoteFile note = manager.CreateNoteFile(path, "Later");
        QhSvgNotePage first = new QhSvgNotePage(note, 480, 1000, 1500);
        note.AddPage(first);
        QhRectangle rect = new QhRectangle();
        rect.setFrame(new RectF(10, 10, 50, 50));
        first.AddLine(rect);
        note.SetFilePath(tmp.getRoot().getPath());  // a folder: cannot be written as a file
        // Saving to a folder path fails, and the modified flag stays set so the unsaved rectangle
        // is still pending.
        assertFalse(note.Save());
        assertTrue(note.GetIsModified());
        note.SetFilePath(path);
        assertTrue(note.Save());
        // Once the path points at a file again, the same in-memory changes are written and read
        // back.
        assertEquals(1, manager.GetNoteFile(path).GetFirstPage().getShapes().size());

        // loading leaves no file open
        int open = new File("/proc/self/fd").list().length;
        // Each round opens the note twice, so 20 rounds that each left a descriptor open would add
        // 40; the margin of 5 leaves room for unrelated ones.
        for (int i = 0; i < 20; i++) {
            manager.GetNoteFile(path);
            QhSvgNoteFile.GetMeta(path);
        }
        // /proc/self/fd exists only on Linux; elsewhere list() gives null and this line throws.
        assertTrue(new File("/proc/self/fd").list().length < open + 5);
    }
}
