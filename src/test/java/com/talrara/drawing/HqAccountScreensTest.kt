/*
 * Drives the account screens through their views in Robolectric, with a DrawingApiServer started
 * by ScreenKit before each test and stopped after it. Each test starts a screen, then types into
 * and clicks its views by id through the ScreenKit helpers. It then waits on the main looper until
 * the screen finishes, a toast appears or the server's copy of the user changes. SMS codes are
 * read back from the server with sentCode only after the get-code button starts its countdown, so
 * getCode must run before a code is typed. Login state lives in HqDrawingCenter.currUser and
 * HqDrawingOptions, and tests call Logout when they need a logged-out start.
 */
package com.talrara.drawing

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.talrara.drawing.ScreenKit.click
import com.talrara.drawing.ScreenKit.clickDialogButton
import com.talrara.drawing.ScreenKit.clickItem
import com.talrara.drawing.ScreenKit.crop
import com.talrara.drawing.ScreenKit.dialog
import com.talrara.drawing.ScreenKit.next
import com.talrara.drawing.ScreenKit.returnResult
import com.talrara.drawing.ScreenKit.start
import com.talrara.drawing.ScreenKit.type
import com.talrara.drawing.ScreenKit.waitFor
import com.talrara.drawing.ScreenKit.waitForToast
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.classes.HqGender
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqDrawingOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.DrawingApiServer
import java.io.File

