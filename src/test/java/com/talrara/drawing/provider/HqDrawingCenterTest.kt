/*
 * Drives HqDrawingCenter end to end against the stub API server, started fresh for each test.
 * await turns each callback-style call into a (data, message) pair by idling the main looper until
 * the callback runs. register and publish build on it to create a logged-in account and a drawing
 * with two files. The tests cover logging in by phone code, publishing and downloading, and the
 * social calls, including the author's message lists.
 */
package com.talrara.drawing.provider

import android.os.Looper
import com.talrara.drawing.classes.AccountStatus
import com.talrara.drawing.classes.HqComment
import com.talrara.drawing.classes.HqCommentMsg
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.classes.HqFollowerMsg
import com.talrara.drawing.classes.HqPraiseMsg
import com.talrara.drawing.classes.HqUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.DrawingApiServer
import java.io.File
import java.nio.file.Files

/** HqDrawingCenter against the web API stand-in, started here on a free port. */
@RunWith(RobolectricTestRunner::class)
class HqDrawingCenterTest {
    private lateinit var server: DrawingApiServer
    /**
     * Read afresh on each use, so it returns whatever instance Init made.
     */
    private val center get() = HqDrawingCenter.instance!!

    @Before
    fun start() {
        // Port 0 lets the server pick a free port. The second argument is left null here.
        server = DrawingApiServer.start(0, null)
        System.setProperty("app.host", "http://127.0.0.1:${server.port()}/")
        // Logging out before Init starts each test with no user left over from an earlier one.
        HqDrawingCenter.Logout()
        HqDrawingCenter.Init("test-imei")
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("app.host")
        // Clears the handler so a test that set onNeedLogon does not affect the next one.
        HqDrawingCenter.onNeedLogon = null
    }

    /** Runs an asynchronous call and pumps the main looper, where xUtils delivers, until its callback came. */
    private fun <T> await(call: ((T?, String) -> Unit) -> Unit): Pair<T?, String> {
        // Stays null until the callback fires. The loop gives up after 20 s, and the !! then
        // throws if no answer came.
        var result: Pair<T?, String>? = null
        call { data, msg -> result = Pair(data, msg) }
        val end = System.currentTimeMillis() + 20000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result!!
    }

    /** Registers a new phone number with the SMS code the server sent, which logs it in. */
    private fun register(phone: String): HqUser {
        // A status user of 0 marks a phone the server does not know yet. After registration the
        // same call returns 1.
        val status = await<AccountStatus> { center.RegistOrLoginByPhone(phone, it) }.first!!
        assertEquals(0, status.user)
        // The code is the one the stub server recorded as sent to this phone.
        return await<HqUser> { center.RegistAndLoginUser(phone, server.sentCode(phone), status.guid, it) }.first!!
    }

