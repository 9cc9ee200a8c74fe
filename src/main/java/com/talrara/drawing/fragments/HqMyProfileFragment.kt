/*
 * Shows the current user's nickname, follow and fan counts and head icon, sends taps on its panels
 * to other screens, and fills an ad strip from a remote source. InitControls wires the panels,
 * fills the user info, registers a local receiver for login and logout broadcasts, and then loads
 * the ads. The user info is re-read from HqDrawingCenter.currUser when such a broadcast arrives or
 * when the edit or login screen returns. The receiver is removed again in onDestroy.
 */
package com.talrara.drawing.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talrara.drawing.R
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.controls.FYLineBtn
import com.talrara.drawing.controls.TommAdControl
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.drawing.utils.HqXUtilsExt
import com.talrara.hqcommon.HqBaseFragmentV4
import com.talrara.webapi.HqWebApiBase
import com.melnoto.netutils.QhWebUtils

import org.xutils.image.ImageOptions
import org.xutils.x

class HqMyProfileFragment : HqBaseFragmentV4() {

    /**
     * Posts the delayed re-enabling of tapped panels and the delayed retry of the head icon load.
     */
    val FHandler = Handler()
    /**
     * Both request codes are checked in onActivityResult, where either one triggers a reload of
     * the user info.
     */
    private val REQUEST_CODE_USERINFO_EDIT = 2001
    private val REQUEST_CODE_USERLOGIN = 20021



    //用户登录广播接收器：
    private val FUserLoginReceiver = object : BroadcastReceiver() {
        // The intent's action is ignored, so login and logout both re-read whatever currUser now
        // holds.
        override fun onReceive(context: Context?, intent: Intent?) {
            LoadUserInfos()
        }
    }

    init {
        title = "我"
        setHasOptionsMenu(true)
    }

    override fun getViewResourceId(): Int {
        return R.layout.fragment_myprofile
    }

    /**
     * When no user is logged in, this opens the login screen with REQUEST_CODE_USERLOGIN so that
     * onActivityResult refreshes the info afterwards. It returns false so the caller skips its own
     * action.
     */
    private fun CheckIsUserLogin() = if (HqDrawingCenter.currUser == null) {
        HqActivityLauncher.ShowLoginActivity(activity, REQUEST_CODE_USERLOGIN)
        false
    } else true

    /**
     * Shared by six panels. The tapped view is disabled at once and re-enabled 800 ms later, so a
     * quick second tap is ignored. Ids not matched below are still disabled briefly.
     */
    private val MyClickListener: (View) -> Unit = {

        it.isEnabled = false
        FHandler.postDelayed(Runnable { it.isEnabled = true }, 800)
        when (it.id) {
            R.id.panel_userinfo -> {
                if (CheckIsUserLogin())
                    HqActivityLauncher.ShowUserInfoEditActivity(activity, REQUEST_CODE_USERINFO_EDIT)
            }
            R.id.panel_userfavourates -> {
                if (CheckIsUserLogin())
                    HqActivityLauncher.ShowUserFavouratesActivity(activity)
            }
            R.id.panel_myfocused -> {
                if (CheckIsUserLogin())
                    HqActivityLauncher.ShowMyFocusedActivity(activity)
            }
            R.id.panel_userspace -> {
                if (CheckIsUserLogin())
                    // The !! relies on CheckIsUserLogin having just seen a non-null currUser.
                    HqActivityLauncher.ShowUserSpaceAcitivity(activity, HqDrawingCenter.currUser!!)
            }
        //我的设置：跳转到设置界面，无需登录
            R.id.panel_mysettings -> HqActivityLauncher.ShowSettingsActivity(activity)
            R.id.panel_buynote -> {
                QhWebUtils.OpenLink(context, "http://notes.example/note.html")
            }

        }
    }


    /**
     * Adapts TommAdControl to xUtils image loading, HTTP string fetching, link opening and
     * FYLineBtn views. The provider must be set before Load is called.
     */
    private fun LoadTommAd() {
        var cc = fRootView!!.findViewById(R.id.tommad) as TommAdControl

        cc.SetContentProvider(object : TommAdControl.ITommContentProvider {
            override fun DisplayImage(imageurl: String, iv: ImageView) {
                x.image().bind(iv, imageurl, ImageOptions.DEFAULT)
            }

            override fun DownloadString(url: String, callback: TommAdControl.ITommContentEvent?) {
                // A null or empty response is reported through OnError, and the exception argument
                // is not looked at.
                HqWebApiBase.HttpGetString(url, null) { callbackstring, ex ->
                    if (TextUtils.isEmpty(callbackstring) == false)
                        callback?.OnGetResult(this, callbackstring!!)
                    else
                        callback?.OnError(this)
                }
            }

            override fun OnAdClicked(item: TommAdControl.TommAdItem) {
                QhWebUtils.OpenLink(this@HqMyProfileFragment.activity, item.Link)
            }

            // Each ad becomes a line button with an HTML-formatted title. A colour such as
            // "#FF0000" is applied, but a null or unparsable colour throws inside parseColor, the
            // exception is swallowed, and the button keeps its default colour.
            override fun OnCreateAdView(item: TommAdControl.TommAdItem): View? {
                var ret = FYLineBtn(this@HqMyProfileFragment.activity)
                ret.SetText(Html.fromHtml(item.Title))
                try {
                    ret.SetBackColor(Color.parseColor(item.BackColor))
                } catch (ex: Exception) {

                }
                try {
                    ret.SetTextColor(Color.parseColor(item.Color))
                } catch (ex: Exception) {

                }
                ret.SetGoVisible(false)
                ret.SetTextSize(item.Size)
                return ret
            }
        })

        cc.Load()


    }

