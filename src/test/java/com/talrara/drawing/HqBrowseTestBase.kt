/*
 * Base class for the browse-screen tests. Before each test it starts a DrawingApiServer on a port
 * the system picks and points the app.host and adcenter.host properties at it. It then logs out
 * and re-initialises HqDrawingCenter and the database manager; after the test it stops the server
 * and clears the properties. await turns HqDrawingCenter's callback calls into blocking ones by
 * pumping the main looper until the callback fires, and register, login and publish are built on
 * it. host and HqFragmentHost show one fragment in a bare activity, and texts collects visible
 * text for assertions.
 */
package com.talrara.drawing

import android.app.Activity
import android.graphics.RectF
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import org.robolectric.Robolectric
import java.time.Duration
import android.os.Looper
import com.melnoto.notecore.bean.QhSvgNotePage
import com.melnoto.notecore.core.QhNoteManager
import com.melnoto.svgdraw.shapes.template.QhRectangle
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrara.drawing.classes.AccountStatus
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.provider.HqDrawingCenter
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubserver.DrawingApiServer
import java.io.File
import java.nio.file.Files

/** The browse screens against the web API stand-in, started on a free port; drawings are published through it. */
abstract class HqBrowseTestBase {
    /**
     * Set fresh in startServer for each test; tests read sent codes from it.
     */
    lateinit var server: DrawingApiServer
    /**
     * Fails with a NullPointerException until Init has run, so it is only usable after
     * startServer.
     */
    val center get() = HqDrawingCenter.instance!!

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, which port() reads back for the host
        // properties.
        server = DrawingApiServer.start(0, null)
        System.setProperty("app.host", "http://127.0.0.1:${server.port()}/")
        System.setProperty("adcenter.host", "http://127.0.0.1:${server.port()}")
        // Logout followed by Init gives each test a logged-out center, whatever the previous test
        // left.
        HqDrawingCenter.Logout()
        HqDrawingCenter.Init("test-imei")
        HqDrawingDbManager.Init()
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("app.host")
        System.clearProperty("adcenter.host")
    }

    /** Pumps the main looper, where xUtils answers, until the condition holds. */
    fun until(what: String, cond: () -> Boolean) = ScreenKit.waitFor(what, cond)

    /**
     * Runs call with a callback that stores its data and message, waits until something is stored,
     * then returns only the data. The message is dropped, and null data comes back as null, which
     * the '!!' in the helpers below turns into a failure.
     */
    fun <T> await(call: ((T?, String) -> Unit) -> Unit): T? {
        var result: Pair<T?, String>? = null
        call { data, msg -> result = Pair(data, msg) }
        until("no answer") { result != null }
        return result!!.first
    }

    /** Registers a new phone number with the SMS code the server sent, which logs it in. */
    fun register(phone: String): HqUser {
        // The first call asks for a code and returns an AccountStatus whose guid must go with the
        // code in the second call.
        val status = await<AccountStatus> { center.RegistOrLoginByPhone(phone, it) }!!
        return await<HqUser> { center.RegistAndLoginUser(phone, server.sentCode(phone), status.guid, it) }!!
    }

    /**
     * The same two steps as register, for a number already registered, ending with the code login.
     */
    fun login(phone: String): HqUser {
        val status = await<AccountStatus> { center.RegistOrLoginByPhone(phone, it) }!!
        return await<HqUser> { center.LoginUserByPhoneCode(phone, server.sentCode(phone), status.guid, it) }!!
    }

    /** Publishes one drawing as the logged-in user; `files` are the file names (a ".drawing" or a picture). */
    fun publish(cat: Int, content: String, tags: String = "", vararg files: String = arrayOf("a.jpg")): HqDrawing {
        // Names ending in .drawing become real note files in a fresh temporary folder; any other
        // name gets a three-byte body.
        val dir = Files.createTempDirectory("pub").toFile()
        val list = files.map { if (it.endsWith(".drawing")) sampleDrawing(File(dir, it)) else File(dir, it).apply { writeBytes(byteArrayOf(1, 2, 3)) } }
        return await<HqDrawing> { center.PublishDrawing(list, cat, content, tags, it) }!!
    }

    /** A one-page note with a rectangle, saved by the note core as the editor does. */
    private fun sampleDrawing(file: File): File {
        // The note is created at the file's own path, so the File returned is the one Save writes.
        val note = QhNoteManager.getInstance(RuntimeEnvironment.getApplication()).CreateNoteFile(file.path, "sample")
        val page = QhSvgNotePage(note, 480, 1000f, 1500f)
        page.initBackColor(android.graphics.Color.WHITE)
        page.AddLine(QhRectangle().apply { setFrame(RectF(100f, 200f, 400f, 500f)) })
        note.AddPage(page)
        note.Save()
        return file
    }

    /** Shows the fragment in a plain screen, as the main screen's pager does. */
    fun <T : Fragment> host(f: T): T {
        // A new host activity is built on every call. commitNow adds the fragment to its
        // android.R.id.custom frame at once, and idling the main looper then runs work the
        // fragment queued before returning.
        val screen = Robolectric.buildActivity(HqFragmentHost::class.java).setup().visible().get()
        screen.supportFragmentManager.beginTransaction().add(android.R.id.custom, f).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return f
    }

    /**
     * Advances the main looper's clock by ms, running whatever falls due within it.
     */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns the class name of the next activity the screen started, or null if none; each call
     * consumes that record.
     */
    fun startedScreen(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    class HqFragmentHost : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The app theme is set before super.onCreate so the fragment's AppCompat views inflate
            // with it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = android.R.id.custom })
        }
    }

    companion object {
        /**
         * Walks the view tree depth first, adding the text of every TextView whose own visibility
         * is VISIBLE. A hidden parent does not hide its children here, since only each view's own
         * flag is checked.
         */
        fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
            if (v is TextView && v.visibility == View.VISIBLE) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
            return out
        }
    }
}
