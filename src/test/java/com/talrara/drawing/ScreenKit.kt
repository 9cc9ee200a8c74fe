/*
 * Helpers shared by the screen tests, all driven through Robolectric shadows. startServer brings
 * up the local API server, points the app's host properties at its port and resets the center,
 * database and login. stopServer undoes this. waitFor pumps the main looper until a condition
 * holds, and most other helpers rely on it or on an explicit idle. The remaining helpers act as
 * the user or as outside apps: they pull refresh layouts, click dialogs and menus, find views by
 * text, and answer camera, gallery and crop screens with pictures and results.
 */
package com.talrara.drawing

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.provider.HqDrawingCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubserver.DrawingApiServer
import java.io.File
import java.time.Duration

/** Shared steps of the screen tests: the server stand-in, waiting for replies, and the outside apps. */
object ScreenKit {
    /**
     * The Robolectric application context, read again on every access.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs in a fixed order. Storage is marked mounted and the file provider's cache is cleared
     * first. Then the server starts on port 0, so the system picks a free port, and both host
     * properties point at that port. Last, the center and database are initialised and any
     * logged-in user is logged out.
     */
    fun startServer(): DrawingApiServer {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // the file provider keeps the storage roots of an earlier test's folders
        (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val server = DrawingApiServer.start(0, "99.0")
        System.setProperty("app.host", "http://127.0.0.1:${server.port()}/")
        System.setProperty("homepage.host", "http://127.0.0.1:${server.port()}")
        HqDrawingCenter.Init("imei-test")
        HqDrawingDbManager.Init()
        HqDrawingCenter.Logout()
        return server
    }

    /**
     * Clears the host properties as well as stopping the server.
     */
    fun stopServer(server: DrawingApiServer) {
        server.stop()
        System.clearProperty("app.host")
        System.clearProperty("homepage.host")
    }

    /** Runs the main looper (and the clock, for the screens' delayed posts) until the condition holds. */
    fun waitFor(what: String, cond: () -> Boolean) {
        // 20 seconds in all. Each round advances the main looper's clock by 10 ms, so delayed
        // posts come due, and sleeps 10 ms of real time for background replies. The condition is
        // checked once more after the loop so one that turns true at the deadline still passes.
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        if (!cond()) fail("timed out waiting for $what")
    }

    /** Pulls the refresh layout down (refresh) or up (load more); up does nothing, and answers false, once the list said it has no more. */
    fun pull(layout: SmartRefreshLayout, up: Boolean): Boolean {
        // Reads a private boolean field of the layout by reflection. Both checks below use it to
        // tell whether a load-more would do anything.
        fun flag(name: String) = SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.getBoolean(layout)
        // For example, once a user's 22 drawings are all loaded and the list reports no more data,
        // an upward pull returns false without starting anything.
        if (up && (flag("FNoMoreData") || !flag("FEnableLoadmore"))) return false
        // Calls the layout's private start method directly, skipping the touch gesture.
        SmartRefreshLayout::class.java.getDeclaredMethod(if (up) "startLoadmore" else "startRefresh").apply { isAccessible = true }.invoke(layout)
        return true
    }

    /**
     * Online means a connected mobile network. Offline means no active network at all, a null
     * network info.
     */
    fun setOnline(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    /** Gives the device a phone's free memory: Robolectric reports none, and the note core's boards then refuse their buffer. */
    /** Whether the receiver is registered with the app's LocalBroadcastManager. */
    fun listens(receiver: Any?) = (LocalBroadcastManager::class.java.getDeclaredField("mReceivers")
            .apply { isAccessible = true }.get(LocalBroadcastManager.getInstance(app)) as Map<*, *>).containsKey(receiver)

    /**
     * 512 L shl 20 is 512 × 1,048,576 bytes available and 2048 L shl 20 is the total, both set on
     * the shadowed ActivityManager's memory info.
     */
    fun phoneMemory() = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(
        ActivityManager.MemoryInfo().apply { availMem = 512L shl 20; totalMem = 2048L shl 20 })

    /**
     * The text of the most recent toast, or null when none has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * The failure message includes the last toast seen, so a wrong text shows up in the test
     * output.
     */
    fun waitForToast(text: String) = waitFor("toast \"$text\" (last: ${toast()})") { toast() == text }

    /** Registers (or logs in) the phone through the API, as the SMS screen would. */
    fun registerPhone(server: DrawingApiServer, phone: String): HqUser {
        // The two calls are chained. The first reply's guid, plus the code the server recorded as
        // sent to this phone, feed the registration call. Only that second callback sets the user,
        // so waitFor blocks until the whole chain has answered.
        var user: HqUser? = null
        HqDrawingCenter.getInstance()!!.RegistOrLoginByPhone(phone) { st, _ ->
            HqDrawingCenter.getInstance()!!.RegistAndLoginUser(phone, server.sentCode(phone), st!!.guid) { u, _ -> user = u }
        }
        waitFor("registration of $phone") { user != null }
        return user!!
    }

    /** The server's own view of a user. */
    fun serverUser(id: Int): HqUser {
        // GetUserById answers through a callback, so the result is held in a local and waited for.
        var user: HqUser? = null
        HqDrawingCenter.getInstance()!!.GetUserById(id) { user = it }
        waitFor("user $id") { user != null }
        return user!!
    }

    /**
     * setup() takes the activity through create, start and resume. Unlike the screens opened in
     * HqUserSpaceTest, it is not made visible.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The next screen the activity opened for a result, checked to be of the class, started with its intent. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): Pair<T, Intent> {
        // Takes the next start-for-result from the activity's shadow and checks its target class.
        // It then builds that activity from the same intent and returns the intent too, for a
        // later returnResult.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        return start(cls, started.intent) to started.intent
    }

    /** Hands the finished screen's result back to the one that opened it with the intent. */
    fun returnResult(from: Activity, intent: Intent, done: Activity) =
        shadowOf(from).receiveResult(intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)

    /**
     * The latest alert dialog shown. The !! fails the test if no dialog has been shown.
     */
    fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()!!

    fun clickItem(item: Int) = shadowOf(dialog()).clickOnItem(item)

    /**
     * which is one of the dialog's BUTTON_ constants. Idling afterwards runs any work the click
     * posted to the main looper.
     */
    fun clickDialogButton(which: Int) {
        dialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Finds the toolbar item whose title equals the string resource. first throws if there is no
     * such item.
     */
    fun menu(a: Activity, title: Int) =
        a.findViewById<Toolbar>(R.id.toolbar).menu.let { m -> (0 until m.size()).map { m.getItem(it) }.first { it.title == a.getString(title) } }

    /**
     * Fires the item's action through the menu with no flags, as if it had been tapped.
     */
    fun clickMenu(a: Activity, title: Int) = a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(menu(a, title).itemId, 0)

    /**
     * Depth-first, in child order, returning the first TextView whose whole text equals `text`, or
     * null.
     */
    fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Writes a 40 × 30 PNG filled with one colour, creating the parent folders first. The colour
     * literal is a Long in Kotlin and toInt keeps its 32 bits as an ARGB Int.
     */
    fun png(file: File, color: Int = 0xff3366cc.toInt()): File {
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** A camera app: it answers the capture intent by writing a picture to the EXTRA_OUTPUT it was given. */
    fun installCamera() = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "test.camera"; name = "Camera" } })

    /**
     * Acts as the camera: it checks that the activity asked for a capture, writes a blank 40 × 30
     * JPEG at quality 90 to the EXTRA_OUTPUT URI, and answers RESULT_OK with no data intent, since
     * the picture is already at that URI.
     */
    fun takePhoto(from: Activity) {
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val out = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(out)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, null)
    }

    /** The user picks a picture in the gallery the activity opened. */
    fun pickImage(from: Activity, file: File) {
        // Checks that the activity asked to pick, then answers RESULT_OK with the file's file: URI
        // as the intent data.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Confirms the crop screen the activity opened and hands its result back. */
    fun crop(from: Activity) {
        // Opens the CropImage activity the caller started and clicks the view showing the
        // platform's OK text. Once it has finished with RESULT_OK, its result is passed back to
        // the caller.
        val (cropper, intent) = next(from, com.android.camera.CropImage::class.java)
        findText(cropper.window.decorView, cropper.getString(android.R.string.ok))!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        returnResult(from, intent, cropper)
    }
}
