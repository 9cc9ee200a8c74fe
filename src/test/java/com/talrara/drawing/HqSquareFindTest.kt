/*
 * Tests the drawing square fragment, the category-setting screen and the find fragment against
 * server state built through the HqBrowseTestBase helpers. tabTitles reads page titles from the
 * square's pager adapter. shownContents reads the content of each drawing that the current tab's
 * adapter holds. Tabs, adverts and pages all arrive asynchronously, so every check polls with
 * until before it asserts.
 */
package com.talrara.drawing

import com.talrara.drawing.ScreenKit.pull
import com.talrara.drawing.ScreenKit.setOnline
import android.app.Activity
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import com.jude.rollviewpager.RollPagerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talrara.drawing.adapters.HqFindDrawingAdapter
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.fragments.HqDrawingSquareFragment
import com.talrara.drawing.fragments.HqFindFragment
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The square with its adverts and category tabs, setting my categories, and the find tab. */
@RunWith(RobolectricTestRunner::class)
class HqSquareFindTest : HqBrowseTestBase() {

    /**
     * Before the categories arrive, FAdapter is null and an empty list is returned, so polling can
     * start right after hosting.
     */
    private fun tabTitles(square: HqDrawingSquareFragment) =
            square.FAdapter?.let { a -> (0 until a.count).map { a.getPageTitle(it).toString() } } ?: emptyList()

    /**
     * This reads FCurrentFragment, the tab the pager shows, so the pager must be moved before the
     * contents are read.
     */
    private fun shownContents(square: HqDrawingSquareFragment) = square.FCurrentFragment!!.FAdapter!!.data.map { it.content }

    @Test
    fun squareShowsAdvertsTabsAndPagesAndWorksOffline() {
        register("13800000010")
        // 25 drawings make one page of 20 and a second page of 5.
        for (i in 1..25) publish(2, "d$i")
        val square = host(HqDrawingSquareFragment())
        val root = square.view!!

        // first use: the categories are all chosen (type 1 first) and sent to the server
        until("tabs") { tabTitles(square).size == 7 }
        assertEquals(listOf("精选", "人物"), tabTitles(square).take(2))
        until("adverts") { (root.findViewById<RollPagerView>(R.id.viewpage_advers).viewPager.adapter as com.jude.rollviewpager.a.LoopPagerAdapter).realCount == 2 }
        assertEquals(View.GONE, root.findViewById<View>(R.id.defaultad).visibility)
        // The server's list and the device database's list are both polled. The database loader's
        // one-argument callback is adapted to await's two-argument form.
        until("my categories saved") { await<List<Int>> { center.LoadMyCategories(it) }!!.size == 7 }
        // and kept on the device for the offline square, not cleared by the server's empty list
        until("my categories kept") { await<List<Int>> { r -> HqDrawingDbManager.instance!!.LoadMyCategories { r(it, "") } }!!.size == 7 }

        // Page 1 is the second tab. Its first item is d25, the most recently published drawing.
        root.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        until("first page") { shownContents(square).size == 20 }
        assertEquals("d25", shownContents(square)[0])

        // a refresh that brings fewer than a page of new drawings leaves the older pages to load
        publish(2, "new")
        val refresh = root.findViewById<SmartRefreshLayout>(R.id.refreshlayout)
        pull(refresh, false)
        // After the refresh, 21 items show: "new" on top of the 20 already shown. The next load
        // brings the remaining 5, giving 26, and the last of them is d1.
        until("refreshed") { shownContents(square).size == 21 }
        assertEquals("new", shownContents(square)[0])
        pull(refresh, true)
        until("second page") { shownContents(square).size == 26 }
        assertEquals("d1", shownContents(square).last())
        // after the first page is loaded again (the user changed), the next page follows it
        LocalBroadcastManager.getInstance(root.context).sendBroadcast(Intent(HqConsts.BROADCAST_USER_CHANGED))
        until("first page again") { shownContents(square).size == 20 }
        pull(refresh, false)
        pull(refresh, true)
        until("its next page") { shownContents(square).size == 26 }

        // offline, the tabs and the drawings come from the cache
        setOnline(false)
        // A second square is hosted offline. It gets no adverts, so the default advert view stays
        // visible.
        val offline = host(HqDrawingSquareFragment())
        until("cached tabs") { tabTitles(offline).size == 7 }
        assertEquals(View.VISIBLE, offline.view!!.findViewById<View>(R.id.defaultad).visibility)
        offline.view!!.findViewById<ViewPager>(R.id.viewpager).currentItem = tabTitles(offline).indexOf("人物")
        // the first page replaces the category's cache and the pages after it add to it
        until("cached drawings") { shownContents(offline).toSet() == (1..25).map { "d$it" }.toSet() + "new" }
    }

