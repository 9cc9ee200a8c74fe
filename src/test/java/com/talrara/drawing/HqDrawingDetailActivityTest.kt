/*
 * Checks a drawing's detail screen against the test server, using HqBrowseTestBase for
 * registration, publishing and awaited HqDrawingCenter calls. The first test publishes a drawing
 * as one user and comments on it as another. It then drives the screen through the download
 * prompt, the picture viewer, follow, praise, favourite, paged comments, posting and sharing.
 * Finally it reopens the drawing to show the cached file is used without a prompt. The second
 * test, logged out, checks that praise, favourite and comment each start the phone login screen
 * and leave their controls enabled.
 */
package com.talrara.drawing

import com.talrara.drawing.ScreenKit.pull
import com.talrara.drawing.ScreenKit.setOnline
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.elbbbird.android.socialsdk.b.ShareEvent
import com.elbbbird.android.socialsdk.b.SocialBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.squareup.otto.Subscribe
import com.talrara.drawing.classes.HqCategory
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.controls.HqPictureBox
import com.talrara.drawing.controls.HqPlayerBox
import com.talrara.drawing.controls.HqUserView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A drawing's detail screen. */
@RunWith(RobolectricTestRunner::class)
class HqDrawingDetailActivityTest : HqBrowseTestBase() {

    class ShareSeen {
        var events = 0
        @Subscribe
        fun onShare(e: ShareEvent) { events++ }
    }

