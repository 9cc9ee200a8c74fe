/*
 * Checks that HqDrawingDbManager stores and reads back categories, drawings per cache, the user's
 * own category ids and the user. Its calls run on their own threads and answer through Kotlin
 * callbacks. So every write is wrapped in awaitWrite, which joins the threads the write started.
 * Every read goes through loadUntil, which repeats the read until its predicate holds.
 */
package com.talrara.drawing.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrara.drawing.classes.HqCategory;
import com.talrara.drawing.classes.HqDrawing;
import com.talrara.drawing.classes.HqFileInfo;
import com.talrara.drawing.classes.HqUser;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HqDrawingDbManagerTest {
    // Every call runs on its own thread, so reads are repeated until the earlier writes show.
    private static <T> T loadUntil(Consumer<Function1<T, Unit>> load, Predicate<T> done) throws InterruptedException {
        // Up to 50 tries. Each waits at most 500 ms for the callback and sleeps 50 ms before the
        // next, about 27.5 s at worst. The last value is returned even if `done` never held, so
        // the caller's assertions report the failure.
        T value = null;
        for (int i = 0; i < 50; i++) {
            BlockingQueue<Object[]> q = new ArrayBlockingQueue<>(1);
            // ArrayBlockingQueue rejects null elements. Wrapping the value in a one-element array
            // lets a null result through, so it can be told apart from no answer at all.
            load.accept(v -> { q.add(new Object[] {v}); return Unit.INSTANCE; });
            Object[] r = q.poll(500, TimeUnit.MILLISECONDS);
            value = r == null ? null : (T) r[0];
            if (r != null && done.test(value)) break;
            Thread.sleep(50);
        }
        return value;
    }

    // A read that overlaps the write creating a table leaves xUtils sure that the table is missing until the
    // table's next write, so a first write is awaited: the manager's own threads ("Thread-N") it started.
    private static void awaitWrite(Runnable write) throws InterruptedException {
        // Threads present before the write are ignored. Afterwards, every new live thread named
        // "Thread-…" is joined. The outer loop repeats after any join, because a joined thread may
        // itself have started further threads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        write.run();
        for (boolean waited = true; waited; ) {
            waited = false;
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (!before.contains(t) && t.getName().startsWith("Thread-") && t.isAlive()) { t.join(); waited = true; }
        }
    }

    /**
     * File ids are id × 10 plus the file's index. Drawing 1 with "a.png" and "b.png" gets files 10
     * and 11, which is why the second file is expected to have id 11. Each URL is the thumb
     * appended to a fixed prefix.
     */
    private static HqDrawing drawing(int id, int category, String... thumbs) {
        HqDrawing d = new HqDrawing();
        d.setID(id);
        d.setCategory(category);
        for (String t : thumbs) {
            HqFileInfo f = new HqFileInfo();
            f.setId(id * 10 + d.getFileInfos().size());
            f.setType("svg");
            f.setThumb(t);
            f.setFileUrl("http://h/drawings/?" + t);
            d.getFileInfos().add(f);
        }
        return d;
    }

    @Test
    public void cachesCategoriesDrawingsMyCategoriesAndUser() throws Exception {
        HqDrawingDbManager.Companion.Init();
        HqDrawingDbManager db = HqDrawingDbManager.Companion.getInstance();

        HqCategory cat = new HqCategory();
        cat.setID(7);
        cat.setNameCn("风景");
        // The first write creates the table, so the write is awaited before the first read, as
        // explained above.
        awaitWrite(() -> db.SaveCategory(Arrays.asList(cat)));
        List<HqCategory> cats = loadUntil(db::LoadCategories, l -> l != null && l.size() == 1);
        assertEquals(7, cats.get(0).getID());
        assertEquals("风景", cats.get(0).getNameCn());

        String square = HqDrawingDbConst.CACHE_CATEGORY_SQUARE, find = HqDrawingDbConst.CACHE_CATEGORY_FIND;
        awaitWrite(() -> {
            // The square cache gets drawing 1 (category 7, two files) and drawing 2 (category 8,
            // no files). The find cache gets drawing 3, also category 7.
            db.SaveDrawings(square, Arrays.asList(drawing(1, 7, "a.png", "b.png"), drawing(2, 8)));
            db.SaveDrawings(find, Arrays.asList(drawing(3, 7, "c.png")));
        });
        List<HqDrawing> got = loadUntil(cb -> db.LoadDrawings(square, cb), l -> l != null && l.size() == 2);
        // The read order is not assumed, so drawing 1 is picked out by its id.
        HqDrawing first = got.get(0).getID() == 1 ? got.get(0) : got.get(1);
        assertEquals(2, first.getFileInfos().size());
        assertEquals("b.png", first.getFileInfos().get(1).getThumb());
        assertEquals("http://h/drawings/?b.png", first.getFileInfos().get(1).getFileUrl());
        assertEquals(11, first.getFileInfos().get(1).getId());
        // clearing one category of the square cache leaves the rest and the find cache
        db.ClearDrawings(square, 7, null);
        // The clear is not awaited, so the read repeats until only drawing 2, of category 8, is
        // left. Drawing 3 in the find cache, though also category 7, must survive.
        got = loadUntil(cb -> db.LoadDrawings(square, cb), l -> l != null && l.size() == 1);
        assertEquals(2, got.get(0).getID());
        got = loadUntil(cb -> db.LoadDrawings(find, cb), l -> l != null);
        assertEquals(1, got.size());

        awaitWrite(() -> db.ResetMyCategories(Arrays.asList(1, 2, 3)));
        // The explicit type argument gives the predicate a List<Integer>, so it can call size().
        assertEquals(3, HqDrawingDbManagerTest.<List<Integer>>loadUntil(db::LoadMyCategories, l -> l.size() == 3).size());
        db.RemoveMyCategory(2);
        // After removing category 2, ids 1 and 3 must both remain.
        List<Integer> mine = HqDrawingDbManagerTest.<List<Integer>>loadUntil(db::LoadMyCategories, l -> l.size() == 2);
        assertTrue(mine.contains(1) && mine.contains(3));

        HqUser user = new HqUser();
        user.setId(5);
        user.setNickName("Ann");
        user.setHeadIcon("http://h/icons/5.png");
        awaitWrite(() -> db.SaveUser(user));
        // Head-icon URL, nickname and id must all come back unchanged.
        HqUser back = loadUntil(db::LoadUser, u -> u != null);
        assertEquals(5, back.getId());
        assertEquals("Ann", back.getNickName());
        assertEquals("http://h/icons/5.png", back.getHeadIcon());
    }
}