    /**
     * Needs fRootView, so it only works after the view exists. The count views open the focused
     * screen without the login check or the tap delay.
     */
    private fun LoadUserInfos() {

        var usernickname: TextView = fRootView!!.findViewById(R.id.usernickname) as TextView
        var userhead: ImageView = fRootView!!.findViewById(R.id.userheadicon) as ImageView
        var focusedcount: TextView = fRootView!!.findViewById(R.id.focusedcount) as TextView
        var fanscount = fRootView!!.findViewById(R.id.fanscount) as TextView

        if (HqDrawingCenter.currUser != null) {
            usernickname.setText(HqDrawingCenter.currUser?.nickName)
            focusedcount.setText(getString(R.string.focusedcount, HqDrawingCenter.currUser!!.follows))
            fanscount.setText(getString(R.string.fanscount, HqDrawingCenter.currUser!!.followers))

            focusedcount.setOnClickListener { HqActivityLauncher.ShowMyFocusedActivity(context!!) }
            fanscount.setOnClickListener { HqActivityLauncher.ShowMyFocusedActivity(context!!) }

        } else {
            // Logged out: placeholder text, empty counts and the default icon. The bind below
            // still runs, with a null headIcon.
            usernickname.setText(R.string.pleaselogin)
            focusedcount.text = ""
            fanscount.text = ""
            userhead.setImageResource(R.drawable.ic_account_box_24dp)
        }

        //加载用户头像，失败时2秒后重试一次
        x.image().bind(userhead, HqDrawingCenter.currUser?.headIcon, HqImageOptions.hugeHeadIconOptions
                , object : HqXUtilsExt.AbLoadImageCallBack() {
            // The retry reads currUser when it fires, not when it failed, and passes no callback,
            // so a second failure is not retried.
            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                FHandler.postDelayed({
                    x.image().bind(userhead, HqDrawingCenter.currUser?.headIcon, HqImageOptions.hugeHeadIconOptions
                    )
                }, 2000)
            }
        })


    }


    /**
     * panel_myworking gets its own listener, so it has neither the login check nor the 800 ms tap
     * delay.
     */
    override fun InitControls(view: View) {

        var panel_userinfo = view.findViewById<View>(R.id.panel_userinfo)
        var panel_userfavourates = view.findViewById<View>(R.id.panel_userfavourates)
        var panel_userspace = view.findViewById<View>(R.id.panel_userspace)
        var panel_mysettings = view.findViewById<View>(R.id.panel_mysettings)


        var panel_myfocused = view.findViewById<View>(R.id.panel_myfocused)
        var panel_myworking = view.findViewById<View>(R.id.panel_myworking)
        var panel_buynote = view.findViewById<View>(R.id.panel_buynote)

        panel_myworking.setOnClickListener { HqActivityLauncher.ShowMyWorkingActivity(activity) }

        panel_userspace.setOnClickListener(MyClickListener)
        panel_userfavourates.setOnClickListener(MyClickListener)
        panel_userinfo.setOnClickListener(MyClickListener)
        panel_mysettings.setOnClickListener(MyClickListener)
        panel_myfocused.setOnClickListener(MyClickListener)
        panel_buynote.setOnClickListener(MyClickListener)



        LoadUserInfos()

        setTitle("")

        // One filter matches both the login and the logout action.
        LocalBroadcastManager.getInstance(activity).registerReceiver(FUserLoginReceiver,
                IntentFilter(HqConsts.BROADCAST_USER_LOGIN).also { it.addAction(HqConsts.BROADCAST_USER_LOGOUT) })


        LoadTommAd()

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The user info is reloaded whatever the resultCode is, so a cancelled login still redraws
        // the logged-out state.
        if (requestCode == REQUEST_CODE_USERINFO_EDIT || requestCode == REQUEST_CODE_USERLOGIN) {
            LoadUserInfos()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Undoes the registration made in InitControls.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(FUserLoginReceiver)
        super.onDestroy()
    }

    override fun OnActivated() {
        // Clears the title again each time the fragment is activated, as InitControls did.
        setTitle("")
    }

    override fun OnPermissionGranted(permission: String) {
    }

    override fun OnBackKeyPressed(): Boolean {
        return false
    }
}
