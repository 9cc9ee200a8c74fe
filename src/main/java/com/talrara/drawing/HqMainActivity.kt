/*
 * Runs the app's main screen: four fragment pages in a ViewPager, tied to a five-item bottom bar
 * whose middle item opens a popup for creating or publishing drawings instead of a page.
 * SetupActivity fixes the start-up order: init the drawing center, queue a token login after one
 * second, show the splash for a result, load the cached user when offline, build the controls,
 * then queue an update check after sixty seconds. When the splash returns RESULT_OK, the storage
 * permission request follows. A login result is broadcast. FCurrFragment tracks the visible page
 * and gets activity results and back presses before the activity does.
 */
package com.talrara.drawing

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.talrara.drawing.adapters.HqFragmentAdapter
import com.talrara.drawing.controls.HqNewActionWindow
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.fragments.HqDrawingSquareFragment
import com.talrara.drawing.fragments.HqFindFragment
import com.talrara.drawing.fragments.HqMessageFragment
import com.talrara.drawing.fragments.HqMyProfileFragment
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.provider.HqDrawingsMgr
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqDrawingOptions
import com.talrara.drawinglib.view.QhNotePageListActivity
import com.talrara.hqcommon.HqBaseActivity
import com.talrara.hqcommon.HqBaseFragmentV4
import com.talrara.utils.HqApkDownloader
import com.talrara.utils.HqAppVersionInfo
import com.talrara.utils.HqVersionChecker
import com.talrara.utils.HqVersionUpgrader
import com.google.android.gms.ads.MobileAds
import com.melnoto.fileutils.QhFileUtils
import com.melnoto.netutils.QhNetUtils
import java.io.File
import me.majiajie.pagerbottomtabstrip.PageNavigationView
import me.majiajie.pagerbottomtabstrip.a.OnTabItemSelectedListener
import me.majiajie.pagerbottomtabstrip.item.MaterialItemView
import me.majiajie.pagerbottomtabstrip.item.OnlyIconMaterialItemView

class HqMainActivity : HqBaseActivity() {
    /**
     * Request codes that onActivityResult uses to tell the splash result from the login result.
     */
    private val REQUEST_CODE_SPLASH_ACTIVITY: Int    = 1021
    private val REQUEST_BASIC_PERMISSION: Int        = 2232
    private val REQUEST_CODE_LOGIN: Int    = 19089

    /**
     * Time of the last back press that showed the quit toast. Because it starts at 0, the first
     * press always gives a difference above 2000 ms and so only shows the toast.
     */
    private var FExitTime: Long  = 0
    /**
     * Set in InitControls and replaced on every page change. onBackPressed dereferences it with
     * !!, so InitControls must run before any back press.
     */
    private var FCurrFragment : HqBaseFragmentV4? = null

