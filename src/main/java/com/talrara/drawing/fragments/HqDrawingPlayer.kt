/*
 * Plays a loaded note drawing back on a read-only draw board, either shape by shape or a whole
 * page at a time. The Prepare overloads obtain the file from the cache, a caller-supplied download
 * or an async load through the note manager, then mark it Prepared and show its first page. Play
 * starts a worker thread that walks the pages and shapes and posts every board change through a
 * Handler to the thread that built the player. Pause, Resume and Stop only change the shared
 * status; the worker reads it between pages and shapes and blocks on FWaitObj while paused.
 */
package com.talrara.drawing.fragments

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import com.melnoto.notecore.bean.QhSvgNoteFile
import com.melnoto.notecore.bean.QhSvgNotePage
import com.melnoto.notecore.control.QhSvgNoteDrawBoard
import com.melnoto.notecore.core.QhNoteManager
import java.io.File
import kotlin.concurrent.thread

class HqDrawingPlayer:QhSvgNoteDrawBoard {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // User input is turned off, so the board only shows what playback draws.
        this.setUserEnable(false)
    }

    enum class QhPlayStatus {
        /**
         * 加载中
         */
        Preparing,
        /**
         * 已就绪
         */
        Prepared,
        /**
         * 错误
         */
        Error,
        /**
         * 停止
         */
        Stopped,
        /**
         * 暂停
         */
        Paused,
        /**
         * 动画回放中
         */
        Playing
    }

    //播放速度预设数组
    private val FSpeeds = arrayOf<Int>(100, 80, 60, 40, 25)

    //播放状态
    private var MPlayStatus: QhPlayStatus = QhPlayStatus.Stopped
    /**
     * Fires playEventHandler on every set, even when the value is unchanged, and on whichever
     * thread sets it; Play sets it from its worker thread.
     */
    var playStatus: QhPlayStatus
        get() = MPlayStatus
        set(value) {
            MPlayStatus = value
            playEventHandler?.invoke(this, MPlayStatus)
        }

    //播放速度设置，默认为2
    private var FPlaySpeed = 2
    /**
     * Used as a 1-based index into FSpeeds, so it must be 1 to 5; the default 2 gives an 80 ms
     * delay.
     */
    var playSpeed: Int
        get() = FPlaySpeed
        set(value) {
            FPlaySpeed = value
        }

    //当前绘本
    private var FCurrentDrawing: QhSvgNoteFile? = null
    private var CurrentDrawing: QhSvgNoteFile? = null
    var currentDrawing: QhSvgNoteFile?
        get() = FCurrentDrawing
        set(value) {
            FCurrentDrawing = value
        }

    //等待线程对象，用于暂停播放
    private val FWaitObj = Object()

    //用于将操作投递回创建播放器的线程
    private val FHandler = Handler()

    /**
     * Waits on a fresh monitor that no other code can reach, so this is a plain sleep that Stop
     * and Resume cannot cut short.
     */
    private fun Delay(millis: Long) {
        Object().apply {
            synchronized(this) {
                this.wait(millis)
            }
        }
    }

    //播放状态改变事件
    public var playEventHandler: ((HqDrawingPlayer, QhPlayStatus) -> Unit)? =
        null

    /**
     * The status is set before notify so the woken worker sees Stopped and breaks out; a worker
     * inside Delay only notices after the delay ends.
     */
    public fun Stop() {
        this.playStatus = QhPlayStatus.Stopped
        synchronized(this.FWaitObj) {
            this.FWaitObj.notify()
        }
    }

    /**
     * Only sets a flag; the worker blocks at its next check, before the next page or shape.
     */
    public fun Pause() {
        if (this.playStatus == QhPlayStatus.Playing)
            this.playStatus = QhPlayStatus.Paused
    }

    /**
     * Blocks the calling thread until Stop or Resume calls notify; Play and PlayPage call it from
     * the worker thread.
     */
    public fun Wait() {
        synchronized(this.FWaitObj) {
            this.FWaitObj.wait()
        }
    }

    /**
     * The status becomes Playing before notify, so the woken worker carries on rather than waiting
     * again.
     */
    public fun Resume() {
        if (this.playStatus == QhPlayStatus.Paused) {
            this.playStatus = QhPlayStatus.Playing
            synchronized(this.FWaitObj) {
                this.FWaitObj.notify()
            }
        }
    }

    /**
     * Applies the page's view box and marks the status Playing. For traced pages it adds one shape
     * at a time with an FSpeeds delay between them; otherwise it posts the whole page at once.
     */
    private fun PlayPage(page: QhSvgNotePage, bPlayTrace: Boolean = true) {
        this.setViewBoxWidth(page.viewBoxWidth)
        this.setViewBoxHeight(page.viewBoxHeight)
        this.playStatus = HqDrawingPlayer.QhPlayStatus.Playing
        if (page.isPlayTrace && bPlayTrace) {
            // Clears the board so the page's shapes can be redrawn one by one; posted like the
            // shapes, so the previous page's shapes still queued cannot land after the clear.
            this.runOnUiThread { this.setPage(null, false) }
            for (shape in page.shapes) {
                //循环播放的过程中检查暂停信号
                when (this.playStatus) {
                    // Resumes once Resume or Stop notifies FWaitObj; the Stopped check below then
                    // decides whether to go on.
                    HqDrawingPlayer.QhPlayStatus.Paused -> this.Wait()
                    else -> {}
                }
                //循环播放的过程中检查结束信号
                if (this.playStatus == HqDrawingPlayer.QhPlayStatus.Stopped)
                    break

                //非UI线程回主线程同步转换为UI线程
                this.runOnUiThread {
                    this.addShape(shape)
                }

                if (page.isPlayTrace)
                    // At speed 2 this waits FSpeeds[1] = 80 ms after each shape is posted.
                    this.Delay(FSpeeds[this.FPlaySpeed - 1].toLong())
            }
        } else {
            this.runOnUiThread {
                this.setPage(page, true)
            }
        }
    }

    /**
     * The Handler was created without a Looper, so it is tied to the constructing thread; posts
     * run there in the order they were made, which keeps each clear ahead of the shapes that
     * follow it.
     */
    private fun runOnUiThread(runnable: Runnable) {
        this.FHandler.post(runnable)
    }


    //播放，在新线程中逐页回放，状态变化通过playEventHandler通知
    fun Play()  {
        // With no drawing, nothing happens and the status stays as it was.
        if (this.FCurrentDrawing != null) {
            thread(start = true) {
                // The drawing is read once here, so a later Prepare does not change a run already
                // in progress.
                val file = this.FCurrentDrawing!!
                val pages = file.GetPages()
                var page: QhSvgNotePage
                //状态设置成播放中
                this.playStatus = QhPlayStatus.Playing
                loop@ for (i in 0 until pages.size) {
                    //仅在播放中或暂停状态下继续
                    if (this.playStatus != QhPlayStatus.Playing && this.playStatus != QhPlayStatus.Paused)
                        break@loop
                    //循环播放的过程中检查暂停信号
                    if (this.playStatus == QhPlayStatus.Paused)
                        this.Wait()
                    //循环播放的过程中检查结束信号
                    if (this.playStatus == QhPlayStatus.Stopped)
                        break@loop

                    page = pages[i]
                    this.PlayPage(page)
                    // Adds a pause after each page, on top of the per-shape delays.
                    this.Delay(FSpeeds[this.FPlaySpeed - 1].toLong())
                }
                //整个绘本过程处理完毕，playStatus改变成已停止。
                this.playStatus = QhPlayStatus.Stopped

                Log.e("Exception play end", "Play end.")
            }
        }
    }

    //显示第一帧内容：整页显示第一页，直到开始播放
    public fun ShowFirstFrame() {
        // Does nothing when no drawing is set or it has no first page.
        val page = this.FCurrentDrawing?.GetFirstPage() ?: return
        this.runOnUiThread {
            // Once playback runs, it draws its own frames on a cleared board.
            if (this.playStatus != QhPlayStatus.Playing) {
                this.setViewBoxWidth(page.viewBoxWidth)
                this.setViewBoxHeight(page.viewBoxHeight)
                this.setPage(page, true)
            }
        }
    }

    //准备绘本数据对象；准备就绪后可以执行播放。
    //drawing:要打开的绘本
    //playnow: 是否立即播放。默认false
    public fun Prepare(drawing:QhSvgNoteFile, playnow: Boolean = false) {
        this.FCurrentDrawing = drawing
        this.playStatus =
            if (this.FCurrentDrawing != null) HqDrawingPlayer.QhPlayStatus.Prepared else QhPlayStatus.Error
        if (this.FCurrentDrawing  != null) {
            // Shows the first page at once; Play is started only if playnow is set.
            this.ShowFirstFrame()

            if (playnow)
                this.Play()
        }
    }

    public fun Prepare(
        url: String,
        cacheFilePath: String,
        httpgetter:(url: String, targetpath: String, onComplete: (File?) -> Unit)
        -> Unit,
        onFileLoaded: ((instance: HqDrawingPlayer, file: QhSvgNoteFile?) -> Unit)? = null,
        playnow: Boolean = false
    ) {
        // Preparing is reported before the cache check, so listeners see it on both paths.
        this.playStatus = QhPlayStatus.Preparing

        val this3 = this

        val cacheFile = File(cacheFilePath)
        // An existing file at cacheFilePath is loaded as it is, and url is not used.
        if(cacheFile.exists()){
            this.Prepare(cacheFilePath, playnow , onFileLoaded = onFileLoaded)
        }else {
            //先下载文件
            httpgetter(url, cacheFilePath) {
                if(it != null) {
                    this.Prepare(
                        it.absolutePath,
                        playnow,
                        onFileLoaded = onFileLoaded
                    )
                }
                else{
                    this3.playStatus = QhPlayStatus.Error
                }
            }
        }
    }

    //准备绘本数据对象；准备就绪后可以执行播放。异步实现
    //file:要打开的绘本文件
    //playnow: 是否立即播放。默认false
    public fun Prepare(
        file: String,
        playnow: Boolean = false,
        onFileLoaded: ((instance: HqDrawingPlayer, file: QhSvgNoteFile?) -> Unit)? = null
    ) {
        //将当前播放器代码块引用到一个子变量传递给内部对象。
        val this2 = this

        this.playStatus = QhPlayStatus.Preparing
        QhNoteManager.getInstance(this.context).apply {
            this.AsyncGetNoteFile(file, object :
                QhNoteManager.ILoadNoteEvent<QhSvgNoteFile> {
                // On success it replaces the current drawing and may start playback. A null result
                // changes no state, but onFileLoaded is still called with null.
                override fun OnGetResult(result: QhSvgNoteFile?) {
                    if (result != null) {
                        this2.FCurrentDrawing = result
                        this2.playStatus = HqDrawingPlayer.QhPlayStatus.Prepared
                        this2.ShowFirstFrame()
                        if(playnow)
                            this2.Play()
                    }

                    if (onFileLoaded != null) {
                        onFileLoaded(this2, result)
                    }
                }

                override fun OnGetError(error: Exception) {
                    // Clearing the drawing makes a later Play do nothing until a new Prepare
                    // succeeds.
                    this2.FCurrentDrawing = null
                    this2.playStatus = QhPlayStatus.Error

                    if (onFileLoaded != null) {
                        onFileLoaded(this2, null)
                    }
                }
            }
            )
        }
    }
}
