/*
 * Checks the message screen's three paged lists and the Me tab under Robolectric, using the
 * register, publish, login, host, await, until, idleFor and texts helpers from HqBrowseTestBase.
 * Each test first builds server state through center calls that await turns into blocking calls.
 * It then hosts a fragment and polls its views with until, because every list fills
 * asynchronously. The message test has to move the ViewPager to a page before it reads that page's
 * list, since the list is found through the fragment the pager shows there.
 */
package com.talrara.drawing

import com.talrara.drawing.ScreenKit.pull
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talrara.drawing.fragments.HqMessageFragment
import com.talrara.drawing.fragments.HqMsgPraiseFragment
import com.talrara.drawing.fragments.HqMyProfileFragment
import com.talrara.drawing.utils.HqActivityLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The three message lists and the Me tab. */
@RunWith(RobolectricTestRunner::class)
class HqMessageMeTest : HqBrowseTestBase() {

    @Test
    fun messagesListPraisesCommentsAndFollowersWithPaging() {
        // The vote, the follow and the comments are sent after the second number is registered.
        // login then returns to the first number, and that account's messages are the ones listed.
        val me = register("13800000040")
        val drawing = publish(2, "mine")
        val fan = register("13800000041")
        await<Boolean> { center.VoteUp(drawing.id, it) }
        await<Boolean> { center.AddFocus(me.id, it) }
        // 41 comments make two full pages of 20 and then a short page holding 1, so three loads
        // end the paging.
        for (i in 1..41) await<Any> { center.PostComment(drawing.id, "m$i", it) }
        login("13800000040")

        val messages = host(HqMessageFragment())
        val pager = messages.view!!.findViewById<ViewPager>(R.id.viewpager)
        // All three child fragments use the praiselist id. The 100 ms idle gives the pager time to
        // create the page's fragment view before findViewById runs.
        fun list(page: Int): RecyclerView {
            pager.currentItem = page
            idleFor(100)
            return (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(page).view!!.findViewById(R.id.praiselist)
        }
        val praises = list(0)
        until("praises") { texts(praises).contains(fan.nickName) }
        // Exactly one row is expected, matching the single VoteUp above.
        assertEquals(1, praises.adapter!!.itemCount)
        assertTrue(texts(praises).containsAll(listOf(fan.nickName, "刚刚")))

        val comments = list(1)
        until("comments") { comments.adapter!!.itemCount == 20 }
        val refresh = messages.view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout)
        // pull with true loads the next page and pull with false refreshes. The counts go 20, 40,
        // 41 as more pages load, then back to 20 after a refresh reloads only the first page.
        pull(refresh, true)
        until("next page") { comments.adapter!!.itemCount == 40 }
        pull(refresh, true)
        until("last page") { comments.adapter!!.itemCount == 41 }
        pull(refresh, false)
        until("refreshed") { comments.adapter!!.itemCount == 20 }

        val followers = list(2)
        until("followers") { texts(followers).contains(fan.nickName) }
        assertEquals(1, followers.adapter!!.itemCount)
        assertTrue(texts(followers).containsAll(listOf(fan.nickName, "刚刚")))
    }

    @Test
    fun leftMessagesDropTheirLoginReceiverAndIgnoreAPageThatArrivesLate() {
        register("13800000043")
        val messages = host(HqMessageFragment())
        // The praise fragment is taken from the pager adapter before the host is removed, so it
        // can still be called afterwards.
        val praises = (messages.view!!.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentPagerAdapter).getItem(0) as HqMsgPraiseFragment
        // commitNow removes the host synchronously, so its teardown has already run when the
        // receiver is checked.
        messages.fragmentManager!!.beginTransaction().remove(messages).commitNow()

        // The receiver is a private field, so reflection is used to read it and pass it to
        // ScreenKit.listens.
        val receiver = HqMessageFragment::class.java.getDeclaredField("FUserLoginReceiver").apply { isAccessible = true }.get(messages)
        assertFalse(ScreenKit.listens(receiver))
        // a page that arrives after the view is gone is still reported as the short page it is
        var last: Boolean? = null
        // The newly registered user has no praises, so the load is expected to report true through
        // its callback even though the view it would fill is gone.
        praises.LoadPraises({ last = it })
        until("late page") { last != null }
        assertEquals(true, last)
    }

    @Test
    fun meTabShowsTheUserOrAsksToLogInAndPanelsOpenTheirScreens() {
        val me = host(HqMyProfileFragment())
        val root = me.view!!
        val screen = me.activity!!
        // Before any login, the header shows the pleaselogin string and the user-space panel opens
        // phone login instead of the user's drawings.
        assertEquals(screen.getString(R.string.pleaselogin), root.findViewById<TextView>(R.id.usernickname).text.toString())
        root.findViewById<View>(R.id.panel_userspace).performClick()
        assertEquals(HqLoginByPhoneActivity::class.java.name, startedScreen(screen))
        // the ad list from the ad host
        until("ads") { texts(root.findViewById(R.id.tommad)).contains("Free drawing lessons") }

        val user = register("13800000042")
        // The test uses this login broadcast to make the fragment reload its header for the user
        // who has just registered.
        HqActivityLauncher.SendLoginResultBroadcast(screen, true)
        until("header") { root.findViewById<TextView>(R.id.usernickname).text.toString() == user.nickName }
        // The new user follows nobody, so the count is formatted with 0.
        assertEquals(screen.getString(R.string.focusedcount, 0), root.findViewById<TextView>(R.id.focusedcount).text.toString())

        // Each panel is clicked once, and startedScreen must report that panel's activity. While
        // logged in, panel_userspace now leads to the user's drawings.
        for ((panel, target) in listOf(R.id.panel_userinfo to HqUserInfoEditActivity::class.java,
                R.id.panel_userfavourates to HqMyFavoriteDrawingsActivity::class.java,
                R.id.panel_myfocused to HqMyFocusedActivity::class.java,
                R.id.panel_userspace to HqUserDrawingsActivity::class.java,
                R.id.panel_mysettings to HqSettingsActivity::class.java,
                R.id.panel_myworking to HqMyWorkingActivity::class.java)) {
            root.findViewById<View>(panel).performClick()
            assertEquals(target.name, startedScreen(screen))
        }
        // After logout the header must go back to the same prompt it showed at the start.
        HqActivityLauncher.Logout(screen)
        until("logged out") { root.findViewById<TextView>(R.id.usernickname).text.toString() == screen.getString(R.string.pleaselogin) }
    }
}