    /**
     * Only write-external-storage is requested. onActivityResult calls this after the splash
     * returns RESULT_OK.
     */
    private fun CheckPermissons() {
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_BASIC_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                           permissions: Array<out String>,
                                           grantResults: IntArray) {

        // Only the first grant result is checked. An empty array, as from a cancelled dialog,
        // shows nothing. A denial shows a toast and is not requested again.
        if (requestCode == REQUEST_BASIC_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"no permission",Toast.LENGTH_LONG).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * A null or empty stored token skips login. Otherwise the result is broadcast whether or not
     * login succeeded, with isOk carrying the outcome.
     */
    private fun DoTokenLogin() {
        val token = HqDrawingOptions.instance!!.token
        if (!TextUtils.isEmpty(token))
            HqDrawingCenter.instance!!.Login_Token(token) { isOk, _ ->
                HqActivityLauncher.SendLoginResultBroadcast(this, isOk)
            }
    }

    private fun InitControls () {
        val viewpager = findViewById<ViewPager>(R.id.viewpager)

        var arrFragment : ArrayList<HqBaseFragmentV4> = ArrayList()

        // The order added here fixes the page indexes 0 to 3 that both listeners below rely on.
        var fragment = Fragment.instantiate(this, HqDrawingSquareFragment::class.java.name) as HqBaseFragmentV4
        arrFragment.add(fragment)
        fragment = Fragment.instantiate(this, HqFindFragment::class.java.name) as HqBaseFragmentV4
        arrFragment.add(fragment)
        fragment = Fragment.instantiate(this, HqMessageFragment::class.java.name) as HqBaseFragmentV4
        arrFragment.add(fragment)
        fragment = Fragment.instantiate(this, HqMyProfileFragment::class.java.name) as HqBaseFragmentV4
        arrFragment.add(fragment)

        viewpager.adapter = HqFragmentAdapter(
                supportFragmentManager,
                arrFragment.toTypedArray()
        )

        // The first page gets its action bar through OnFragmentAttached, because ViewPager does
        // not call onPageSelected for the initially shown page.
        FCurrFragment = arrFragment[0]
        FCurrFragment!!.OnFragmentAttached = {
            this.setSupportActionBar(it.GetActionBar())
            supportActionBar?.title = ""
        }

        val resIds = arrayListOf(
                R.drawable.ic_dashboard_black_24dp,
                R.drawable.ic_stars_black_24dp,
                R.drawable.ic_message_black_24dp,
                R.drawable.ic_person_black_24dp
        )
        //创建底部导航栏
        val navigation = findViewById<PageNavigationView>(R.id.bottombar)

        // Items are added in order, so tab indexes run 0 to 4, with the icon-only add item at
        // index 2 between the second and third pages.
        val builder = navigation.custom()
        var item = MaterialItemView(this)
        item.initialize(arrFragment[0].title, getDrawable(resIds[0]),
                getDrawable(resIds[0]),
                ContextCompat.getColor(this, R.color.gray),
                ContextCompat.getColor(this, R.color.colorPrimary))

        builder.addItem(item)
        item = MaterialItemView(this)
        item.initialize(arrFragment[1].title, getDrawable(resIds[1]),
                getDrawable(resIds[1]),
                ContextCompat.getColor(this, R.color.gray),
                ContextCompat.getColor(this, R.color.colorPrimary))
        builder.addItem(item)

        val addItem = OnlyIconMaterialItemView(this)
        addItem.initialize("", getDrawable(R.drawable.ic_add_white_24dp),
                getDrawable(R.drawable.ic_add_black_48dp_00),
                ContextCompat.getColor(this, R.color.gray),
                ContextCompat.getColor(this, R.color.colorPrimary))
        builder.addItem(addItem)

        item = MaterialItemView(this)
        item.initialize(arrFragment[2].title, getDrawable(resIds[2]),
                getDrawable(resIds[2]),
                ContextCompat.getColor(this, R.color.gray),
                ContextCompat.getColor(this, R.color.colorPrimary))
        builder.addItem(item)

        item = MaterialItemView(this)
        item.initialize(arrFragment[3].title, getDrawable(resIds[3]),
                getDrawable(resIds[3]),
                ContextCompat.getColor(this, R.color.gray),
                ContextCompat.getColor(this, R.color.colorPrimary))
        builder.addItem(item)

        //初始化导航栏
        val controller = builder.build()

        // Tab 2 is the "add" action, so tabs 3 and 4 map to pages 2 and 3
        controller.addTabItemSelectedListener(object : OnTabItemSelectedListener {
            override fun onRepeat(index:Int) {

            }

            // Tabs 1 and 3 need a logged-in user. For example, tab 3 with currUser set shows page
            // 2. With no user, the bar reverts to the old tab and login opens with
            // REQUEST_CODE_LOGIN. Tabs 0 and 4 need no login.
            override fun onSelected(index:Int, old:Int) {
                when (index) {
                    0 -> {
                        viewpager.currentItem = index
                    }
                    1, 3 -> {
                        if (HqDrawingCenter.currUser != null) {
                            when (index) {
                                1 -> {
                                    viewpager.currentItem = (index)
                                }
                                3 -> {
                                    viewpager.currentItem = 2
                                }
                            }
                        } else {
                            controller.setSelect(old)
                            HqActivityLauncher.ShowLoginActivity(this@HqMainActivity, REQUEST_CODE_LOGIN)
                        }
                    }
                    2 -> {
                        // The selection is reverted so the add item never stays highlighted while
                        // the popup is open.
                        controller.setSelect(old)
                        ShowActionPopupWindow()
                    }
                    4 -> viewpager.currentItem = (index - 1)
                }
            }
        })

        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Each page change swaps the current fragment, notifies it, and installs its own
                // toolbar as the action bar with the title hidden.
                FCurrFragment = arrFragment[position]
                FCurrFragment?.OnActivated()

                this@HqMainActivity.setSupportActionBar(FCurrFragment!!.GetActionBar())
                supportActionBar?.setDisplayShowTitleEnabled(false)
                // This is the reverse of the tab mapping: pages 0 and 1 select tabs 0 and 1, and
                // page 2 selects tab 3 while page 3 selects tab 4, so swipes keep the bar in step.
                when ( position) {
                    0,1-> controller.setSelect(position)
                    2,3-> controller.setSelect(position + 1)
                }
                super.onPageSelected(position)
            }
        })
    }

    /**
     * A new popup is built on each call. Its shown and hide callbacks toggle the mask view so the
     * screen behind dims while it is open.
     */
    private fun ShowActionPopupWindow() {
        val popupWindow = HqNewActionWindow(this)
        popupWindow.setOnShown{
            val mask = findViewById<View>(R.id.mask)
            mask.visibility = View.VISIBLE
        }
        popupWindow.setOnHide{
            val mask = findViewById<View>(R.id.mask)
            mask.visibility = View.GONE
        }

        val bottombar = findViewById<View>(R.id.bottombar)
        popupWindow.setOnNewDrawing {
            // A new drawing file name is obtained and passed under the "filename" extra to the
            // note page list screen.
            val filename = HqDrawingsMgr.getInstance().GetNewDrawingFile()
            val intent = Intent(this, QhNotePageListActivity::class.java)
            intent.putExtra("filename", filename)
            startActivity(intent)
        }
        popupWindow.setOnPublishDrawing {
            // Publishing needs a user. Without one, login opens without a request code, so no
            // result comes back here.
            if ( HqDrawingCenter.currUser != null){
                HqActivityLauncher.ShowPublishDrawingsActivity(this, null)
            } else {
                HqActivityLauncher.ShowLoginActivity(this)
            }
        }

        // The x offset is (measuredWidth - 605) / 2 with integer division. For example, a
        // 1080-pixel bar gives 237.
        popupWindow.showAsDropDown(bottombar, (bottombar.measuredWidth - 605) / 2, 0)
    }


    /**
     * The callback runs when the user accepts the upgrade. The APK is downloaded from
     * versionInfo.url into app storage, under the file name taken from that URL, with a progress
     * notification text and icon.
     */
    private fun ShowNewVersionInfo(versionInfo: HqAppVersionInfo){
        HqVersionUpgrader.ShowNewVersionInfo(this, versionInfo) {
            val apkPath = HqDrawingApp.instance!!.GetAppStoragePath()
            val newApkFile = QhFileUtils.getFileName(versionInfo.url)
            val apkFile = File(apkPath, newApkFile)
            val downloader = HqApkDownloader(this)
            downloader.Start(versionInfo.url, apkFile.absolutePath, getString(R.string.apkdownloading),
                    R.mipmap.ic_launcher)
            Toast.makeText(this, R.string.begin_upgrade, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * The check runs sixty seconds after setup and is skipped if offline at that moment. A reply
     * with no version info is ignored, even when it carries a message.
     */
    private fun CheckNewVersion(appver: String) {
        fHandler.postDelayed({
            if (QhNetUtils.IsNetworkConnected(this)) {
                val packageName = this.packageName
                HqVersionChecker.CheckNewVersion(packageName, appver) { appVerInfo, msg ->
                    if ( appVerInfo != null) {
                        ShowNewVersionInfo(appVerInfo)
                    } else if ( !TextUtils.isEmpty(msg)) {

                    }
                }
            }
        }, 60000)
    }

    /**
     * The splash result comes back to onActivityResult under REQUEST_CODE_SPLASH_ACTIVITY. The
     * exit animation is replaced with a fade-out.
     */
    private fun ShowSplashScreen() {
        val intent = Intent(this, HqSplashActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_SPLASH_ACTIVITY)
        overridePendingTransition(0, R.anim.abc_fade_out)
    }

    /**
     * The database is always initialised. The cached user is loaded into currUser only when
     * offline, so the app can show a user without a network login.
     */
    fun InitCachedData() {
        HqDrawingDbManager.Init()

        if (!QhNetUtils.IsNetworkConnected(this)) {
            val dbMan = HqDrawingDbManager.instance!!
            dbMan.LoadUser {
                HqDrawingCenter.currUser = it
            }
        }
    }

    override fun SetContentView() {
        setContentView(R.layout.activity_main)
    }

    override fun SetupActivity() {
        super.SetupActivity()

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

        // The drawing center is initialised with the device imei before anything below uses it.
        HqDrawingCenter.Init(  HqDrawingApp.instance!!.imei)

        // onTokenAssign is set before the delayed login runs, so any token the center assigns is
        // written back into the stored options.
        fHandler.postDelayed({
            HqDrawingCenter.onTokenAssign = {token ->
                val options = HqDrawingOptions.instance
                options?.token = token
            }
            DoTokenLogin()
        }, 1000)

        ShowSplashScreen()

        InitCachedData()

        InitControls()

        CheckNewVersion(HqDrawingApp.instance!!.version)

        HqDrawingCenter.onNeedLogon = {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result reaches the current fragment first, including the splash and login results
        // handled below.
        FCurrFragment?.onActivityResult(requestCode, resultCode, data)

        if ( resultCode == RESULT_OK) {
            // The permission prompt is deferred until the splash has closed with RESULT_OK.
            if (requestCode == REQUEST_CODE_SPLASH_ACTIVITY) {
                CheckPermissons()
            } else if ( requestCode == REQUEST_CODE_LOGIN) {
                HqActivityLauncher.SendLoginResultBroadcast(this, true)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        //关键代码，预留出状态栏位置
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This runs on every gain of focus, so the layout flags and transparent status bar are
            // applied again each time the window regains focus.
            val w = window
            w.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            w.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onBackPressed() {
        // The current fragment handles back first. For example, a press at 5000 ms shows the toast
        // and sets FExitTime to 5000. A press at 6500 ms is within 2000 ms and exits. A press at
        // 7100 ms would show the toast again.
        if (!FCurrFragment!!.OnBackKeyPressed()) {
            val nowTime = System.currentTimeMillis()
            if (nowTime - FExitTime > 2000) {
                Toast.makeText(this, R.string.click_again_to_quit, Toast.LENGTH_SHORT).show()
                FExitTime = nowTime
            } else {
                super.onBackPressed()
            }
        }
    }
}
