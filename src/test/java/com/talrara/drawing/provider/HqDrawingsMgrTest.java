/*
 * Robolectric test of the local drawing list kept by the HqDrawingsMgr singleton. Two notes are
 * written through QhNoteManager at paths the manager hands out, with their file times set apart.
 * The test checks that LoadDrawings(0) lists them newest first with title, bare file name, time
 * text and the path plus ".jpg" as image, and that LoadDrawings(1) is empty. It then checks that
 * Rename and DeleteDrawing show up in GetDrawingInfo and in a fresh listing.
 */
package com.talrara.drawing.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnoto.notecore.core.QhNoteManager;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HqDrawingsMgrTest {
    @Test
    public void listsRenamesAndDeletesLocalDrawings() {
        HqDrawingsMgr mgr = HqDrawingsMgr.getInstance();
        QhNoteManager notes = QhNoteManager.getInstance(RuntimeEnvironment.getApplication());
        String older = mgr.GetNewDrawingFile(), newer = mgr.GetNewDrawingFile();
        notes.CreateNoteFile(older, "older");
        notes.CreateNoteFile(newer, "newer");
        // Only the modification times set the order: 1e9 ms against 2e9 ms puts newer at index 0.
        new File(older).setLastModified(1_000_000_000L);
        new File(newer).setLastModified(2_000_000_000L);
        assertTrue(new File(mgr.GetFullFile("other.txt")).getParentFile().exists());

        List<HqDrawingInfo> list = mgr.LoadDrawings(0);
        assertEquals(2, list.size());
        assertEquals("newer", list.get(0).getTitle());
        assertEquals(new File(newer).getName(), list.get(0).getFile());
        assertTrue(list.get(0).getTime().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(newer + ".jpg", list.get(0).getImage());
        assertTrue(mgr.LoadDrawings(1).isEmpty());

        String name = new File(older).getName();
        AtomicBoolean renamed = new AtomicBoolean();
        // The callback is a Kotlin function, so it returns Unit; renamed holds true only if the
        // rename succeeded and handed back the unchanged file name.
        mgr.Rename(name, "renamed", (ok, file, title) -> { renamed.set(ok && file.equals(name)); return Unit.INSTANCE; });
        assertTrue(renamed.get());
        assertEquals("renamed", mgr.GetDrawingInfo(name).getTitle());

        assertTrue(mgr.DeleteDrawing(name));
        assertFalse(new File(older).exists());
        list = mgr.LoadDrawings(0);
        assertEquals(1, list.size());
        assertEquals("newer", list.get(0).getTitle());
    }
}
