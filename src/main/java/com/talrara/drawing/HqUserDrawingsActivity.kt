/*
 * Shows one user's space: a header with head icon, blurred backdrop and works and follower counts,
 * a follow toggle, and a paged list of that user's drawings with pull-to-refresh and load-more.
 * SetupActivity reads the user from the intent, binds the views, then starts the detail and
 * first-page requests, whose callbacks apply results on the UI thread. FPage is the shared paging
 * cursor: refreshing, or a "modified" result from the detail screen, resets it to 0 so the next
 * load replaces the list, and each successful load advances it. Follow state lives in FIsFocused,
 * whose setter restyles the button.
 */
package com.talrara.drawing

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talrara.drawing.adapters.HqFindDrawingAdapter
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.hqcommon.HqBackableActivity
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.talrara.webapi.HqWebApiBase
import com.melnoto.drawingutils.BlurImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.xutils.x

class HqUserDrawingsActivity:HqBackableActivity() {
    /**
     * Index of the next page to request; 0 means the next result replaces the adapter's contents
     * instead of appending.
     */
    private var FPage:Int = 0
    private var FUser:HqUser? = null
    set(value){
        field = value
        // Assigning a user starts an asynchronous check of whether they are followed; a null
        // answer leaves FIsFocused at its previous value.
        if (value != null){
            HqDrawingCenter.instance!!.IsUserInMyFocused(value.id){b, _ -> if (b != null) FIsFocused = b }
        }
    }
    private var FEmptyView: HqLoadingEmptyView? = null
    private var FUserDrawingList:RecyclerView? = null
    private var FAdapter: HqFindDrawingAdapter? = null
    private var FRefreshLayout:SmartRefreshLayout? = null
    private var FFocusBtn:TextView? = null
    private var FWorksCount:TextView? = null
    private var FFollowerCount:TextView? = null
    private var FIsFocused:Boolean = false
        set(value){
            field = value
           // If the button hasn't been looked up yet, only the field changes and the button keeps
           // its layout styling.
           if (FFocusBtn != null){
               FFocusBtn!!.text = FFocusBtn!!.context.getString(if (value) R.string.removefocus else R.string.addtofocus)
               FFocusBtn!!.setBackgroundResource(if (value) R.drawable.focus_button_remove else R.drawable.focus_button_add)
               FFocusBtn!!.setTextColor(ContextCompat.getColor(FFocusBtn!!.context, R.color.white))
           }
        }

    /**
     * Only REQUEST_DRAWING_DETAIL_CODE is handled in onActivityResult.
     */
    private val REQUEST_LOGIN_ACTIVITY = 11921
    private val REQUEST_DRAWING_DETAIL_CODE = 2001

    /**
     * Without a signed-in user this opens login instead. Otherwise it toggles follow state, but
     * the flag flips only when the callback reports true, so a failed request leaves the button
     * unchanged.
     */
    private fun DoFocus(){
        if (HqDrawingCenter.currUser != null){
            if (FIsFocused){
                HqDrawingCenter.instance!!.RemoveFocus(FUser!!.id){b, _ ->
                    if (b == true){
                        runOnUiThread{
                            FIsFocused = false
                        }
                    }
                }
            }else{
                HqDrawingCenter.instance!!.AddFocus(FUser!!.id){b, _ ->
                    if (b == true){
                        runOnUiThread {  FIsFocused = true}
                    }
                }
            }
        }
        else{
            HqActivityLauncher.ShowLoginActivity(this, REQUEST_LOGIN_ACTIVITY)
        }
    }

