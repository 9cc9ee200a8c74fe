/*
 * Tests the local "my works" grid and the drawing picker on real note files that QhNoteManager
 * writes into the drawings manager's folder. The companion helpers are shared with HqPublishTest.
 * drawings creates files with staggered modification times, and grid, titles, loaded, cell, tap
 * and longPress reach into the GridView inside HqMyDrawingGridList. clearDrawings empties the
 * folder before each test, and pageSize restores the static HqDrawingsMgr.pagesize afterwards.
 * Some tests lower that size to 2 so that three files need two pages, and without the reset the
 * value would carry into later tests.
 */
package com.talrara.drawing

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.melnoto.notecore.core.QhNoteManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talrara.drawing.ScreenKit.clickDialogButton
import com.talrara.drawing.ScreenKit.clickItem
import com.talrara.drawing.ScreenKit.dialog
import com.talrara.drawing.ScreenKit.menu
import com.talrara.drawing.ScreenKit.pull
import com.talrara.drawing.ScreenKit.waitFor
import com.talrara.drawing.ScreenKit.waitForToast
import com.talrara.drawing.controls.HqMyDrawingGridList
import com.talrara.drawing.provider.HqDrawingInfo
import com.talrara.drawing.provider.HqDrawingsMgr
import com.talrara.drawinglib.view.QhNotePageListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** My works (local drawings) and picking own drawings, on files made by the note core. */
@RunWith(RobolectricTestRunner::class)
class HqMyWorkingTest {
    /**
     * A getter rather than a stored value, so every use asks getInstance again.
     */
    private val mgr get() = HqDrawingsMgr.getInstance()

    @Before
    fun clearDrawings() {
        // The folder is created before listing because listFiles returns null for a path that is
        // not a directory.
        val dir = File(mgr.GetFullFile("")).apply { mkdirs() }
        dir.listFiles()!!.forEach { it.delete() }
    }

    @After
    fun pageSize() { HqDrawingsMgr.pagesize = 20 }

    companion object {
        /** Local drawings named by their titles, the first one the oldest. */
        fun drawings(vararg titles: String): List<String> = titles.mapIndexed { i, title ->
            mgr().GetNewDrawingFile().also {
                QhNoteManager.getInstance(ScreenKit.app).CreateNoteFile(it, title)
                File(it).setLastModified(1_000_000_000_000L + i * 60_000L)
            }
        }

        private fun mgr() = HqDrawingsMgr.getInstance()

        /**
         * The grid is nested inside the HqMyDrawingGridList control, so both ids are needed.
         */
        fun grid(a: Activity): GridView = a.findViewById<HqMyDrawingGridList>(R.id.mydrawings).findViewById(R.id.grid_mydrawings)

        fun titles(a: Activity): List<String> = grid(a).adapter.let { ad -> (0 until ad.count).map { (ad.getItem(it) as HqDrawingInfo).title } }

        /**
         * The failure message includes the titles loaded so far, which shows how far loading got.
         */
        fun loaded(a: Activity, count: Int) = waitFor("$count drawings (have ${titles(a)})") { grid(a).adapter.count == count }

        /**
         * Idling the main looper lets the grid lay out pending adapter changes. The adapter
         * position is then turned into a child index by subtracting firstVisiblePosition, because
         * getChildAt only counts visible children.
         */
        fun cell(a: Activity, pos: Int): View {
            shadowOf(Looper.getMainLooper()).idle()
            return grid(a).getChildAt(pos - grid(a).firstVisiblePosition)
        }

        /**
         * performItemClick goes through the grid's item click listener, as a real tap would.
         */
        fun tap(a: Activity, pos: Int) = grid(a).performItemClick(cell(a, pos), pos, 0)

        /**
         * The long-click listener is called directly with the same grid, cell and position.
         */
        fun longPress(a: Activity, pos: Int) = grid(a).onItemLongClickListener.onItemLongClick(grid(a), cell(a, pos), pos, 0)
    }

    private fun myWorks() = Robolectric.buildActivity(HqMyWorkingActivity::class.java).setup().visible().get()

    private fun title(a: Activity) = a.findViewById<TextView>(R.id.toolbartitle).text.toString()

    @Test
    fun listsNewestFirstAndRenamesOrDeletesThroughTheItemMenu() {
        val files = drawings("first", "second", "third")
        // The page size is set before the screen is built, so the first load brings 2 of the 3
        // files.
        HqDrawingsMgr.pagesize = 2
        val screen = myWorks()
        loaded(screen, 2)
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshlayout)
        assertTrue(pull(refresh, true))
        loaded(screen, 3)
        assertEquals(listOf("third", "second", "first"), titles(screen))
        assertFalse(pull(refresh, true)) // a short page was the last

        // Position 1 holds "second". In its item menu, entry 0 is rename and entry 2 is delete.
        cell(screen, 1).findViewById<View>(R.id.iv_edit).performClick()
        clickItem(0)
        val rename = dialog()
        // An empty name must be refused with a toast, and the dialog must stay open so the name
        // can be fixed.
        rename.findViewById<EditText>(R.id.et).setText("")
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitForToast("名称不能为空")
        assertTrue(rename.isShowing)
        rename.findViewById<EditText>(R.id.et).setText("renamed")
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(rename.isShowing)
        assertEquals(listOf("third", "renamed", "first"), titles(screen))
        // The new title must be stored in the file itself, which GetDrawingInfo reads back by file
        // name, not only shown in the grid.
        assertEquals("renamed", mgr.GetDrawingInfo(File(files[1]).name).title)