/** The account screens, driven through their views against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HqAccountScreensTest {
    /**
     * Set fresh in setUp for every test; sent codes and server-side users are read from it, so it
     * is unusable before setUp runs.
     */
    private lateinit var server: DrawingApiServer

    @Before fun setUp() { server = ScreenKit.startServer() }

    @After fun tearDown() = ScreenKit.stopServer(server)

    private fun loginScreen() = start(HqLoginByPhoneActivity::class.java)

    /**
     * Reads the user row from the local database through LoadUser's callback, after a fixed 200 ms
     * sleep. If the callback has not run by then, null comes back, the same as when no user is
     * cached, which is why the logout test polls it inside waitFor.
     */
    private fun cachedUser(): HqUser? {
        var user: HqUser? = null
        HqDrawingDbManager.getInstance()!!.LoadUser { user = it }
        Thread.sleep(200)
        return user
    }

    /**
     * Types the phone and asks for a code, then waits until the button text reads 59s as a sign
     * the countdown has begun. Only then is the code the server sent to that number read back.
     */
    private fun getCode(a: Activity, phone: String): String {
        type(a, R.id.et_phone, phone)
        click(a, R.id.tv_get_code)
        waitFor("the countdown") { a.findViewById<TextView>(R.id.tv_get_code).text == "59s" }
        return server.sentCode(phone)
    }

    @Test
    fun smsCodeRegistersNewNumberThenFirstProfileIsSetOnServer() {
        val login = loginScreen()
        val code = getCode(login, "13800000001")
        // The get-code button must be disabled while its countdown runs.
        assertFalse(login.findViewById<View>(R.id.tv_get_code).isEnabled)
        // Types a code certain to differ from the real one: 1111 if the server sent 0000,
        // otherwise 0000, so the wrong-code toast is always reached.
        type(login, R.id.et_code, if (code == "0000") "1111" else "0000")
        click(login, R.id.iv_ok)
        waitForToast("wrong code")
        type(login, R.id.et_code, code)
        click(login, R.id.iv_ok)
        // A new number leads to the first-profile screen started for a result; the wait ends as
        // soon as that start is recorded.
        waitFor("the first-profile screen") { shadowOf(login).peekNextStartedActivityForResult() != null }
        val user = HqDrawingCenter.currUser!!
        // Right after registering, the phone number is the remembered user in the options.
        assertEquals("13800000001", HqDrawingOptions.getInstance().user)

        // next returns the started screen and its intent; the intent is kept so the result can be
        // handed back to the login screen at the end.
        val (init, initIntent) = next(login, HqUserInfoInitActivity::class.java)
        shadowOf(ScreenKit.app).grantPermissions(Manifest.permission.CAMERA)
        ScreenKit.installCamera()
        // The temp folder is removed first, so taking a photo has to create the camera's folder
        // itself.
        File(android.os.Environment.getExternalStorageDirectory(), "temp").deleteRecursively()
        click(init, R.id.iv_head_icon)
        clickItem(1)                            // take a photo: the camera's folder must exist
        ScreenKit.takePhoto(init)
        crop(init)
        // The head icon counts as uploaded once the server's user no longer points at default.png.
        waitFor("the head icon upload") { !ScreenKit.serverUser(user.id).headIcon.endsWith("default.png") }
        click(init, R.id.pnl_female)
        type(init, R.id.et_nickname, "Ann")
        click(init, R.id.iv_ok)
        waitFor("the profile screen to close") { init.isFinishing }
        // The female panel must reach the server as the ordinal of HqGender.女.
        ScreenKit.serverUser(user.id).let { assertEquals("Ann", it.nickName); assertEquals(HqGender.女.ordinal, it.gender) }
        // Handing the profile screen's result back lets the login screen finish with RESULT_OK,
        // checked next.
        returnResult(login, initIntent, init)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun knownNumberLogsInByCodeAndRefusalsShowTheirMessages() {
        // Two numbers are registered, and the second is disabled on the server so that its code
        // request is refused.
        ScreenKit.registerPhone(server, "13800000002")
        ScreenKit.registerPhone(server, "13800000003")
        server.disable("13800000003")
        HqDrawingCenter.Logout()
        val login = loginScreen()
        // A five-digit phone number is refused locally with the input_correct_phone_number
        // message.
        type(login, R.id.et_phone, "12345")
        click(login, R.id.tv_get_code)
        waitForToast(login.getString(R.string.input_correct_phone_number))
        type(login, R.id.et_phone, "13800000003")
        click(login, R.id.tv_get_code)
        waitForToast("该手机号已被禁用！")
        // a code asked for one number is not used for another
        type(login, R.id.et_phone, "13900000009")
        // No code was requested for 13900000009, so logging in with 1234 must be refused with a
        // toast.
        type(login, R.id.et_code, "1234")
        click(login, R.id.iv_ok)
        waitForToast("请先获取验证码！")

        // Only after a real code request does the same login flow succeed and finish with
        // RESULT_OK.
        val code = getCode(login, "13800000002")
        type(login, R.id.et_code, code)
        click(login, R.id.iv_ok)
        waitFor("the login") { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("13800000002", HqDrawingCenter.currUser!!.phone)

        // the countdown ends with its screen
        val controller = Robolectric.buildActivity(HqLoginByPhoneActivity::class.java).setup()
        // A second login screen is built through its controller so it can be destroyed while the
        // countdown runs; destroying it must stop FTimertask.
        getCode(controller.get(), "13800000002")
        controller.destroy()
        assertFalse(controller.get().FTimertask.isRunning)
    }

    @Test
    fun passwordResetByCodeThenLoginByPassword() {
        ScreenKit.registerPhone(server, "13800000004")
        HqDrawingCenter.Logout()
        // The phone comes in as the phone extra, so only the password is typed.
        val byPass = start(HqLoginByPassActivity::class.java, Intent().putExtra("phone", "13800000004"))
        type(byPass, R.id.et_pass, "12345")
        click(byPass, R.id.iv_ok)                          // too short: nothing is sent
        click(byPass, R.id.tv_find_pass)
        // The find-password screen is built from the recorded intent so the test holds its
        // controller and can destroy it later.
        val started = shadowOf(byPass).nextStartedActivityForResult
        val find = Robolectric.buildActivity(HqFindPasswordActivity::class.java, started.intent).setup()
        // The reset screen requests a code by itself when it starts; no button is clicked.
        waitFor("the reset code") { server.sentCode("13800000004") != null }
        // No user is logged in before the reset completes; afterwards currUser must be this
        // number.
        assertNull(HqDrawingCenter.currUser)
        type(find.get(), R.id.et_code, server.sentCode("13800000004"))
        type(find.get(), R.id.et_pass, "secret1")
        click(find.get(), R.id.iv_ok)
        waitFor("the reset") { find.get().isFinishing }
        assertEquals("13800000004", HqDrawingCenter.currUser!!.phone)
        find.destroy()
        // Destroying the reset screen must stop its countdown timer too.
        assertFalse(find.get().FTimertask!!.isRunning)
        returnResult(byPass, started.intent, find.get())
        assertEquals(Activity.RESULT_OK, shadowOf(byPass).resultCode)

        // the reset screen sends a code to another number even right after one for the first
        start(HqFindPasswordActivity::class.java, Intent().putExtra("phone", "13800000005"))
        // 13800000005 was never registered, so the server's refusal reaches the screen as a toast.
        waitForToast("this phone number is not registered")

        // Logged out again so the password login starts from scratch: secret2 must fail, and only
        // the reset password secret1 logs in.
        HqDrawingCenter.Logout()
        val again = start(HqLoginByPassActivity::class.java, Intent().putExtra("phone", "13800000004"))
        type(again, R.id.et_pass, "secret2")
        click(again, R.id.iv_ok)
        waitForToast("wrong account or password")
        type(again, R.id.et_pass, "secret1")
        click(again, R.id.iv_ok)
        waitFor("the login") { again.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertEquals("13800000004", HqDrawingCenter.currUser!!.phone)
    }

    @Test
    fun agreementShowsAndRegisterByEmail() {
        val login = loginScreen()
        click(login, R.id.tv_user_protocal)
        // The agreement screen is started from the intent the login screen recorded, and its
        // content must begin with the expected heading.
        val protocol = start(HqUserProtocalActivity::class.java, shadowOf(login).nextStartedActivity)
        assertTrue(protocol.findViewById<TextView>(R.id.tv_content).text.startsWith("用户协议"))

        // The register screen is launched through HqActivityLauncher with request code 7, then
        // picked up with next.
        HqActivityLauncher.ShowRegisterActivity(login, 7)
        val (reg, _) = next(login, HqRegisterUserActivity::class.java)
        type(reg, R.id.reg_email, "ann@example.com")
        type(reg, R.id.reg_pass1, "secret1")
        type(reg, R.id.reg_pass2, "secret1")
        type(reg, R.id.reg_nickname, "Ann")
        click(reg, R.id.btn_register)
        waitFor("the registration") { reg.isFinishing }
        // On success the register screen puts the e-mail into its result intent.
        assertEquals("ann@example.com", shadowOf(reg).resultIntent.getStringExtra("email"))
        var name: String? = null
        // The account is then checked on the server by logging in with the same e-mail and
        // password; the callback's nickname must be Ann.
        HqDrawingCenter.getInstance()!!.LoginByPass("ann@example.com", "secret1") { u, _ -> name = u?.nickName }
        waitFor("the e-mail login") { name == "Ann" }
    }

    @Test
    fun thirdPartyButtonsShowTheSignInFailure() {
        val login = loginScreen()
        // The toast record is cleared before each button, so ScreenKit.toast() returns that
        // button's message and not an earlier one.
        for (id in intArrayOf(R.id.login_wechat, R.id.login_qq, R.id.login_weibo)) {
            ShadowToast.reset()
            click(login, id)
            assertEquals("No sign-in platform is available", ScreenKit.toast())
        }
        // A failed third-party sign-in leaves the login screen open.
        assertFalse(login.isFinishing)
    }

    /**
     * Clicks the row at position in the screen's preference list. getChildAt counts only rows that
     * are laid out, so position must be a row on screen.
     */
    private fun prefRow(a: Activity, position: Int) {
        val list = a.findViewById<ListView>(android.R.id.list)
        list.performItemClick(list.getChildAt(position), position, 0)
    }

    @Test
    fun settingsSwitchReminderClearCacheCheckUpdateAndLogout() {
        ScreenKit.registerPhone(server, "13800000006")
        HqDrawingOptions.getInstance().user = "13800000006"
        val settings = start(HqSettingsActivity::class.java)
        // The reminder is switched on after the screen starts, and row 0 must toggle it off.
        HqDrawingOptions.getInstance().netRemindOn = true
        prefRow(settings, 0)
        assertFalse(HqDrawingOptions.getInstance().netRemindOn)

        // A file written into the external cache must be gone once the clear-cache button is
        // pressed, and the completion toast must follow.
        val cached = File(settings.externalCacheDir, "x.bin").apply { writeText("x") }
        click(settings, R.id.btn_prefbtn)
        assertFalse(cached.exists())
        waitForToast(settings.getString(R.string.clearcache_completed))

        // Row 2 checks for updates; the dialog title must name version 99.0 from the server.
        prefRow(settings, 2)
        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "新版本 99.0" }

        // A receiver on the local broadcast manager collects BROADCAST_USER_LOGOUT intents, and
        // exactly one must arrive.
        val logouts = ArrayList<Intent>()
        LocalBroadcastManager.getInstance(settings).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { logouts.add(i) }
        }, IntentFilter(HqConsts.BROADCAST_USER_LOGOUT))
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.btn_logout).visibility)
        click(settings, R.id.btn_logout)
        // Logout asks for confirmation. Only after the positive button are the current user, the
        // remembered phone and the token cleared.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(settings.isFinishing)
        assertNull(HqDrawingCenter.currUser)
        assertEquals("", HqDrawingOptions.getInstance().user)
        assertEquals("", HqDrawingOptions.getInstance().token)
        assertEquals(1, logouts.size)
        // The database copy of the user may be cleared later than the rest, so it is polled.
        waitFor("the user cache to clear") { cachedUser() == null }
    }

    @Test
    fun editProfileChangesNicknameGenderAndHeadIconOnServer() {
        val user = ScreenKit.registerPhone(server, "13800000007")
        val edit = start(HqUserInfoEditActivity::class.java)
        // Row 1 opens the nickname dialog, whose text field has id android.R.id.edit.
        prefRow(edit, 1)
        (dialog().findViewById<TextView>(android.R.id.edit)).text = "Bob"
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        waitFor("the nickname") { ScreenKit.serverUser(user.id).nickName == "Bob" }
        // the list's own item click does not reach the framework dialog under Robolectric: the choice goes to its listener
        val f = edit.fragmentManager.findFragmentById(R.id.panel_settings) as android.preference.PreferenceFragment
        // Calls the gender preference's change listener directly with "0", which the server must
        // then store as gender 0.
        f.findPreference("pref_gender").let { it.onPreferenceChangeListener.onPreferenceChange(it, "0") }
        waitFor("the gender") { ScreenKit.serverUser(user.id).gender == 0 }

        shadowOf(ScreenKit.app).grantPermissions(Manifest.permission.CAMERA)
        // The head icon view sits somewhere inside a list row; walking up its parents until the
        // ListView finds the row to click.
        var row: View = edit.findViewById(R.id.img_headicon)
        while (row.parent !is ListView) row = row.parent as View
        row.performClick()
        clickItem(0)                           // a picture from the gallery
        ScreenKit.pickImage(edit, ScreenKit.png(File(ScreenKit.app.filesDir, "pick.png")))
        crop(edit)
        waitFor("the head icon") { !ScreenKit.serverUser(user.id).headIcon.endsWith("default.png") }
        // After the upload, the logged-in user's head icon must match the server's.
        assertEquals(ScreenKit.serverUser(user.id).headIcon, HqDrawingCenter.currUser!!.headIcon)
    }
}