    /**
     * Starts the detail screen for the drawing's id, passed as the drawingid extra, and waits
     * until FTheDrawing has been filled from the server.
     */
    private fun open(d: HqDrawing): HqDrawingDetailActivity {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), HqDrawingDetailActivity::class.java).putExtra("drawingid", d.id)
        val detail = Robolectric.buildActivity(HqDrawingDetailActivity::class.java, intent).setup().visible().get()
        until("drawing shown") { detail.FTheDrawing != null }
        return detail
    }

    /**
     * The number of comments the screen's adapter currently holds.
     */
    private fun commentCount(detail: HqDrawingDetailActivity) = detail.FCommentAdapter!!.data.size

    @Test
    fun detailShowsTheDrawingFollowsPraisesCommentsAndShares() {
        await<List<HqCategory>> { center.LoadUserCategories(it) }
        val author = register("13800000020")
        // Category 3, a tag string with two spaces between its words, a .drawing file and a
        // picture. The tags row must come out as exactly cat and cute, so no empty tag is shown.
        val drawing = publish(3, "my cat", "cat  cute", "a.drawing", "b.jpg")
        register("13800000021")
        // 21 comments, one more than the first page of 20, so a second page must be pulled.
        for (i in 1..21) await<Any> { center.PostComment(drawing.id, "c$i", it) }

        setOnline(true) // on mobile data, with the reminder on
        val detail = open(drawing)
        assertEquals("my cat", detail.findViewById<TextView>(R.id.drawingtitle).text.toString())
        assertEquals(listOf("cat", "cute"), texts(detail.findViewById(R.id.panel_tags)))
        assertTrue(detail.findViewById<TextView>(R.id.tv_category).text.contains("动物"))

        // the drawing file is downloaded once, after asking; the picture opens the viewer
        val boxes = detail.findViewById<ViewGroup>(R.id.drawingimglist)
        // Exactly one player box for the .drawing file and one picture box for b.jpg are expected;
        // single fails otherwise.
        val player = (0 until boxes.childCount).map { boxes.getChildAt(it) }.filterIsInstance<HqPlayerBox>().single()
        val picture = (0 until boxes.childCount).map { boxes.getChildAt(it) }.filterIsInstance<HqPictureBox>().single()
        // With the reminder on, a dialog appears before the download. The test clicks its negative
        // button, after which the drawing still loads.
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        until("drawing loaded") { player.player!!.currentDrawing != null }
        // The downloaded file is kept in the external cache under the file info's id.
        assertTrue(File(detail.externalCacheDir, drawing.fileInfos[0].id.toString()).exists())
        picture.findViewById<View>(R.id.iv_picture).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The viewer is taken to be the latest dialog that is showing and is not an AlertDialog.
        until("viewer") { ShadowDialog.getLatestDialog().let { it !is AlertDialog && it.isShowing } }

        // author: follow, then unfollow
        val userView = detail.findViewById<HqUserView>(R.id.drawingauthor)
        until("follow button shown") { userView.findViewById<View>(R.id.addfocusbtn).isShown }
        userView.findViewById<View>(R.id.addfocusbtn).performClick()
        // Follow state is read back from the server with IsUserInMyFocused, awaited inside the
        // poll.
        until("followed") { await<Boolean> { center.IsUserInMyFocused(author.id, it) } == true }
        // The follow button is disabled while its request runs, so the second click waits for it
        // to come back.
        until("button back") { userView.findViewById<View>(R.id.addfocusbtn).isEnabled }
        userView.findViewById<View>(R.id.addfocusbtn).performClick()
        until("unfollowed") { await<Boolean> { center.IsUserInMyFocused(author.id, it) } == false }

        // praise and favourite
        detail.findViewById<View>(R.id.pnl_praise).performClick()
        // The praise count reads 1 after the click.
        until("praised") { detail.findViewById<TextView>(R.id.tv_praise).text.toString() == "1" }
        detail.findViewById<View>(R.id.pnl_favorites).performClick()
        // Favourites are read back from the server, and exactly one drawing must be listed.
        until("favourite") { await<List<HqDrawing>> { center.LoadUserFavoriteDrawings(0, it) }!!.size == 1 }

        // comments: a page, then the rest; a new one goes on top and counts
        until("comments") { commentCount(detail) == 20 }
        // Pulling up loads the next page, which holds the one remaining comment.
        pull(detail.findViewById<SmartRefreshLayout>(R.id.refreshlayout), true)
        until("more comments") { commentCount(detail) == 21 }
        detail.findViewById<EditText>(R.id.inputcomment).setText("lovely")
        detail.findViewById<View>(R.id.btn_postcomment).performClick()
        // A posted comment goes to index 0 of the adapter, and both the total and the count label
        // rise to 22.
        until("posted") { detail.FCommentAdapter!!.data[0].content == "lovely" }
        assertEquals(22, commentCount(detail))
        assertTrue(detail.findViewById<TextView>(R.id.tv_comment).text.contains("22"))
        // The screen's result intent carries modified set to true.
        assertTrue(shadowOf(detail).resultIntent.getBooleanExtra("modified", false))

        // share reaches the share stand-in
        val seen = ShareSeen()
        // Menu item 100 is the share action; the subscriber is unregistered right after, so only
        // that click is counted.
        SocialBus.getInstance().register(seen)
        shadowOf(detail).clickMenuItem(100)
        SocialBus.getInstance().unregister(seen)
        assertEquals(1, seen.events)

        // opened again, the drawing comes from the cache without asking
        val asked = ShadowAlertDialog.getLatestAlertDialog()
        val again = open(drawing)
        val box = (0 until again.findViewById<ViewGroup>(R.id.drawingimglist).childCount)
                .map { again.findViewById<ViewGroup>(R.id.drawingimglist).getChildAt(it) }.filterIsInstance<HqPlayerBox>().single()
        until("loaded from cache") { box.player!!.currentDrawing != null }
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun loggedOutPraiseAndCommentAskForLoginAndThePanelStaysUsable() {
        register("13800000022")
        // Category 2 with the single default picture.
        val drawing = publish(2, "tree")
        // Logged out after publishing, so the detail screen runs with no current user.
        com.talrara.drawing.provider.HqDrawingCenter.Logout()
        setOnline(true)
        // share before the drawing has arrived does nothing
        val early = Robolectric.buildActivity(HqDrawingDetailActivity::class.java, Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                HqDrawingDetailActivity::class.java).putExtra("drawingid", drawing.id + 100)).setup().visible().get()
        // This screen is opened for an id 100 above the published one, so FTheDrawing stays null
        // and the share item must leave it so.
        shadowOf(early).clickMenuItem(100)
        assertNull(early.FTheDrawing)
        val detail = open(drawing)

        detail.findViewById<View>(R.id.pnl_praise).performClick()
        // Each logged-out action must start the phone login screen; startedScreen consumes the
        // record, so each check sees only the latest start.
        assertEquals(HqLoginByPhoneActivity::class.java.name, startedScreen(detail))
        assertTrue(detail.findViewById<View>(R.id.pnl_praise).isEnabled)
        detail.findViewById<View>(R.id.pnl_favorites).performClick()
        assertEquals(HqLoginByPhoneActivity::class.java.name, startedScreen(detail))
        assertTrue(detail.findViewById<View>(R.id.pnl_favorites).isEnabled)
        detail.findViewById<EditText>(R.id.inputcomment).setText("hi")
        detail.findViewById<View>(R.id.btn_postcomment).performClick()
        assertEquals(HqLoginByPhoneActivity::class.java.name, startedScreen(detail))
        // No comment was posted, so the adapter stays empty.
        assertEquals(0, commentCount(detail))
    }
}
