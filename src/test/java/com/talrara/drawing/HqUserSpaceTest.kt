/*
 * Robolectric tests of the user-space screen, the my-favourites screen and the following/followers
 * pager. Each test creates accounts and drawings through the base class's helpers, opens the
 * screen, and drives it with clicks and pulls. They wait on the UI with `until` and check the
 * server's state with `await`. The first page of a user's drawings holds 20 rows, so 22 published
 * drawings take one load-more to show in full.
 */
package com.talrara.drawing

import com.talrara.drawing.ScreenKit.pull
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talrara.drawing.adapters.HqFindDrawingAdapter
import com.talrara.drawing.classes.HqUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A user's space, my favourites, following and followers. */
@RunWith(RobolectricTestRunner::class)
class HqUserSpaceTest : HqBrowseTestBase() {

    /**
     * Opens HqUserDrawingsActivity on the given user, passed as the "user" extra, and makes it
     * visible so its views lay out and can be clicked.
     */
    private fun space(user: HqUser) = Robolectric.buildActivity(HqUserDrawingsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HqUserDrawingsActivity::class.java).putExtra("user", user)).setup().visible().get()

    /**
     * Reads the content text of each row the list's adapter holds, in adapter order, so a page's
     * size and order can be checked.
     */
    private fun rows(list: RecyclerView) = (list.adapter as HqFindDrawingAdapter).data.map { it.content }

    @Test
    fun userSpaceShowsCountsFollowAndPagedDrawings() {
        // The author publishes all 22 drawings before the fan registers. The fan is registered
        // last, so the later call to space(fan) opens the viewer's own page.
        val author = register("13800000030")
        for (i in 1..22) publish(2, "u$i")
        val fan = register("13800000031")

        val page = space(author)
        // The counts view only becomes visible once the user's figures have arrived, so the test
        // waits for that before reading the texts.
        until("counts") { page.findViewById<TextView>(R.id.workscount).visibility == View.VISIBLE }
        assertEquals(page.getString(R.string.workscount, 22), page.findViewById<TextView>(R.id.workscount).text.toString())
        assertEquals(page.getString(R.string.fanscount, 0), page.findViewById<TextView>(R.id.fanscount).text.toString())
        until("head icon") { page.findViewById<ImageView>(R.id.img_headicon).drawable != null }

        val follow = page.findViewById<TextView>(R.id.btn_favorite)
        assertEquals(View.VISIBLE, follow.visibility)
        assertEquals(page.getString(R.string.addtofocus), follow.text.toString())
        follow.performClick()
        until("followed") { follow.text.toString() == page.getString(R.string.removefocus) }
        // Checks with the server, not just the button label, that the follow was stored for the
        // author's id.
        assertEquals(true, await<Boolean> { center.IsUserInMyFocused(author.id, it) })
        follow.performClick()
        until("unfollowed") { follow.text.toString() == page.getString(R.string.addtofocus) }

        val list = page.findViewById<RecyclerView>(R.id.userdrawinglist)
        // 22 drawings give a first page of 20. Loading more adds the last 2, and refreshing drops
        // back to the first 20.
        until("first page") { rows(list).size == 20 }
        pull(page.findViewById<SmartRefreshLayout>(R.id.refreshlayout), true)
        until("second page") { rows(list).size == 22 }
        pull(page.findViewById<SmartRefreshLayout>(R.id.refreshlayout), false)
        until("refreshed") { rows(list).size == 20 }
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. Scrolling
        // to the top and idling 100 ms binds row 0 before it is clicked.
        list.scrollToPosition(0)
        idleFor(100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(HqDrawingDetailActivity::class.java.name, opened.component!!.className)
        // The detail screen is opened with the id of the first adapter row. A missing extra would
        // read as 0 and fail the check.
        assertEquals((list.adapter as HqFindDrawingAdapter).data[0].id, opened.getIntExtra("drawingid", 0))

        // on my own page there is no follow button
        assertTrue(space(fan).findViewById<View>(R.id.btn_favorite).visibility != View.VISIBLE)
    }

    @Test
    fun myFavouritesListAndOpen() {
        // The first account publishes both drawings. The second account, registered after it, is
        // the one that favourites them.
        register("13800000032")
        val a = publish(2, "fav1")
        val b = publish(2, "fav2")
        register("13800000033")
        await<Boolean> { center.AddFavorite(a.id, it) }
        await<Boolean> { center.AddFavorite(b.id, it) }

        val favs = Robolectric.buildActivity(HqMyFavoriteDrawingsActivity::class.java).setup().visible().get()
        val list = favs.findViewById<RecyclerView>(R.id.myfavdrawings)
        // The list is expected newest favourite first, so fav2 comes before fav1 and position 1
        // holds drawing a.
        until("favourites") { rows(list) == listOf("fav2", "fav1") }
        idleFor(100)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(a.id, shadowOf(favs).nextStartedActivity.getIntExtra("drawingid", 0))
    }

    @Test
    fun followingAndFollowersWithFollowBack() {
        // Three accounts are registered in turn. "me" is registered last and follows "followed".
        // Then "follower" logs in and follows "me", and "me" logs back in to view the screen.
        val followed = register("13800000034")
        val follower = register("13800000035")
        val me = register("13800000036")
        await<Boolean> { center.AddFocus(followed.id, it) }
        login("13800000035")
        await<Boolean> { center.AddFocus(me.id, it) }
        login("13800000036")

        val screen = Robolectric.buildActivity(HqMyFocusedActivity::class.java).setup().visible().get()
        val pager = screen.findViewById<ViewPager>(R.id.viewpager)
        // Keeps only the texts of page `page`'s list that start with "user". This drops button
        // labels and other row texts, leaving the nicknames compared below.
        fun names(page: Int) = texts(pager.getChildAt(page).findViewById(R.id.praiselist)).filter { it.startsWith("user") }
        until("following") { names(0) == listOf(followed.nickName) }
        // "me" follows "followed" but not the other way round, so the following page shows no
        // mutual-follow label.
        assertFalse(texts(pager.getChildAt(0)).contains(screen.getString(R.string.follow_eachother)))

        pager.currentItem = 1
        // The pager's child views are searched for the list that shows the follower's name,
        // because a child's index need not match its page number.
        fun followerList() = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RecyclerView>(R.id.praiselist) }
                .firstOrNull { texts(it).contains(follower.nickName) }
        until("followers") { followerList() != null }
        val followers = followerList()!!
        // The follower's row offers a plain follow button. Clicking it makes the follow mutual, so
        // the label changes to follow_eachother and the server reports the follower as followed.
        val back = followers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.btnfocus)
        assertEquals(screen.getString(R.string.focus), back.text.toString())
        back.performClick()
        until("followed back") { back.text.toString() == screen.getString(R.string.follow_eachother) }
        assertEquals(true, await<Boolean> { center.IsUserInMyFocused(follower.id, it) })

        // Clicking the row itself, not its button, opens that user's space. The HqUser travels as
        // a serializable extra.
        followers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(HqUserDrawingsActivity::class.java.name, opened.component!!.className)
        assertEquals(follower.id, (opened.getSerializableExtra("user") as HqUser).id)
    }
}