    @Test
    fun setMyCategoriesAddsAndRemovesAndTheSquareFollows() {
        register("13800000011")
        val square = host(HqDrawingSquareFragment())
        until("tabs") { tabTitles(square).size == 7 }
        until("my categories saved") { await<List<Int>> { center.LoadMyCategories(it) }!!.size == 7 }

        // Menu item 1 opens the category screen for a result. The tab at index 1 is captured first
        // so that its receiver can be checked after it is dropped.
        shadowOf(square.activity).clickMenuItem(1)
        val intent = shadowOf(square.activity).nextStartedActivityForResult
        val dropped = square.FAdapter!!.getItem(1)
        val set = Robolectric.buildActivity(HqSetCategoryActivity::class.java, intent.intent).setup().visible()
        val mine = set.get().findViewById<android.support.v7.widget.RecyclerView>(R.id.fl_my_cat)
        val others = set.get().findViewById<android.support.v7.widget.RecyclerView>(R.id.fl_add_cat)
        val myAdapter = mine.adapter as HqCategoryAdapter
        until("my categories") { myAdapter.itemCount == 7 }
        // All 7 categories are already chosen, so the list of ones to add starts empty.
        assertEquals(0, others.adapter!!.itemCount)

        // in edit mode a tap removes, except the type-1 category and the last one left
        set.get().findViewById<View>(R.id.tv_edit).performClick()
        // Idling before the click lets the view holder exist, and idling after lets the click's
        // adapter changes apply.
        fun tap(rv: android.support.v7.widget.RecyclerView, pos: Int) {
            idleFor(100)
            rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
            idleFor(100)
        }
        // Position 0 is the type-1 category, so tapping it leaves all 7 in place.
        tap(mine, 0)
        assertEquals(7, myAdapter.itemCount)
        // Each tap at position 1 removes whatever has moved into that slot. After six taps only id
        // 1 remains, and the other six appear on the right.
        repeat(6) { tap(mine, 1) }
        assertEquals(listOf(1), myAdapter.data.map { it.id })
        assertEquals(6, others.adapter!!.itemCount)
        // a tap on the right adds it on the left
        val animals = (others.adapter as HqCategoryAdapter).data.indexOfFirst { it.id == 3 }
        // Tapping id 3 on the right moves it to the left, giving [1, 3] on the left and 5 on the
        // right.
        tap(others, animals)
        idleFor(1000)
        assertEquals(listOf(1, 3), myAdapter.data.map { it.id })
        assertEquals(5, others.adapter!!.itemCount)

        // Pausing and stopping the screen is what sends the new categories to the server and sets
        // RESULT_OK.
        set.pause().stop()
        until("sent to the server") { await<List<Int>> { center.LoadMyCategories(it) } == listOf(1, 3) }
        val result = shadowOf(set.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Delivering the result to the square rebuilds its tabs. The tab layout's texts must match
        // the new titles.
        shadowOf(square.activity).receiveResult(intent.intent, Activity.RESULT_OK, null)
        until("square follows") { tabTitles(square).toSet() == setOf("精选", "动物") }
        assertEquals(tabTitles(square), texts(square.FTabLayout!!))
        // the tab dropped stops listening for new drawings; the one kept and the one added listen
        assertEquals(listOf(false, true, true), listOf(dropped, square.FAdapter!!.getItem(0), square.FAdapter!!.getItem(1)).map { ScreenKit.listens(it.MyReceiver) })
    }

    @Test
    fun findListsRecommendedThenFoundDrawingsWithPaging() {
        // The author publishes f1 to f22. A second user then registers and votes f1 up.
        val author = register("13800000012")
        val first = publish(2, "f1")
        for (i in 2..22) publish(2, "f$i")
        register("13800000013")
        assertTrue(await<Boolean> { center.VoteUp(first.id, it) }!!)

        // logging in from the empty tab loads it; nobody followed yet: the recommended drawings are shown
        HqDrawingCenter.Logout()
        val find = host(HqFindFragment())
        val list = find.view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.myfinds)
        val adapter = list.adapter as HqFindDrawingAdapter
        login("13800000013")
        HqActivityLauncher.SendLoginResultBroadcast(find.activity!!, true)
        until("recommended") { adapter.data.map { it.content } == listOf("f1") }

        assertTrue(await<Boolean> { center.AddFocus(author.id, it) }!!)
        val refresh = find.view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout)
        // After the author is followed, a refresh shows the first page of 20 of the 22 drawings,
        // newest first, starting with f22.
        pull(refresh, false)
        until("found") { adapter.data.size == 20 }
        assertEquals("f22", adapter.data[0].content)

        // The author publishes f23, and the follower logs back in.
        login("13800000012")
        publish(2, "f23")
        login("13800000013")
        pull(refresh, false)
        // A refresh now shows 21 items with f23 on top. The next load brings the remaining 2,
        // giving 23 items, f1 to f23.
        until("newer one on top") { adapter.data.size == 21 }
        assertEquals("f23", adapter.data[0].content)
        pull(refresh, true)
        until("older page") { adapter.data.size == 23 }
        pull(refresh, true)
        // One more load finds nothing left to add, so the count must still be 23 after the idle.
        idleFor(500)
        assertEquals(23, adapter.data.size)
    }
}