        // Position 0 is now "third". Confirming the delete entry removes it from both the list and
        // the disk.
        cell(screen, 0).findViewById<View>(R.id.iv_edit).performClick()
        clickItem(2)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("renamed", "first"), titles(screen))
        assertFalse(File(files[2]).exists())
    }

    @Test
    fun reloadsFromTheFirstPageReplaceThePagesShown() {
        drawings("first", "second", "third")
        HqDrawingsMgr.pagesize = 2
        val screen = myWorks()
        val list = screen.findViewById<HqMyDrawingGridList>(R.id.mydrawings)
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshlayout)
        loaded(screen, 2)
        assertTrue(pull(refresh, true))
        loaded(screen, 3)
        // The 300 ms sleep gives the background load time to finish, and idling the looper then
        // applies its posted result before the titles are read.
        fun settled(): List<String> { Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle(); return titles(screen) }

        // a file added reloads the first page in place of the three shown
        QhNoteManager.getInstance(ScreenKit.app).CreateNoteFile(mgr.GetNewDrawingFile(), "fourth")
        // With a page size of 2, reloading the first page shows only the two newest files, fourth
        // and third, and the three titles shown before are dropped.
        list.NotifyFileAdded()
        assertEquals(listOf("fourth", "third"), settled())
        // a refresh while the next page still loads shows the first page alone
        assertTrue(pull(refresh, true))
        // If the next page from the pull above were appended after this refresh, more than two
        // titles would show.
        list.Refresh()
        assertEquals(listOf("fourth", "third"), settled())
    }

    @Test
    fun selectModeDeletesTheSelectionAndBackLeavesIt() {
        val files = drawings("a", "b", "c")
        val screen = myWorks()
        loaded(screen, 3)

        // The long press enters select mode with position 0 already selected, so tapping position
        // 2 makes the title count 2. Tapping 2 again deselects it, and tapping 1 selects another.
        longPress(screen, 0)
        assertTrue(menu(screen, R.string.cancel).isVisible)
        assertFalse(menu(screen, R.string.createdrawing).isVisible)
        tap(screen, 2)
        assertEquals(screen.getString(R.string.selectdrawing, 2), title(screen))
        assertTrue(menu(screen, R.string.deletedrawing).isVisible)
        tap(screen, 2)
        tap(screen, 1)
        // In select mode, back only leaves the mode. The activity stays open and the create menu
        // returns.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        assertEquals(screen.getString(R.string.myworks), title(screen))
        assertTrue(menu(screen, R.string.createdrawing).isVisible)

        // Position 0 holds "c" and position 1 holds "b". Deleting both leaves "a", so the files
        // made as a, b, c exist as true, false, false.
        longPress(screen, 0)
        tap(screen, 1)
        ScreenKit.clickMenu(screen, R.string.deletedrawing)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("a"), titles(screen))
        assertEquals(listOf(true, false, false), files.map { File(it).exists() })
        assertFalse(menu(screen, R.string.cancel).isVisible)
    }

    @Test
    fun opensNewAndExistingDrawingsAndRefreshesAfterEditing() {
        val files = drawings("old")
        val screen = myWorks()
        loaded(screen, 1)

        // Tapping a drawing starts QhNotePageListActivity for a result, with the drawing's path in
        // the "filename" extra.
        tap(screen, 0)
        val edit = shadowOf(screen).nextStartedActivityForResult
        assertEquals(QhNotePageListActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(files[0], edit.intent.getStringExtra("filename"))
        QhNoteManager.getInstance(ScreenKit.app).Rename(files[0], "edited")
        // The file is renamed outside the screen, then a RESULT_OK naming that file is delivered.
        // The grid must re-read that entry to show "edited".
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, Intent().putExtra("fileName", files[0]))
        assertEquals(listOf("edited"), titles(screen))

        ScreenKit.clickMenu(screen, R.string.createdrawing)
        val create = shadowOf(screen).nextStartedActivityForResult
        // The create menu gives the editor a new .drawing path that differs from the existing
        // file. The test then writes that file itself before returning a result with no data.
        val newFile = create.intent.getStringExtra("filename")!!
        assertTrue(newFile.endsWith(".drawing") && newFile != files[0])
        QhNoteManager.getInstance(ScreenKit.app).CreateNoteFile(newFile, "new one")
        shadowOf(screen).receiveResult(create.intent, Activity.RESULT_OK, null)
        loaded(screen, 2)
        assertEquals(listOf("new one", "edited"), titles(screen))
    }

    @Test
    fun pickingOwnDrawingsKeepsOneAndReturnsIt() {
        drawings("x", "y")
        // With maxCount 1, "y" is the newer file and sits at position 0, and "x" sits at position
        // 1. Tapping 0 and then 1 keeps the count at 1, and the picker returns "x", so the later
        // pick replaces the earlier one.
        val picker = Robolectric.buildActivity(HqSelectDrawingActivity::class.java,
                Intent(ScreenKit.app, HqSelectDrawingActivity::class.java).putExtra("maxCount", 1)).setup().visible().get()
        loaded(picker, 2)
        tap(picker, 0)
        tap(picker, 1)
        assertEquals(picker.getString(R.string.selectdrawing, 1), title(picker))
        ScreenKit.clickMenu(picker, R.string.done)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(picker).resultIntent.getSerializableExtra("selecteddrawings") as List<HqDrawingInfo>
        assertEquals(listOf("x"), picked.map { it.title })
    }
}