    private fun publish(content: String): HqDrawing {
        // A fresh temp folder per call holds the ".drawing" file and the ".jpg" picture. They are
        // published in category 2 with the tag "tag", and the opened drawing reports the files'
        // types in that order.
        val dir = Files.createTempDirectory("pub").toFile()
        val drawing = File(dir, "a.drawing").apply { writeText("drawing bytes") }
        val picture = File(dir, "b.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        return await<HqDrawing> { center.PublishDrawing(listOf(drawing, picture), 2, content, "tag", it) }.first!!
    }

    @Test
    fun registersByPhoneCodeThenLogsInAgain() {
        var askedToLogOn = false
        HqDrawingCenter.onNeedLogon = { askedToLogOn = true }
        // Logged out, AddFavorite returns null data and calls onNeedLogon.
        assertNull(await<Boolean> { center.AddFavorite(1, it) }.first)
        assertTrue(askedToLogOn)

        val user = register("13800000001")
        assertEquals(user.id, HqDrawingCenter.currUser!!.id)

        HqDrawingCenter.Logout()
        val status = await<AccountStatus> { center.RegistOrLoginByPhone("13800000001", it) }.first!!
        assertEquals(1, status.user)
        // The sent code plus one, modulo 10000, printed as four digits, always differs from the
        // code sent. For example, "0042" becomes "0043" and "9999" becomes "0000".
        val wrong = (server.sentCode("13800000001").toInt() + 1) % 10000
        val refused = await<HqUser> { center.LoginUserByPhoneCode("13800000001", "%04d".format(wrong), status.guid, it) }
        assertNull(refused.first)
        assertEquals("wrong code", refused.second)
        val again = await<HqUser> { center.LoginUserByPhoneCode("13800000001", server.sentCode("13800000001"), status.guid, it) }.first!!
        assertEquals(user.id, again.id)
        assertEquals(user.id, HqDrawingCenter.currUser!!.id)
    }

    @Test
    fun publishesThenListsAndOpensTheDrawing() {
        register("13800000002")
        val published = publish("my cat")

        // A fresh server holds only this drawing, so the first page of category 2 lists just its
        // id.
        val listed = await<List<HqDrawing>> { center.LoadNextDrawings(2, 0, false, it) }.first!!
        assertEquals(listOf(published.id), listed.map { it.id })
        val opened = await<HqDrawing> { center.LoadDrawingInfo(published.id, it) }.first!!
        assertEquals("my cat", opened.content)
        assertEquals(listOf(".drawing", ".jpg"), opened.fileInfos.map { it.type })
        // HttpGetter's callback takes only the file. It is adapted to await's two-argument form
        // with an empty message.
        val file = await<File> { ret -> center.HttpGetter(opened.fileInfos[0].fileUrl, File(Files.createTempDirectory("get").toFile(), "d").path) { ret(it, "") } }.first!!
        assertEquals("drawing bytes", file.readText())
    }

    @Test
    fun commentsVotesFavouritesAndFollows() {
        val author = register("13800000003")
        val drawing = publish("a tree")
        // Registering the fan makes the fan the current user, so the comment, vote, favourite and
        // follow below are the fan's.
        val fan = register("13800000004")

        assertEquals("nice", await<HqComment> { center.PostComment(drawing.id, "nice", it) }.first!!.content)
        assertTrue(await<Boolean> { center.VoteUp(drawing.id, it) }.first!!)
        assertTrue(await<Boolean> { center.AddFavorite(drawing.id, it) }.first!!)
        assertTrue(await<Boolean> { center.AddFocus(author.id, it) }.first!!)
        // A second vote on the same drawing is refused, and a null answer also counts as false.
        // The praise count of 1 confirms that the second vote was not counted.
        assertFalse(await<Boolean> { center.VoteUp(drawing.id, it) }.first ?: false)

        val seen = await<HqDrawing> { center.LoadDrawingInfo(drawing.id, it) }.first!!
        assertEquals(1, seen.praiseCount)
        assertEquals(1, seen.commentCount)
        assertTrue(seen.isVoteUp && seen.isFavorited)
        assertEquals(listOf("nice"), await<List<HqComment>> { center.LoadDrawingComments(drawing.id, 0, it) }.first!!.map { it.content })
        assertEquals(listOf(drawing.id), await<List<HqDrawing>> { center.LoadUserFavoriteDrawings(0, it) }.first!!.map { it.id })
        assertEquals(listOf(drawing.id), await<List<HqDrawing>> { center.LoadFinds(0, false, it) }.first!!.map { it.id })
        assertTrue(await<Boolean> { center.IsUserInMyFocused(author.id, it) }.first!!)

        // the author sees the fan in the message lists
        val status = await<AccountStatus> { center.RegistOrLoginByPhone("13800000003", it) }.first!!
        // Logging in again by phone code switches the current user back to the author.
        await<HqUser> { center.LoginUserByPhoneCode("13800000003", server.sentCode("13800000003"), status.guid, it) }
        assertEquals(listOf(fan.id), await<List<HqPraiseMsg>> { center.LoadMyPraises(0, it) }.first!!.map { it.userId })
        assertEquals(listOf("nice"), await<List<HqCommentMsg>> { center.LoadMyComments(0, it) }.first!!.map { it.content })
        assertEquals(listOf(fan.id), await<List<HqFollowerMsg>> { center.LoadMyFollowers(0, it) }.first!!.map { it.userId })
    }
}
