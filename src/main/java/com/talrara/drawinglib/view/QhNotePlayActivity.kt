/*
 * Plays back a drawing recording in an HqDrawingPlayer view, using a file name, a start speed and
 * an optional URL from the launching intent. Init wires up the views and then posts a background
 * task. That task either prepares the player at once or first downloads the URL with xUtils and
 * prepares from the downloaded file. The player reports status changes through playEventHandler,
 * which sets button images and status titles on both panels. Orientation decides which controls
 * are visible, and each change re-sizes the player after a delay.
 */
package com.talrara.drawinglib.view

import android.annotation.TargetApi
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrara.drawing.fragments.HqDrawingPlayer
import com.talrara.drawinglib.R
import java.io.File
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class QhNotePlayActivity : AppCompatActivity() {

    private var FToolbar: Toolbar? = null
    private var FToolbarTitle: TextView? = null

    private var FSpeedMenuItem: MenuItem? = null

    private var FPlayer: HqDrawingPlayer? = null

    private var FTopTitle: TextView? = null
    private var FBottomPlayBtn: ImageView? = null
    private var FTopPlayBtn: ImageView? = null
    private var FTop: LinearLayout? = null
    private var FBottom: LinearLayout? = null
    private var FTopSpeed: TextView? = null
    private var FTopBack: ImageView? = null
    /**
     * Only setFConfiguration assigns this, and ResetPlayBoard reads it. ResetPlayBoard is only
     * posted after the assignment, so it never sees null.
     */
    private var FConfiguration: Configuration? = null

    /**
     * Starts as the intent's "filename" and is replaced by the downloaded file's path after a
     * successful download. Prepare ignores it when null or empty.
     */
    private var FPlayFile: String? = null

    /**
     * Built while the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread.
     */
    protected val FHandler: Handler = Handler()

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun InitMaterialStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(resources.getColor(R.color.colorPrimary))
        }
    }

    /**
     * Shared by both play buttons. Prepared or Stopped plays, Playing pauses, Paused resumes, and
     * other statuses are ignored. The new button image comes later from playEventHandler, not from
     * here.
     */
    val PlayBtnClick: (View) -> Unit = { v ->
        when (FPlayer!!.playStatus) {
            HqDrawingPlayer.QhPlayStatus.Prepared, HqDrawingPlayer.QhPlayStatus.Stopped -> FPlayer!!.Play()
            HqDrawingPlayer.QhPlayStatus.Playing -> FPlayer!!.Pause()
            HqDrawingPlayer.QhPlayStatus.Paused -> FPlayer!!.Resume()
            else -> {
            }
        }
    }

    /**
     * Steps speed up by one and wraps after 4: 3 becomes 4, and 4 becomes 1. An intent speed above
     * 4 also drops to 1 on the first press.
     */
    private fun LiftSpeed() {
        if (FPlayer!!.playSpeed < 4) FPlayer!!.playSpeed = FPlayer!!.playSpeed + 1 else FPlayer!!.playSpeed = 1
    }

    /**
     * Measures player_container and sizes the player to fill its height. In landscape the width is
     * h*h/w, e.g. 1920x1080 gives 1080*1080/1920 = 607 in integer maths. In portrait the width is
     * the full container width.
     */
    private fun ResetPlayBoard() {
        var w = this.findViewById<View>(R.id.player_container).width
        var h = this.findViewById<View>(R.id.player_container).height

        // Skips resizing before the container has been laid out. The postDelayed in
        // setFConfiguration gives layout time so this check normally passes.
        if (w <= 0 || h <= 0) return

        val lp = FPlayer!!.layoutParams
        lp.width = if (FConfiguration!!.orientation == Configuration.ORIENTATION_LANDSCAPE) h * h / w else w
        lp.height = h
        FPlayer!!.layoutParams = lp
    }

    /**
     * Needs Init to have found the toolbar and panels first; onCreate runs before onResume, so
     * they are set.
     */
    private fun setFConfiguration(value: Configuration) {
        FConfiguration = value
        if (FConfiguration!!.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape goes sticky-immersive full screen, hiding the status and navigation bars.
            // Only the top panel is shown, with its own back, play and speed controls.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            FToolbar!!.visibility = View.GONE
            FTop!!.visibility = View.VISIBLE
            FBottom!!.visibility = View.GONE
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            FToolbar!!.visibility = View.VISIBLE
            FTop!!.visibility = View.GONE
            FBottom!!.visibility = View.VISIBLE
        }

        // Waits 500 ms so the new visibility and orientation have been laid out before the
        // container is measured.
        FHandler.postDelayed(Runnable { ResetPlayBoard() }, 500)
    }

    /**
     * Must run after setContentView, since every view is looked up here. The toolbar becomes the
     * action bar before supportActionBar is read. Its built-in title is blanked so the separate
     * title TextView can show playback status.
     */
    fun Init() {
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        FToolbar = this.findViewById(R.id.toolbar) as Toolbar
        FToolbarTitle = this.findViewById(R.id.toolbartitle) as TextView
        var actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.title = ""

        FToolbarTitle!!.setText(R.string.buffering)

        InitMaterialStatusBar()

        FPlayer = findViewById(R.id.drawingplayer) as HqDrawingPlayer

        val intent = intent
        FPlayFile = intent.getStringExtra("filename")
        // Defaults to speed 1 when the intent carries no speed.
        FPlayer!!.playSpeed = intent.getIntExtra("speed", 1)
        val url: String? = intent.getStringExtra("url")

        // Work is started off the UI thread, so every view update in the callbacks below goes
        // through runOnUiThread. It starts once Init has installed the play event handler below.
        FHandler.post { AsyncTask.execute({
            // With no URL, the intent's file name is prepared directly.
            if (url == null) {
                Prepare()
                return@execute
            }

            // Only http and https URLs are downloaded. Any other non-null URL falls through to the
            // intent's file name.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                val params = RequestParams(url)
                params.setAutoResume(true)
                params.setAutoRename(false)
                params.setCancelFast(true)
                x.http().get<File>(params, object : Callback.ProgressCallback<File> {
                    override fun onSuccess(result: File?) {
                        if (result != null) {
                            // The download's path overrides the intent's file name before
                            // preparing.
                            FPlayFile = result.getAbsolutePath()
                            Prepare()
                        } else {
                            runOnUiThread {
                                FToolbarTitle!!.setText(R.string.playerror)
                            }
                        }
                    }

                    override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                        runOnUiThread {
                            FToolbarTitle!!.setText(R.string.playerror)
                        }
                    }

                    // Errors, cancellation and a null result all show playerror on the toolbar
                    // title only, so the top title keeps its last text.
                    override fun onCancelled(cex: Callback.CancelledException?) {
                        runOnUiThread {
                            FToolbarTitle!!.setText(R.string.playerror)
                        }

                        Log.e("Exception", "canceled")
                    }

                    override fun onFinished() {
                    }

                    override fun onWaiting() {
                    }

                    override fun onStarted() {
                    }

                    override fun onLoading(total: Long, current: Long, isDownloading: Boolean) {
                        runOnUiThread {
                            // Multiplies before dividing so the Long division keeps whole
                            // percents, e.g. 512 of 2048 bytes gives 25%.
                            FToolbarTitle!!.setText("" + getText(R.string.buffering) + ",完成" + current * 100 / total + "%...")
                        }
                    }
                })
            } else {
                Prepare()
            }
        }) }

        FTop = findViewById(R.id.pnl_top) as LinearLayout
        FTopBack = findViewById(R.id.iv_back_round) as ImageView
        FTopBack!!.setOnClickListener(View.OnClickListener {
            // Stops playback before leaving, the same as the toolbar's home button.
            FPlayer!!.Stop()
            finishAfterTransition()
        })
        FTopPlayBtn = findViewById(R.id.playbtn_top) as ImageView
        // Both play buttons stay disabled until the Prepared status enables them.
        FTopPlayBtn!!.setEnabled(false)
        FTopPlayBtn!!.setOnClickListener(PlayBtnClick)
        FTopTitle = findViewById(R.id.title_top) as TextView
        FTopTitle!!.setText(R.string.buffering)
        FTopSpeed = findViewById(R.id.tv_speed) as TextView
        FTopSpeed!!.setOnClickListener(View.OnClickListener {
            LiftSpeed()
            // Keeps the top-panel label and the toolbar speed item showing the same speed.
            FTopSpeed!!.setText("" + FPlayer!!.playSpeed + 'X')
            FSpeedMenuItem!!.title = "" + FPlayer!!.playSpeed + 'X'
        })

        FBottom = findViewById(R.id.pnl_bottom) as LinearLayout
        FBottomPlayBtn = findViewById(R.id.playbtn) as ImageView
        FBottomPlayBtn!!.setEnabled(false)
        FBottomPlayBtn!!.setOnClickListener(PlayBtnClick)

        // The first argument is ignored. Each status updates both titles and both buttons, so
        // whichever panel is visible stays current. Stopped and Paused show the run image; Playing
        // shows the pause image.
        FPlayer!!.playEventHandler = { _, status ->
            this@QhNotePlayActivity.runOnUiThread {
                when (status) {
                    HqDrawingPlayer.QhPlayStatus.Prepared -> {
                        FBottomPlayBtn!!.setEnabled(true)
                        FTopPlayBtn!!.setEnabled(true)
                        FBottomPlayBtn!!.setImageResource(R.drawable.player_run_all)
                        FTopPlayBtn!!.setImageResource(R.drawable.player_run_all)
                        FToolbarTitle!!.setText(R.string.readytoplay)
                        FTopTitle!!.setText(R.string.readytoplay)
                    }
                    HqDrawingPlayer.QhPlayStatus.Stopped -> {
                        FBottomPlayBtn!!.setImageResource(R.drawable.player_run_all)
                        FTopPlayBtn!!.setImageResource(R.drawable.player_run_all)
                        FToolbarTitle!!.setText(R.string.stopped)
                        FTopTitle!!.setText(R.string.stopped)
                    }
                    HqDrawingPlayer.QhPlayStatus.Playing -> {
                        FBottomPlayBtn!!.setImageResource(R.drawable.player_pause_all)
                        FTopPlayBtn!!.setImageResource(R.drawable.player_pause_all)
                        FToolbarTitle!!.setText(R.string.playing)
                        FTopTitle!!.setText(R.string.playing)
                    }
                    HqDrawingPlayer.QhPlayStatus.Paused -> {
                        FBottomPlayBtn!!.setImageResource(R.drawable.player_run_all)
                        FTopPlayBtn!!.setImageResource(R.drawable.player_run_all)
                        FToolbarTitle!!.setText(R.string.paused)
                        FTopTitle!!.setText(R.string.paused)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun Prepare() {
        // With no file path, nothing is prepared and the title keeps showing the buffering text.
        if (!FPlayFile.isNullOrEmpty()) FPlayer!!.Prepare(FPlayFile!!, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The panels are switched for the new orientation before the superclass handles the
        // change.
        setFConfiguration(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setContentView(R.layout.activity_play)
        Init()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                FPlayer!!.Stop()
                finishAfterTransition() // autoQuit Activity
            }
            // Id 1 is the speed item that onPrepareOptionsMenu adds.
            1 -> {
                LiftSpeed()
                item.title = "" + FPlayer!!.playSpeed + 'X'
                FTopSpeed!!.setText("" + FPlayer!!.playSpeed + 'X')
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Playback is stopped whenever the activity leaves the foreground, so on return the player
        // is in its stopped state.
        FPlayer!!.Stop()
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Reuses item 1 if the menu already has it, otherwise adds it as "1X" shown on the bar.
        // Its title is then matched to the player's actual speed.
        FSpeedMenuItem = menu!!.findItem(1) ?: menu.add(0, 1, 0, "1X")
        FSpeedMenuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        if (FPlayer != null) FSpeedMenuItem!!.title = "" + FPlayer!!.playSpeed + 'X'

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        //替换为当前方向
        setFConfiguration(resources.configuration)
        super.onResume()
    }
}