    private fun LoadUserDetails(){
        // When info is null the counts stay invisible, as set in SetupActivity.
        HqDrawingCenter.instance!!.GetUserInfoById(FUser!!.id){info, _ ->if (info != null){
            runOnUiThread {
                FWorksCount!!.text = getString(R.string.workscount, info.works)
                FFollowerCount!!.text = getString(R.string.fanscount, info.followers)
                FWorksCount!!.visibility = View.VISIBLE
                FFollowerCount!!.visibility = View.VISIBLE
            }
        }}
    }
    private fun LoadUserDrawings(){
        // Called for the first load, for load-more, and after FPage is reset to 0 for a refresh.
        FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Loading)
        // A page of 20 or more items counts as full, so more may follow: 20 keeps load-more
        // enabled, 7 marks no more data. On error the list is null, FPage is not advanced, and the
        // next load asks for the same page again.
        HqDrawingCenter.instance!!.LoadUserDrawings(FUser!!.id, FPage){list, error ->
            val hasMore = list != null && list.size >= 20
            if (list != null){
                // Page 0 is a fresh load, so the old drawings are dropped before the new ones are
                // added.
                if (FPage == 0){
                    FAdapter!!.Clear()
                }
                FAdapter!!.AddDrawings(list)
                FPage++
            }
            runOnUiThread{
                // The status leaves Loading whether the request succeeded or not.
                FEmptyView!!.setLoadingStatus(HqLoadingEmptyView.HqLoadingStatus.Empty)
                FAdapter!!.notifyDataSetChanged()
                // Arguments are no delay, success when a list arrived, and no-more-data when the
                // page was short or missing.
                FRefreshLayout!!.finishLoadmore(0, list != null, !hasMore)
                FRefreshLayout!!.finishRefresh()
            }
        }
    }

    override fun SetContentView() {
        setContentView(R.layout.activity_user_drawings)
    }

    override fun SetupActivity() {
        super.SetupActivity()
        // The cast throws if the "user" extra is missing; assigning FUser also starts the
        // follow-state check.
        FUser = intent.getSerializableExtra("user") as HqUser
        val headIconView = findViewById<ImageView>(R.id.img_headicon)
        x.image().bind(headIconView, FUser?.headIcon, HqImageOptions.hugeHeadIconOptions)

        // The head icon is downloaded again as a file so it can be blurred at radius 18 into the
        // backdrop image.
        HqWebApiBase.HttpGetFile(FUser!!.headIcon, null, null){ file -> runOnUiThread {
            try {
                var bkg = BlurImageView.blurImage(this, BitmapFactory.decodeFile(file!!.absolutePath), 18)
                val ibkg = findViewById<ImageView>(R.id.mountain)
                ibkg.setImageBitmap(bkg)
            }catch (ex:Exception){
                // failures while decoding or blurring the background are ignored
            }

        }}

        FWorksCount = findViewById<TextView>(R.id.workscount)
        FFollowerCount = findViewById<TextView>(R.id.fanscount)

        // Kept hidden until LoadUserDetails fills them in.
        FWorksCount!!.visibility = View.INVISIBLE
        FFollowerCount!!.visibility = View.INVISIBLE

        FEmptyView = HqLoadingEmptyView(this)
        FEmptyView!!.setEmptyContent(getString(R.string.hasnodata))

        FRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshlayout)
        FUserDrawingList = findViewById<RecyclerView>(R.id.userdrawinglist)
        FUserDrawingList!!.layoutManager = LinearLayoutManager(this)
        FUserDrawingList!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        FAdapter = HqFindDrawingAdapter(this, false)
        FAdapter!!.setEmptyView(FEmptyView)
        FUserDrawingList!!.adapter = FAdapter
        // Opened with a request code so an edited drawing can trigger a reload in
        // onActivityResult.
        FAdapter!!.OnDrawingClick = { drawing ->
            HqActivityLauncher.ShowDrawingDetailInfo(this, drawing!!.ID, REQUEST_DRAWING_DETAIL_CODE)
        }
        FRefreshLayout!!.setOnLoadmoreListener(object:OnLoadmoreListener{
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                LoadUserDrawings()
            }

        })
        FRefreshLayout!!.setOnRefreshListener(object:OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                FPage = 0
                LoadUserDrawings()
            }
        })
        LoadUserDetails()
        LoadUserDrawings()

        val currUser = HqDrawingCenter.currUser
        // Viewing your own space shows the "me" string instead of the nickname.
        val username = if (currUser != null && FUser!!.id == currUser.id)  getString(R.string.me) else FUser!!.nickName

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "$username${"的空间"}"

        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        FFocusBtn = findViewById<TextView>(R.id.btn_favorite)
        FFocusBtn?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                DoFocus()
            }
        })
        // Hidden on your own space. When nobody is signed in, null never equals the user's id, so
        // the button shows and tapping it leads to login.
        FFocusBtn?.visibility = if (FUser?.id == HqDrawingCenter.currUser?.id) View.INVISIBLE else View.VISIBLE

        var toolbox = findViewById<View>(R.id.toolbox)
        var total_offset:Int = 0
        val appbar = findViewById<AppBarLayout>(R.id.app_bar)
        val userInfo = findViewById<View>(R.id.panel_userinfo)
        // scales the head icon and user info panel while the app bar collapses
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The full height is captured only at offset 0, when the bar is fully expanded,
                // and is the base for every later ratio.
                if (verticalOffset == 0){
                    total_offset = toolbox.height
                }else{
                    // With a height of 200: offset -10 gives 1.14, so the icon grows while
                    // userInfo is capped at 1; offset -50 gives 0.9; offset -180 gives 0.12, below
                    // 0.4, so userInfo is removed.
                    var ratio = ((total_offset + verticalOffset) * 1.2F / total_offset)

                    headIconView.setScaleX(ratio)
                    headIconView.setScaleY(ratio)

                    userInfo.scaleY = if (ratio > 1) 1F else ratio
                    userInfo.visibility = if (ratio > 0.4F) View.VISIBLE else View.GONE
                }
            }

        })
    }

    /**
     * Only a successful return from drawing detail with "modified" set reloads the list from page
     * 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_DRAWING_DETAIL_CODE){
                if (data != null){
                    if (data.getBooleanExtra("modified", false)){
                        FPage = 0
                        LoadUserDrawings()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive layout is reapplied each time the window regains focus because the system can
        // clear these flags; the transparent status bar needs Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                val window = getWindow()
                val decorView = window.getDecorView()
                val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                decorView.setSystemUiVisibility(option)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.TRANSPARENT)
                }
            }
        }
    }
}
