/*
 * Shows one drawing in detail: it loads the drawing whose id comes in the "drawingid" extra, then
 * fills in the author view, title, file thumbnails, tags and category, and pages comments into a
 * RecyclerView. Data arrives through asynchronous HqDrawingCenter calls whose callbacks write into
 * shared fields, mostly FTheDrawing and the bound views. That means SetupActivity must bind every
 * view before ReadTheDrawing's callback runs LoadDrawingDetailInfo and LoadDrawingComments.
 * Voting, favoriting, following and posting first pass CheckIsUserLogin, and successful changes
 * set a "modified" result for the caller. onResume and onConfigurationChanged switch the layout
 * between an immersive landscape mode and a normal portrait mode.
 */
package com.talrara.drawing

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.talrara.drawing.classes.HqComment
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.classes.HqFileInfo
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.controls.HqDrawingPanel
import com.talrara.drawing.controls.HqPictureBox
import com.talrara.drawing.controls.HqPlayerBox
import com.talrara.drawing.controls.HqUserView
import com.talrara.drawing.fragments.HqDrawingPlayer
import com.talrara.drawing.fragments.OnClickListenerAdapter
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqDrawingOptions
import com.talrara.drawing.utils.HqSocialSDKUtils
import com.talrara.hqcommon.HqBackableActivity
import com.talrara.hqcommon.controls.HqLoadingEmptyView
import com.talrara.hqcommon.controls.SoftKeyBoardListener
import com.elbbbird.android.socialsdk.b.SocialBus
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.nex3z.flowlayout.FlowLayout
import com.melnoto.netutils.QhNetUtils
import com.melnoto.notecore.bean.QhSvgNoteFile
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.File
import java.util.ArrayList
import java.util.Random

import org.xutils.common.util.DensityUtil

/**
 * Overrides the SetContentView and SetupActivity hooks of HqBackableActivity; the views are bound
 * in SetupActivity, not in onCreate.
 */
class HqDrawingDetailActivity : HqBackableActivity() {

    /**
     * Binds each HqComment to an R.layout.item_comment row; it is an inner class so that
     * `activity` can return the enclosing activity.
     */
    inner class MyCommentAdapter : com.chad.library.adapter.base.BaseQuickAdapter<HqComment, com.chad.library.adapter.base.BaseViewHolder>(R.layout.item_comment) {
        val activity get() = this@HqDrawingDetailActivity

        /**
         * Appends to the backing mData list only; this method does not notify the adapter, so the
         * caller has to refresh the list afterwards.
         */
        fun Add(data: List<HqComment>) {
            mData.addAll(data)
        }

        /**
         * Builds a new HqUser from the comment's user fields on every bind and hides the follow
         * panel on comment rows. A head icon tap is routed to ShowCommenterCallback along with
         * this adapter and the bound item.
         */
        override fun convert(helper: com.chad.library.adapter.base.BaseViewHolder, item: HqComment) {
            helper.setText(R.id.commentcontent, item.content)
            helper.setText(R.id.commenttime, item.time)
            val userView = helper.getView(R.id.commentuser) as HqUserView
            val user = HqUser()
            user.id = item.userId
            user.nickName = item.nickName
            user.headIcon = item.headIcon

            userView.user = user
            userView.setFocusPanelVisible(false)
            userView.onHeadIconClicked = ShowCommenterCallback(this, item)
        }
    }

    /**
     * Seeded with the current time; its only use is to decide after which file the ad view is
     * inserted.
     */
    private val FRandom = Random(System.currentTimeMillis())

    //share
    private val FSHARE_ITEM_ID = 100
    //drawing player
    var FDrawingPanel: HqDrawingPanel? = null
    //comments
    private var FCommentList: RecyclerView? = null
    var FCommentAdapter: MyCommentAdapter? = null
    /**
     * Set as the adapter's empty view, so it shows while no comments are present; its status is
     * set to Loading before each page request.
     */
    var FEmptyView: HqLoadingEmptyView? = null
    //refresh layout
    var FRefreshLayout: SmartRefreshLayout? = null
    var FTvComment: TextView? = null
    var FInputComment: EditText? = null
    private var FPostCommentBtn: ImageView? = null

    private var FTopImgBackRound: ImageView? = null
    private var FTop: LinearLayout? = null
    private var FBottom: LinearLayout? = null

    //drawing image list
    private var FDrawingContainer: ViewGroup? = null
    private var FDrawingTitle: TextView? = null

    private var FPnlTags: ViewGroup? = null
    private var FTvCategory: TextView? = null
    var FUserView: HqUserView? = null

    private var FToolbar: View? = null
    private var FAdView: AdView? = null // advertisement view
    private val ShowImages: (Int, ArrayList<HqFileInfo>, View) -> Unit = ShowImagesCallback(this)
    val ShowLargePlayer: (View) -> Unit = ShowLargePlayerCallback(this)

    /**
     * Null until ReadTheDrawing's callback receives a drawing; most methods below dereference it
     * with !! and so must only run after that.
     */
    var FTheDrawing: HqDrawing? = null

    /**
     * Page index sent with every comment request, starting at 0; it is public, and nothing in this
     * class changes it.
     */
    var FCurrPage: Int = 0
    private var FArrowUp: ImageView? = null
    private var FArrowDown: ImageView? = null
    /**
     * Matched in onActivityResult so the author info is reloaded once the login activity returns
     * RESULT_OK.
     */
    private val FREQUEST_CODE_LOGIN = 101
    private var FPnlHead: LinearLayout? = null

    private var FConfiguration: Configuration? = null

    /**
     * Returns true when a current user exists. Otherwise it starts the login activity for result
     * and returns false, so the caller skips its action, and the action is not repeated after
     * login.
     */
    private fun CheckIsUserLogin() : Boolean{
        return if (HqDrawingCenter.currUser == null){
            HqActivityLauncher.ShowLoginActivity(this@HqDrawingDetailActivity, FREQUEST_CODE_LOGIN)
            false
        } else{
            true
        }
    }

    /**
     * Disables the tapped button before the request so it cannot be pressed again while the call
     * runs; IsFocused picks between RemoveFocus and AddFocus. The callbacks receive the view. With
     * no user on FUserView, no request is sent and the button stays disabled.
     */
    private fun DoFocus(view: View) {
        view.isEnabled = false
        if( FUserView?.user != null){
            if( FUserView!!.IsFocused){
                HqDrawingCenter.getInstance()!!.RemoveFocus(
                        FUserView!!.user!!.id, RemoveFocusCallback(this, view))
            }
            else{
                HqDrawingCenter.getInstance()!!.AddFocus(
                        FUserView!!.user!!.id, AddFocusCallback(this, view))
            }
        }
    }

    /**
     * Toggles the vote on drawing. Only a result of exactly true changes local state; false or
     * null leaves the flag and count alone, but the callback always receives the result. Example:
     * praiseCount 7, not yet voted, VoteUp succeeds, so isVoteUp becomes true and praiseCount
     * becomes 8.
     */
    private fun DoPraise(drawing: HqDrawing, callback: ((Boolean?, String?) -> Unit)? ){
        if( !drawing.getIsVoteUp() ){
            HqDrawingCenter.getInstance()!!.VoteUp(FTheDrawing!!.getID(), { isSuccess, msg ->
                if( isSuccess != null && isSuccess == true){
                    drawing.isVoteUp = true
                    drawing.praiseCount++
                    SignModifiedForResult()
                }
                callback?.invoke(isSuccess, msg)
            }
            )
        }
        else{
            HqDrawingCenter.getInstance()!!.VoteDown(FTheDrawing!!.getID(), { isSuccess, msg ->
                if( isSuccess != null && isSuccess == true){
                    drawing.isVoteUp = false
                    drawing.praiseCount--
                    SignModifiedForResult()
                }
                callback?.invoke(isSuccess, msg)
            }
            )
        }
    }

    /**
     * Toggles the favorite flag on drawing the same way, setting RESULT_OK on success.
     * SignModifiedForResult then runs after the callback whatever the outcome, replacing that
     * result with one that carries the "modified" extra.
     */
    private fun FavoriteDrawing(drawing: HqDrawing, callback: ((Boolean?, String?) -> Unit)? ){
        if( !drawing.getIsFavorited() ){
            HqDrawingCenter.getInstance()!!.AddFavorite(drawing.getID(), { isSuccess, msg ->
                if( isSuccess != null && isSuccess == true){
                    drawing.isFavorited = true
                    setResult(Activity.RESULT_OK)
                }
                callback?.invoke(isSuccess, msg)
                SignModifiedForResult()
            }
            )
        }
        else{
            HqDrawingCenter.getInstance()!!.RemoveFavorite(drawing.getID(), { isSuccess, msg ->
                if( isSuccess != null && isSuccess == true){
                    drawing.isFavorited = false
                    setResult(Activity.RESULT_OK)
                }
                callback?.invoke(isSuccess, msg)
                SignModifiedForResult()
            }
            )
        }
    }

    /**
     * Uses the comment input's window token, so FInputComment must already be bound.
     */
    private fun HideKeyBoard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(
                FInputComment!!.windowToken, 0)
    }

    /**
     * Registers on SocialBus so that onShareResult receives events; onDestroy unregisters to
     * match. The platform keys are read from the app's meta-data.
     */
    private fun InitSocialSDK(){
        com.elbbbird.android.socialsdk.SocialSDK.setDebugMode(HqSocialSDKUtils.isApkInDebug(this))
        SocialBus.getInstance().register(this)
        com.elbbbird.android.socialsdk.SocialSDK.init(HqSocialSDKUtils.getMetaData(this, "wx_appid"),
                HqSocialSDKUtils.getMetaData(this, "wx_secret"),
                HqSocialSDKUtils.getMetaData(this, "weibo_appid"),
                HqSocialSDKUtils.getMetaData(this, "weibo_redirect_url"),
                HqSocialSDKUtils.getMetaData(this, "qq_appid"))
    }

    /**
     * Attaches AdLogListener and starts the request. At this point SetupActivity has already
     * detached the view from the layout, and LoadDrawingDetailInfo may add it back among the
     * files.
     */
    private fun LoadAd() {
        /**
         * 启动广告条的自动请求
         */
        val adRequest = AdRequest.Builder().build()
        FAdView!!.adListener = AdLogListener()
        FAdView!!.loadAd(adRequest)
    }

    private fun LoadDrawingAuthorInfo(userId: Int) {
        HqDrawingCenter.getInstance()!!.GetUserById(userId, AuthorInfoCallback(this))
    }

    /**
     * Does nothing until a drawing is loaded. Otherwise it refreshes the header count (a drawing
     * with 12 comments shows "评论（12）"), shows the loading state and requests page FCurrPage. The
     * result is handled by CommentsLoadedCallback.
     */
    private fun LoadDrawingComments() {
        //如果到了最后一页，isEnable - false
        if (FTheDrawing == null)
            return
        FTvComment!!.text = "评论（${FTheDrawing!!.getCommentCount()}）"
        FEmptyView!!.loadingStatus = HqLoadingEmptyView.HqLoadingStatus.Loading
        HqDrawingCenter.getInstance()!!.LoadDrawingComments(FTheDrawing!!.getID(),
                FCurrPage,
                CommentsLoadedCallback(this))
    }

    /**
     * Needs FTheDrawing set and all views bound; it is called once, from ReadTheDrawing's
     * callback. It appends to the file container and the tag panel without clearing them, so a
     * second call would add duplicate views.
     */
    private fun LoadDrawingDetailInfo() {
        FUserView?.time = FTheDrawing!!.getTime()

        FDrawingTitle!!.text = FTheDrawing!!.getContent()
        // The title is hidden when the content is null or empty, so no blank line is left.
        FDrawingTitle!!.visibility =
                if( FTheDrawing!!.getContent() == null || FTheDrawing!!.getContent()!!.isEmpty() ){
                    View.GONE
                }
                else{
                    View.VISIBLE
                }

        FDrawingPanel!!.drawing = FTheDrawing!!

        //load file panel
        val count = FTheDrawing!!.getFileInfos().size
        // Player boxes get a fixed 930 by 1377 pixel size (width, height), not converted from dp;
        // their four margins are 5dp converted to pixels.
        val yswh = 1377
        val xswh = 930
        // the ad view may only be added once
        var adAdded = false
        for (i in 0..count - 1) {
            val finfo = FTheDrawing!!.getFileInfos().get(i)

            val linp = LinearLayout.LayoutParams(xswh, yswh)
            linp.rightMargin = DensityUtil.dip2px(5f)
            linp.topMargin = DensityUtil.dip2px(5f)
            linp.bottomMargin = DensityUtil.dip2px(5f)
            linp.leftMargin = DensityUtil.dip2px(5f)

            // Files of type ".drawing" get an animated player box; any other type gets a
            // full-width picture box.
            if (finfo.type.equals(".drawing")) {
                val fblk = HqPlayerBox(this@HqDrawingDetailActivity, finfo.thumb)
                fblk.setBackgroundResource(R.drawable.image_with_border)
                // The box's tag holds the file URL for the click listener, and the player's tag
                // points back to its box, so code holding the player can find the box.
                fblk.tag = finfo.fileUrl
                fblk.setOnClickListener(OnClickListenerAdapter(FOnPlayerClickListener))

                fblk.player!!.tag = fblk

                // Cache path built from the file id under the external cache dir; when that file
                // exists, no network access is needed.
                val localFile = "${externalCacheDir}/${finfo.id}"
                // Loads the cached file through FOnFileLoaded when it exists; otherwise it hands
                // the box, file info and target path to PrepareRemoteDrawing.
                val prepare = {
                    if (File(localFile).exists()) {
                        fblk.loadFile(localFile, finfo.type, true, FOnFileLoaded, true)
                    } else {
                        PrepareRemoteDrawing(this, fblk, finfo, localFile).invoke()
                    }
                }
                // A dialog is shown only when all of these hold: the file is not cached, the
                // network is connected, netRemindOn is set and the connection is not Wi-Fi. The
                // button labelled R.string.ok then runs prepare. In every other case prepare runs
                // at once, including when offline, where it takes the remote path.
                if( !File(localFile).exists()){
                    //下载资源，从后台
                    if (QhNetUtils.IsNetworkConnected(this@HqDrawingDetailActivity)) {
                        if( HqDrawingOptions.getInstance()!!.netRemindOn && !QhNetUtils.isWifi(this@HqDrawingDetailActivity) ){
                            AlertDialog.Builder(this@HqDrawingDetailActivity)
                                    .setMessage(R.string.dialog_mobile_data_confirm)
                                    .setNegativeButton(R.string.ok, DownloadConfirmListener(prepare))
                                    .setPositiveButton(R.string.cancel, DownloadCancelListener)
                                    .setCancelable(true)
                                    .create()
                                    .show()
                        }
                        else{
                            prepare.invoke()
                        }
                    }
                    else{
                        prepare.invoke()
                    }
                }
                else{
                    prepare.invoke()
                }
                // The box is added whether or not the load has started, so its thumbnail shows
                // either way.
                FDrawingContainer!!.addView(fblk, linp)
            } else {
                val fimg = HqPictureBox(this@HqDrawingDetailActivity, finfo.thumb)
                // Passes this file's index i and the full file list, so the image viewer can open
                // at this file.
                fimg.OnImageClicked = { ShowImages.invoke(i, FTheDrawing!!.getFileInfos(), it) }
                FDrawingContainer!!.addView(fimg,
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            // Each pass draws 0 to 4, and the ad goes after file i only when the draw equals i, at
            // most once. Example: three files drawing 2, 0, 1 get no ad. Files past index 4 can
            // never be followed by the ad.
            if (FRandom.nextInt(5) == i && !adAdded) {
                //加入在线广告
                FDrawingContainer!!.addView(FAdView,
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT))
                adAdded = true
            }
        }

        if( !TextUtils.isEmpty(FTheDrawing!!.getTags())){
            // Tags are split on single spaces; the empty pieces left by repeated spaces are
            // skipped after trimming.
            val tags = FTheDrawing!!.getTags()!!.split(" ")
            for(t in tags){
                val tag = t.trim()
                if( TextUtils.isEmpty(tag)){
                    continue
                }

                val pnlTag = TextView(this)
                pnlTag.text = tag
                pnlTag.setTextColor(ContextCompat.getColor(this, R.color.white))
                pnlTag.setBackgroundResource(R.drawable.bg_round_gray_sm)
                pnlTag.setPadding(DensityUtil.dip2px(10f), DensityUtil.dip2px(2f), DensityUtil.dip2px(10f), DensityUtil.dip2px(2f))

                val layout = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layout.setMargins(DensityUtil.dip2px(5f), DensityUtil.dip2px(2f), DensityUtil.dip2px(5f), DensityUtil.dip2px(2f))
                FPnlTags!!.addView(pnlTag, layout)
            }
        }

        FTvCategory!!.text = String.format(getString(R.string.work_category), HqDrawingCenter.GetCategoryName(FTheDrawing!!.getCategory()))
    }

    /**
     * Sends the raw text as typed; PostCommentCallback handles the server's reply.
     */
    private fun PostComment(content: String) {
        HqDrawingCenter.getInstance()!!.PostComment(FTheDrawing!!.getID(),
                content,
                PostCommentCallback(this))
    }

    /**
     * On a non-null drawing, it stores the drawing, gives it to the panel and builds the author
     * HqUser. f runs in both the null and non-null case, so the caller decides what to do when the
     * drawing is missing.
     */
    private fun ReadTheDrawing(drawingID: Int, f: (() -> Unit)?) {
        HqDrawingCenter.getInstance()!!.LoadDrawingInfo(drawingID, { drawing: HqDrawing?, msg: String? ->
            if( drawing != null) {
                FTheDrawing = drawing
                FDrawingPanel!!.drawing = drawing

                val userView = FUserView!!
                val user = HqUser()
                user.id = drawing.authorId
                user.nickName = drawing.authorName
                user.headIcon = drawing.authorIcon
                userView.user = user
            }

            f?.invoke()
        });
    }

    /**
     * 当需要返回上个Activity时，调用此方法返回值
     */
    fun SignModifiedForResult() {
        // Because the last setResult wins, the caller receives RESULT_OK with "modified" set to
        // true when this activity finishes.
        val intent = Intent()
        intent.putExtra("modified", true)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Landscape turns on immersive fullscreen, hides the toolbar and bottom bar, and shows the
     * round back button and both arrows. Portrait restores the system UI, toolbar and bottom bar
     * and hides the arrows.
     */
    private fun setFConfiguration(conf: Configuration){
        FConfiguration = conf

        //设置工具条&回复框模式
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            FToolbar!!.visibility = View.GONE

            var lp = FPnlHead!!.layoutParams
            if( lp !is ViewGroup.MarginLayoutParams){
                lp = ViewGroup.MarginLayoutParams(lp)
            }
            lp.setMargins(0, 0, 0, 0)

            FTopImgBackRound!!.visibility = View.VISIBLE

            FBottom!!.visibility = View.GONE

            FArrowDown!!.visibility = View.VISIBLE
            FArrowUp!!.visibility = View.VISIBLE
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            FToolbar!!.visibility = View.VISIBLE

            var lp = FPnlHead!!.layoutParams
            if( lp !is ViewGroup.MarginLayoutParams){
                lp = ViewGroup.MarginLayoutParams(lp)
            }
            val density = getResources().displayMetrics.density
            // The top margin is 50dp in pixels; for example, at density 3.0 it is 150 px.
            lp.setMargins(0, (50 * density).toInt(), 0, 0)

            FTopImgBackRound!!.visibility = View.GONE

            FBottom!!.visibility = View.VISIBLE

            FArrowUp!!.visibility = View.GONE
            FArrowDown!!.visibility = View.GONE
        }
    }

    /** ↓****************************************************************Activity Override Methods**************************************************************↓ */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        if (menu != null) {
            // Adds a share item that always shows as an icon; the id is matched in
            // onOptionsItemSelected.
            val shareCtrl = menu.add(0, FSHARE_ITEM_ID, 0, R.string.share)
            shareCtrl.setIcon(R.drawable.ic_share_black_24dp)
            shareCtrl.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return true
    }

    override fun SetContentView() {
        // requestFeature has to come before setContentView, or Android throws an exception.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        setContentView(R.layout.activity_drawing_detail)
    }

    override fun SetupActivity() {
        super.SetupActivity()

        // Every lookup below must finish before ReadTheDrawing, because its callback uses these
        // views.
        SetupActionbar(R.id.toolbar)
        FToolbar = findViewById(R.id.toolbar)

        //top
        FPnlHead = findViewById(R.id.pnl_head) as LinearLayout
        FTop = findViewById(R.id.pnl_top) as LinearLayout

        FTopImgBackRound = findViewById(R.id.iv_back_round) as ImageView
        FTopImgBackRound!!.setOnClickListener{ finish() }

        FBottom = findViewById(R.id.bottom) as LinearLayout

        FArrowUp = findViewById(R.id.iv_arrowup) as ImageView
        // The two arrows toggle the bottom bar so that only one arrow is visible at a time.
        FArrowUp!!.setOnClickListener{
            FBottom!!.visibility = View.VISIBLE
            FArrowUp!!.visibility = View.GONE
            FArrowDown!!.visibility = View.VISIBLE
        }
        FArrowDown = findViewById(R.id.iv_arrowdown) as ImageView
        FArrowDown!!.setOnClickListener{
            FBottom!!.visibility = View.GONE
            FArrowUp!!.visibility = View.VISIBLE
            FArrowDown!!.visibility = View.GONE
        }

        //ad
        FAdView = findViewById(R.id.myad) as AdView
        // A view that already has a parent cannot be added to another ViewGroup, so the ad view is
        // detached here so LoadDrawingDetailInfo can place it among the files.
        val parent = FAdView!!.parent
        (parent as ViewGroup).removeView(FAdView)
        LoadAd()

        FTvComment = findViewById(R.id.tv_comment) as TextView
        FInputComment = findViewById(R.id.inputcomment) as EditText

        // While the keyboard is open, the drawing panel is hidden and the post button is shown.
        // FPostCommentBtn is bound a few lines later, which works because these callbacks only
        // fire after setup.
        SoftKeyBoardListener.setListener(this, object: SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardHide(height: Int) {
                FDrawingPanel!!.visibility = View.VISIBLE
                FPostCommentBtn!!.visibility = View.GONE
            }

            override fun keyBoardShow(height: Int) {
                FDrawingPanel!!.visibility = View.GONE
                FPostCommentBtn!!.visibility = View.VISIBLE
            }
        })

        FPostCommentBtn = findViewById(R.id.btn_postcomment) as ImageView
        FDrawingContainer = findViewById(R.id.drawingimglist) as ViewGroup
        FDrawingTitle = findViewById(R.id.drawingtitle) as TextView
        FRefreshLayout = findViewById(R.id.refreshlayout) as SmartRefreshLayout

        FDrawingPanel = findViewById(R.id.drawingpanel) as HqDrawingPanel

        // A FlowLayout, so the tag chips wrap onto new lines.
        FPnlTags = findViewById(R.id.panel_tags) as FlowLayout

        FTvCategory = findViewById(R.id.tv_category) as TextView
        FUserView = findViewById(R.id.drawingauthor) as HqUserView
        FUserView!!.setEnableFocus(true)
        FUserView!!.SetTimeVisible(true)
        // Following requires login; if the user is not logged in, the login screen opens instead.
        FUserView!!.onFocusBtnClicked = { btn, _ ->
            if( CheckIsUserLogin() ){
                DoFocus(btn)
            }
        }
        FUserView!!.onHeadIconClicked = {
            if (it != null) {
                HqActivityLauncher.ShowUserInfoActivity(this, it)
            }
        }

        FCommentList = findViewById(R.id.drawingcomments) as RecyclerView
        FCommentList!!.layoutManager = LinearLayoutManager(this)
        FCommentList!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        FCommentAdapter = MyCommentAdapter()
        FEmptyView = HqLoadingEmptyView(this)
        FCommentAdapter!!.setEmptyView(FEmptyView)
        FCommentList!!.adapter = FCommentAdapter
        FEmptyView!!.emptyContent = getString(R.string.nocommment)

        // Each load-more gesture requests page FCurrPage again through LoadDrawingComments.
        with(FRefreshLayout!!){
            setNestedScrollingEnabled(true)
            setOnLoadmoreListener(com.scwang.smartrefresh.layout.listener.OnLoadmoreListener {
                LoadDrawingComments()
            })
        }

        FInputComment!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // The post button is enabled only for non-blank text; for example, "  " trims to
                // empty and disables it. An enabled button gets a gray tint, and a disabled one
                // has its tint cleared.
                FPostCommentBtn!!.isEnabled = !TextUtils.isEmpty(FInputComment!!.text) && !TextUtils.isEmpty(
                        FInputComment!!.text.trim())
                if (FPostCommentBtn!!.isEnabled) {
                    FPostCommentBtn!!.setColorFilter(ContextCompat.getColor(this@HqDrawingDetailActivity, R.color.gray))
                } else {
                    FPostCommentBtn!!.clearColorFilter()
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // The keyboard is hidden before the login check. If the user is not logged in, the login
        // screen opens and the typed text is kept.
        FPostCommentBtn!!.setOnClickListener{
            HideKeyBoard()

            if( CheckIsUserLogin() ) {
                //检查是否登陆，否则不让直接回复
                val contents = FInputComment!!.text.toString()
                if (!TextUtils.isEmpty(contents)) {
                    PostComment(contents)
                }
            }
        }
        // When the user is not logged in or the panel has no drawing, the callback gets null and
        // the "please login" message at once, so the panel can react.
        FDrawingPanel!!.onVoteUpClicked = { v, callback ->
            if( CheckIsUserLogin() && v.drawing != null){
                DoPraise(v.drawing!!, callback)
            } else callback(null, getString(R.string.pleaselogin))
        }
        FDrawingPanel!!.onFavoriteClicked = { v, callback ->
            if( CheckIsUserLogin() && v.drawing != null){
                FavoriteDrawing(v.drawing!!, callback)
            } else callback(null, getString(R.string.pleaselogin))
        }
        FDrawingPanel!!.onShareClicked = {
            if( it.drawing != null){
                HqActivityLauncher.ShareDrawing(this@HqDrawingDetailActivity, it.drawing!!)
            }
        }

        // The id defaults to 0 when the extra is missing. If no drawing comes back, a toast is
        // shown and the activity closes.
        ReadTheDrawing(intent.getIntExtra("drawingid", 0), {
            if( FTheDrawing != null) {
                LoadDrawingDetailInfo()
                LoadDrawingComments()
            }

            if( FTheDrawing == null){
                Toast.makeText(this, R.string.drawing_has_been_removed, Toast.LENGTH_LONG).show()
                finish()
            }
        })

        InitSocialSDK()
    }

    /**
     * Property initializers run at construction, before SetupActivity, so these listeners exist by
     * the time LoadDrawingDetailInfo uses them.
     */
    private val FOnPlayerClickListener : (View) -> Unit = PlayerClickCallback

    val FOnFileLoaded: (HqDrawingPlayer, QhSvgNoteFile?) -> Unit = FileLoadedCallback(this)

    override fun onResume() {
        val res = getResources()
        // The current configuration is applied on every resume, so the layout mode matches the
        // orientation when the user returns.
        setFConfiguration(res.configuration)

        super.onResume()
    }

    /**
     * Runs only when the system delivers the change instead of recreating the activity; it
     * reapplies the layout mode for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        setFConfiguration(newConfig)

        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        // Pairs with the register call in InitSocialSDK.
        SocialBus.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Otto calls this for each ShareEvent posted on SocialBus while the activity is registered.
     */
    @com.squareup.otto.Subscribe
    fun onShareResult(event: com.elbbbird.android.socialsdk.b.ShareEvent){
        event.type
    }

    /**
     * Shares the drawing only once it is loaded; returning true consumes every item.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        super.onOptionsItemSelected(item)

        when(item?.itemId){
            FSHARE_ITEM_ID->{
                if( FTheDrawing != null){
                    HqActivityLauncher.ShareDrawing(this, FTheDrawing!!)
                }
            }
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when( requestCode){
            FREQUEST_CODE_LOGIN->{
                if( resultCode == Activity.RESULT_OK ){
                    // Assumes FTheDrawing is loaded; it reloads the author so AuthorInfoCallback
                    // can refresh the view now that a user is logged in.
                    LoadDrawingAuthorInfo(FTheDrawing!!.authorId)
                }
            }
        }
    }
}
