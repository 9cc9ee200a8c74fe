/*
 * Runs the drawing editor screen. It binds the toolbar panels and the drawing board, loads or
 * creates the current page of the shared note file, and sends button clicks, setting-fragment
 * choices, pop-up menu picks and pen-device events to the board. Page changes keep currentPage and
 * the board's page in step through resetPage, which also updates the page counter and the
 * onion-skin background. Auto-draw strokes go to a remote service only after a quiet delay, and a
 * chosen suggestion replaces the sketch with a picture. Leaving the screen saves the note file,
 * returns the page index and stores the paint options for the next session.
 */
package com.talrara.drawinglib.view

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.melnoto.svg.SVGImageView
import com.talrara.ble.IHqBleListener
import com.talrara.ble.base.HqBaseBleDrawActivity
import com.talrara.ble.core.QhNoteDevice
import com.talrara.drawinglib.QhDrawingInstance
import com.talrara.drawinglib.R
import com.talrara.drawinglib.ble.QhBleListener
import com.talrara.drawinglib.constant.ConstCommon
import com.talrara.drawinglib.utils.QhNoteOption
import com.melnoto.drawingutils.QhAnimationUtils
import com.melnoto.drawingutils.QhBitmapUtils
import com.melnoto.fileutils.QhUriUtils
import com.melnoto.notecore.bean.QhDrawType
import com.melnoto.notecore.bean.QhSvgNotePage
import com.melnoto.notecore.control.QhSvgNoteDrawBoard
import com.melnoto.notecore.core.QhNoteManager
import com.melnoto.notecore.core.QhSvgNetUtils
import com.melnoto.notecore.interfaces.QhBleDrawHandler
import com.melnoto.svgdraw.interfaces.IQhAutoDrawBack
import com.melnoto.svgdraw.shapes.QhPicture
import com.melnoto.svgdraw.shapes.QhShapeBase
import com.melnoto.svgdraw.shapes.QhTextView
import com.melnoto.svgdraw.shapes.template.QhAutoDraw
import com.melnoto.svgdraw.tools.DrawToolType
import com.melnoto.svgdraw.tools.QhAutoDrawTool
import com.melnoto.svgdraw.tools.QhSelectTool

import java.io.File
import java.util.ArrayList
import java.util.TreeMap
import java.util.UUID

import me.kareluo.ui.OptionMenuView
import me.kareluo.ui.PopLayout
import me.kareluo.ui.OptionMenu

/**
 * Implements both setting fragments' select listeners so their choices reach the board, the
 * auto-draw tool's completion callback, and the click listener for the selected-shape pop-up menu.
 */
class QhDrawingEditorActivity : HqBaseBleDrawActivity(),
        QhDrawToolSettingFragment.OnSelectListener,
        QhPaintSettingFragment.OnSelectListener,
        IQhAutoDrawBack,
        OptionMenuView.OnOptionMenuClickListener {


    /**
     * Holds the page's shapes and the current draw tool. Nearly every handler reads its
     * currentDrawTool, so it must be bound in initView before any callback can run.
     */
    internal lateinit var svgDrawBoard: QhSvgNoteDrawBoard
    internal lateinit var bleDrawHandler: QhBleDrawHandler
    /**
     * Shows the previous page's thumbnail as its background. It is visible only in onion mode, and
     * resetPage refills it on each page change.
     */
    private lateinit var ivBackLayer: ImageView
    /**
     * Passed to the board in initView as the edit field for text shapes.
     */
    private lateinit var etPop: EditText
    private lateinit var ivUndo: ImageView
    private lateinit var ivRedo: ImageView
    private lateinit var ivDrawTool: ImageView
    /**
     * Onion toggle icons for the portrait bottom bar and the landscape top bar. Both are swapped
     * together in onBottomButtonClick.
     */
    private lateinit var ivOnion: ImageView
    /**
     * Device icons for both bars, both updated in onBleConnectChanged.
     */
    private lateinit var ivBluetooth: ImageView
    private lateinit var ivTopOnion: ImageView
    private lateinit var ivTopBluetooth: ImageView
    /**
     * Toolbar panels that refreshButtonEnabled enables or disables as a group. Undo and redo also
     * follow the page history through resetButtonState.
     */
    private lateinit var pnlRedo: LinearLayout
    private lateinit var pnlUndo: LinearLayout
    private lateinit var pnlDrawtool: LinearLayout
    private lateinit var pnlSelect: LinearLayout
    private lateinit var pnlPicture: LinearLayout
    private lateinit var pnlPrev: LinearLayout
    private lateinit var pnlBrush: LinearLayout
    private lateinit var pnlConn: LinearLayout
    private lateinit var pnlNext: LinearLayout
    /**
     * Page counter such as 3/7, shown for 700 ms after each page change.
     */
    private lateinit var tvPage: TextView
    private lateinit var menuView: OptionMenuView
    private lateinit var fragmentPaint: QhPaintSettingFragment
    private lateinit var fragmentDrawTool: QhDrawToolSettingFragment
    /**
     * Flipped by the onion button. When true the back layer is visible and resetPage loads the
     * previous page's thumbnail at once rather than after 500 ms.
     */
    private var enableOnion: Boolean = false
    /**
     * The page being edited. It is null only until initData picks or creates one, and later code
     * reaches it through !!.
     */
    private var currentPage: QhSvgNotePage? = null
    /**
     * Bound to the looper of the thread that constructs the activity. It runs the counter hide,
     * the deferred thumbnail load and the auto-draw debounce.
     */
    private val handler = Handler()

    /**
     * Created on first use by the bleListener getter, so later calls get the same instance.
     */
    private var FBleListener: IHqBleListener.Stub? = null
    /**
     * Tags the image-pick request so onActivityResult can recognise its answer.
     */
    private val REQUEST_CODE_PICK_IMAGE = 111
    /**
     * Last configuration given to setFConfiguration. ResetDrawboard reads its orientation, so it
     * must be set before that runs.
     */
    private var FConfiguration: Configuration? = null

    /**
     * Height-to-width ratio of the board container, measured in portrait. Landscape uses it to
     * size the board. It stays 1.0 until a portrait layout has been measured.
     */
    private var FDrawBoardRatio = 1.0f;

    /**
     * Client for the remote auto-draw service, built in initView from the configured host.
     */
    internal lateinit var svgNetUtils: QhSvgNetUtils

    /**
     * Pop-up layout that holds the selected-shape option menu. It is hidden as soon as a menu item
     * is clicked.
     */
    private lateinit var plPop: PopLayout
    /**
     * Strip of auto-draw suggestions. It is hidden after a suggestion is chosen and after any
     * toolbar click.
     */
    internal lateinit var svgScroll: HorizontalScrollView
    /**
     * Row inside the suggestion strip, bound in initView.
     */
    internal lateinit var svgWidgetContainer: LinearLayout
    /**
     * Fixed width from the autodraw_size dimension and wrap-content height, for suggestion views
     * placed in the row.
     */
    internal var autoDrawLayoutParams: LinearLayout.LayoutParams? = null

    /**
     * Turns a tapped suggestion into a picture that fills the frame of the auto-draw tool's
     * current sketch. It does nothing unless the auto-draw tool is active. With no current sketch
     * it only finishes the tool, hides the strip and refreshes undo and redo.
     */
    internal fun onAutoDrawItemClicked(item: SVGImageView) {

        if (this.svgDrawBoard.currentDrawTool is QhAutoDrawTool) {

            val currentDrawTool = this.svgDrawBoard.currentDrawTool as QhAutoDrawTool
            val currentDraw = currentDrawTool.currentDraw

            val svg = item.svg
            if (currentDraw != null) {
                val density = this.resources.displayMetrics.densityDpi
                val picture = QhPicture(svg, RectF(currentDraw.frame.left, currentDraw.frame.top, currentDraw.frame.right, currentDraw.frame.bottom), density)
                // Bound gets a fresh RectF built from the frame, not the object passed to the
                // constructor.
                picture.Bound = RectF(currentDraw.frame.left, currentDraw.frame.top, currentDraw.frame.right, currentDraw.frame.bottom)
                picture.setPaintOption(this.svgDrawBoard.paintOptions)
                // Set after the board's paint options are copied, so this fixed width is applied
                // last.
                picture.setStrokeWidth(20f)
                picture.refreshSvg()
                // Replace the sketched auto-draw strokes with the chosen picture
                val autoDrawList = ArrayList<QhShapeBase>()
                // The shapes are first gathered into a separate list because removing them while
                // looping over the board's own list would change the collection being iterated.
                for (item_shape in this.svgDrawBoard.shapes) {
                    if (item_shape is QhAutoDraw) {
                        autoDrawList.add(item_shape)
                    }
                }

                for (item_shape in autoDrawList) {
                    // Each sketch shape leaves the page's undo history as well as the board, so
                    // undo cannot bring back strokes that the picture replaced.
                    this.currentPage!!.removeUndoItem(item_shape)
                    this.svgDrawBoard.removeShape(item_shape)
                }
                this.svgDrawBoard.addShape(picture)
                // Reporting a start and an end for the picture passes it through the same board
                // hooks as a shape drawn by hand.
                this.svgDrawBoard.onDrawStarted(picture)
                this.svgDrawBoard.onDrawEnded(picture)

                (this.svgDrawBoard.currentDrawTool as QhAutoDrawTool).DrawFinished()

                // The page history has just changed, so undo and redo are recomputed after the
                // strip is hidden.
                svgScroll.visibility = View.GONE
                this.resetButtonState()
            } else {
                (this.svgDrawBoard.currentDrawTool as QhAutoDrawTool).DrawFinished()
                svgScroll.visibility = View.GONE
                this.resetButtonState()
            }
        }
    }

    /**
     * Load callbacks handed to the auto-draw client. autoDrawComplete passes autoDrawCallBack with
     * each request.
     */
    internal var downloadCallBack: QhSvgNetUtils.SvgAutoDrawLoadCallback = DownloadCallBack(this)
    protected var autoDrawCallBack: QhSvgNetUtils.SvgAutoDrawLoadCallback = AutoDrawCallBack(this)
    /**
     * Integer ids for the five pop-up menu items. initMenu assigns them and onOptionMenuClick
     * compares against them, so both must keep using the same values.
     */
    enum class MenuId private constructor(private val value: Int) {
        bottom(0), top(1), clone(2), edit(3), delete(4);
        fun value(): Int {
            return value
        }
    }

    /**
     * Handles the top-bar buttons: back, undo, redo, tool, select and picture.
     */
    private val MyClickListener = View.OnClickListener { v -> onTitleButtonClick(v) }

    /**
     * Handles the bottom and side buttons: prev, next, brush, onion and connect, with their
     * landscape variants.
     */
    private val MyClickListener2 = View.OnClickListener { v -> onBottomButtonClick(v) }

    /**
     * Touch hooks on the board. A touch-down closes the setting panels and, in select mode with a
     * shape selected, resets that shape's rotation handle state.
     */
    private val MyUserOnTouchListener = object : QhSvgNoteDrawBoard.OnUserTouchListener {
        override fun onTouchDown(point: PointF) {
            // false closes only the setting fragments, so the board's pop menu and any text being
            // edited stay open under the finger.
            closePopWindow(false)
            if (svgDrawBoard.currentDrawTool.toolType == DrawToolType.Select && svgDrawBoard.selectedShape != null) {
                svgDrawBoard.resetRotationDegrees()
            }
        }

        override fun onTouchUp(point: PointF) {

        }

        override fun startDrawShape(shape: QhShapeBase?) {}

        // Only a finished, non-null shape refreshes undo and redo, because a completed stroke
        // changes the page history.
        override fun endDrawShape(shape: QhShapeBase?) {
            if (shape != null) {//绘制结束
                this@QhDrawingEditorActivity.resetButtonState()
                Log.e("ShapePoints", "" + shape.anchors.size)
            }
        }
    }

    /**
     * Inflates the editor layout for the base activity.
     */
    override fun SetContentView() {
        setContentView(R.layout.activity_page_edit)
    }

    /**
     * initMenu must follow initView because it fills menuView, which initView binds. initData in
     * turn needs the board and both fragments.
     */
    override fun SetupActivity() {
        super.SetupActivity()
        this.initView()
        this.initMenu()
        this.initData()
    }

    internal val treeMap: TreeMap<Int, Any>

    init {

        treeMap = TreeMap()
    }

    /**
     * Switches the toolbar layout by orientation and sizes the board. Portrait shows the bottom
     * bar, hides the top and side panels and records the container ratio after layout. Landscape
     * does the reverse and sizes the board to the container height times that ratio, which keeps
     * the portrait proportions. The size work is posted so it reads sizes after the pending layout
     * pass.
     */
    private fun ResetDrawboard() {
        val container = this.findViewById<View>(R.id.drawboard_container)
        // The !! relies on setFConfiguration having run first. Both onResume and
        // onConfigurationChanged call it.
        if (this.FConfiguration!!.orientation == Configuration.ORIENTATION_PORTRAIT) {

            this.findViewById<View>(R.id.bottom_bar).visibility = View.VISIBLE
            this.findViewById<View>(R.id.pnl_ble_top).visibility = View.GONE
            this.findViewById<View>(R.id.pnl_brush_top).visibility = View.GONE
            this.findViewById<View>(R.id.pnl_onion_top).visibility = View.GONE
            this.findViewById<View>(R.id.pnl_prev_left).visibility = View.GONE
            this.findViewById<View>(R.id.pnl_next_right).visibility = View.GONE

            // Posted, so sizes are read after layout. For example, a container 1600 high and 900
            // wide gives a ratio of about 1.78.
            this.FHandler.post {
                FDrawBoardRatio = container.height * 1.0f / container.width.toFloat();
            }
        } else {
            this.findViewById<View>(R.id.bottom_bar).visibility = View.GONE
            this.findViewById<View>(R.id.pnl_ble_top).visibility = View.VISIBLE
            this.findViewById<View>(R.id.pnl_brush_top).visibility = View.VISIBLE
            this.findViewById<View>(R.id.pnl_onion_top).visibility = View.VISIBLE
            this.findViewById<View>(R.id.pnl_prev_left).visibility = View.VISIBLE
            this.findViewById<View>(R.id.pnl_next_right).visibility = View.VISIBLE

            this.FHandler.post {
                // A container not yet laid out has zero size and is skipped, so the board never
                // gets a zero width.
                if (container.width > 0 && container.height > 0) {
                    val layoutParams = this@QhDrawingEditorActivity.svgDrawBoard.layoutParams
                    // toInt() truncates, so 900 × 1.7778 = 1600.02 gives a board 1600 wide.
                    layoutParams.width = (container.height * FDrawBoardRatio).toInt();
                    layoutParams.height = container.height

                    this@QhDrawingEditorActivity.svgDrawBoard.layoutParams = layoutParams;
                }
            }
        }
    }

    /**
     * Stores the configuration and runs ResetDrawboard 500 ms later, giving the new layout time to
     * settle before sizes are read. Each call posts its own run.
     */
    private fun setFConfiguration(configuration: Configuration) {
        this.FConfiguration = configuration
        this.FHandler.postDelayed({
            this.ResetDrawboard()
        }, 500)
    }

    /**
     * Puts the board into selection. The last chosen drawing tool is shown with its unselected
     * icon at normal size and no colour swatch, and the select button gets its active image.
     */
    private fun changeToSelectMode() {
        this.svgDrawBoard.setDrawTool(DrawToolType.Select)
        // The tool panel's tool is shown, not Select, so a later tool-button tap can return to it.
        val type = this.fragmentDrawTool.drawTool
        this.ivDrawTool.setImageResource(getDrawToolImage(type, false))
        this.ivDrawTool.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = this.ivDrawTool.layoutParams
        layoutParams.width = resources.getDimensionPixelSize(R.dimen.icon_size)
        layoutParams.height = layoutParams.width
        // Relies on the select panel's first child being its ImageView.
        val iv = this.pnlSelect.getChildAt(0) as ImageView
        iv.setImageResource(R.drawable.select01)
    }

    /**
     * Also closes the board's pop menu and ends text editing.
     */
    private fun closePopWindow(): Boolean {
        return this.closePopWindow(true)
    }

    /**
     * Hides any visible setting fragment with a slide-out: the tool panel moves up and the paint
     * panel moves down. Board input then follows panel visibility. Returns true if a panel was
     * open, which lets back, undo and redo make a first tap only close the panel.
     */
    private fun closePopWindow(onlyClosePop: Boolean): Boolean {
        var closed = false
        if (this.fragmentDrawTool.view.visibility == View.VISIBLE) {
            QhAnimationUtils.startVerticalAnimation(this.fragmentDrawTool.view, 0f, -1f, 360)
            this.fragmentDrawTool.view.visibility = View.GONE
            closed = true
        }

        if (this.fragmentPaint.view.visibility == View.VISIBLE) {
            QhAnimationUtils.startVerticalAnimation(this.fragmentPaint.view, 0f, 1f, 360)
            this.fragmentPaint.view.visibility = View.GONE
            closed = true
        }

        // Runs after hiding, so the board takes touches again once no panel covers it.
        this.resetSvgDrawBoardStatus()

        if (onlyClosePop) {
            this.svgDrawBoard.closePopMenu()
            this.svgDrawBoard.onTextEditComplete()
        }

        return closed
    }

    /**
     * Builds a page sized to the board's current pixels with the fixed view box and appends it to
     * the note file. From the template it copies only the background colour. A board not yet laid
     * out gives zero width and height.
     */
    private fun createPage(template: QhSvgNotePage?): QhSvgNotePage {
        val density = this.resources.displayMetrics.densityDpi
        val page = QhSvgNotePage(QhDrawingInstance.FCurrentNoteFile, density, svgDrawBoard.width.toFloat(), svgDrawBoard.height.toFloat())

        page.setViewBoxWidth(ConstCommon.VIEWBOX_WIDTH)
        page.setViewBoxHeight(ConstCommon.VIEWBOX_HEIGHT)

        // A null template leaves the page's default background.
        if (template != null)
            page.setBackColor(template.backColor)

        QhDrawingInstance.FCurrentNoteFile!!.AddPage(page)

        return page
    }

    /**
     * Maps a tool to its icon: selected gives the plain drawable and unselected the _00 variant.
     * Tools not listed, including Select, return 0.
     */
    private fun getDrawToolImage(type: DrawToolType, selected: Boolean): Int {
        var idResId = 0
        when (type) {
            DrawToolType.FreeLine -> idResId = if (selected) R.drawable.tool else R.drawable.tool_00
            DrawToolType.AutoDraw -> idResId = if (selected) R.drawable.tool_pen_plus else R.drawable.tool_pen_plus_00
            DrawToolType.Text -> idResId = if (selected) R.drawable.tool_text else R.drawable.tool_text_00
            DrawToolType.Eraser -> idResId = if (selected) R.drawable.tool_eraser else R.drawable.tool_eraser_00
            DrawToolType.Line -> idResId = if (selected) R.drawable.tool_line else R.drawable.tool_line_00
            DrawToolType.Rectangle -> idResId = if (selected) R.drawable.tool_rectangle else R.drawable.tool_rectangle_00
            DrawToolType.Triangle -> idResId = if (selected) R.drawable.tool_triangle else R.drawable.tool_triangle_00
            DrawToolType.Ellipse -> idResId = if (selected) R.drawable.tool_circle else R.drawable.tool_circle_00
            else -> { }
        }
        return idResId
    }

    /**
     * On the last page it creates a page with the current page's background and the saved
     * play-trace option and inserts it after the current one, so Next always moves forward.
     * Otherwise it fetches the following page by guid. resetPage then shows the result.
     */
    internal fun gotoNextPage() {

        if (QhDrawingInstance.FCurrentNoteFile!!.IsLastPage(this.currentPage)) {
            val newPage = this.createPage(this.currentPage)
            newPage.setPlayTrace(QhNoteOption.Instance(this).GetIsPlayTrace())
            QhDrawingInstance.FCurrentNoteFile!!.AddPage(newPage, this.currentPage)
            this.currentPage = newPage
        } else
            this.currentPage = QhDrawingInstance.FCurrentNoteFile!!.GetNextPage(this.currentPage!!.guid)

        this.resetPage(true)
    }

    /**
     * Expects a previous page to exist. onPrevClicked checks IsFirstPage before calling.
     */
    private fun gotoPrevPage() {
        this.currentPage = QhDrawingInstance.FCurrentNoteFile!!.GetPrevPage(this.currentPage!!.guid)

        this.resetPage(true)
    }

    /**
     * Builds five icon-only items in the order bottom, top, clone, edit, delete. Each is tagged
     * with its MenuId value so clicks are told apart by id rather than position.
     */
    private fun initMenu() {
        val menuItems = ArrayList<OptionMenu>()
        val layer_bottom = OptionMenu(
                "")
        layer_bottom.id = MenuId.bottom.value()
        layer_bottom.setDrawable(this.resources.getDrawable(R.drawable.layer_bottom))
        val layer_top = OptionMenu(
                "")
        layer_top.id = MenuId.top.value()
        layer_top.setDrawable(this.resources.getDrawable(R.drawable.layer_top))
        val clone = OptionMenu("")
        clone.id = MenuId.clone.value()
        clone.setDrawable(this.resources.getDrawable(R.drawable.clone))
        val edit = OptionMenu("")
        edit.id = MenuId.edit.value()
        edit.setDrawable(this.resources.getDrawable(R.drawable.edit_text))
        val delete = OptionMenu("")
        delete.id = MenuId.delete.value()
        delete.setDrawable(this.resources.getDrawable(R.drawable.inote_delete))
        menuItems.add(layer_bottom)
        menuItems.add(layer_top)
        menuItems.add(clone)
        menuItems.add(edit)
        menuItems.add(delete)

        this.menuView.setOptionMenus(menuItems)
        this.menuView.setOnOptionMenuClickListener(this)
    }

    /**
     * Toggles the paint panel after closing the tool panel. Opening it in select mode loads the
     * selected shape's paint options for editing and shows a toast instead if nothing is selected.
     * Other modes restore the draw-mode options. The text flag is set for a selected text shape or
     * the Text tool.
     */
    private fun onBrushClicked() {
        if (this.fragmentDrawTool.view.visibility == View.VISIBLE) {
            QhAnimationUtils.startVerticalAnimation(this.fragmentDrawTool.view, 0f, -1f, 360)
            this.fragmentDrawTool.view.visibility = View.GONE
        }

        if (this.fragmentPaint.view.visibility == View.VISIBLE) {
            QhAnimationUtils.startVerticalAnimation(this.fragmentPaint.view, 0f, 1f, 360)
            this.fragmentPaint.view.visibility = View.GONE
        } else {
            var isText = false

            // The panel always opens on the stroke style.
            this.fragmentPaint.setStyle(Paint.Style.STROKE)

            if (this.svgDrawBoard.currentDrawTool.toolType == DrawToolType.Select) {
                val shape = this.svgDrawBoard.selectedShape
                if (shape == null) {
                    Toast.makeText(this, "请选择笔画，再进行设置！", Toast.LENGTH_SHORT).show()
                    return
                }

                isText = shape is QhTextView
                this.fragmentPaint.setPaintOptionForEdit(shape.paintOption)
            } else {
                isText = this.svgDrawBoard.currentDrawTool.toolType == DrawToolType.Text

                this.fragmentPaint.recoverToDrawMode()
            }



            // Animates from offset 1 to 0, the reverse of the close animation used elsewhere.
            QhAnimationUtils.startVerticalAnimation(this.fragmentPaint.view, 1f, 0f, 360)
            this.fragmentPaint.setTextType(isText)

            this.fragmentPaint.view.visibility = View.VISIBLE

            this.fragmentPaint.resetLayout()
        }

        this.resetSvgDrawBoardStatus()
    }

    /**
     * In select mode a tap leaves selection and restores the panel's tool at the large icon size.
     * Otherwise it toggles the tool panel. Either way the paint panel closes first and the board's
     * pop menu is closed.
     */
    private fun onDrawToolClicked() {
        if (this.fragmentPaint.view.visibility == View.VISIBLE) {
            QhAnimationUtils.startVerticalAnimation(this.fragmentPaint.view, 0f, 1f, 360)
            this.fragmentPaint.view.visibility = View.GONE
        }

        if (this.svgDrawBoard.currentDrawTool.toolType == DrawToolType.Select) {
            this.fragmentPaint.recoverToDrawMode()
            val type = this.fragmentDrawTool.drawTool
            this.setDrawTool(type)
            val layoutParams = this.ivDrawTool.layoutParams
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.icon_size_l)
            layoutParams.height = layoutParams.width
            val iv = this.pnlSelect.getChildAt(0) as ImageView
            iv.setImageResource(R.drawable.select)
        } else {
            if (this.fragmentDrawTool.view.visibility == View.VISIBLE) {
                QhAnimationUtils.startVerticalAnimation(this.fragmentDrawTool.view, 0f, -1f, 360)
                this.fragmentDrawTool.view.visibility = View.GONE
            } else {
                QhAnimationUtils.startVerticalAnimation(this.fragmentDrawTool.view, -1f, 0f, 360)
                this.fragmentDrawTool.view.visibility = View.VISIBLE
            }
        }

        this.svgDrawBoard.closePopMenu()
        this.resetSvgDrawBoardStatus()
    }

    private fun onNextClicked() {
        this.gotoNextPage()
    }

    private fun onPrevClicked() {
        if (!QhDrawingInstance.FCurrentNoteFile!!.IsFirstPage(this.currentPage))
            this.gotoPrevPage()
    }

    /**
     * true sets undo and redo from the current page's history and enables the other panels. false
     * disables them all. Only the panels change, not the icons inside them.
     */
    private fun refreshButtonEnabled(enabled: Boolean) {
        if (enabled) {
            this.pnlUndo.isEnabled = this.currentPage!!.canUnDo()
            this.pnlRedo.isEnabled = this.currentPage!!.canReDo()
        } else {
            this.pnlUndo.isEnabled = false
            this.pnlRedo.isEnabled = false
        }

        this.pnlDrawtool.isEnabled = enabled
        this.pnlSelect.isEnabled = enabled
        this.pnlPicture.isEnabled = enabled
        this.pnlPrev.isEnabled = enabled
        this.pnlConn.isEnabled = enabled

        this.pnlBrush.isEnabled = enabled
        this.pnlNext.isEnabled = enabled


    }

    /**
     * Keeps undo and redo, both panels and icons, in step with the board's page history. With no
     * page on the board, both are off.
     */
    private fun resetButtonState() {
        if (this.svgDrawBoard.page == null) {
            this.pnlUndo.isEnabled = false
            this.ivUndo.isEnabled = false
            this.pnlRedo.isEnabled = false
            this.ivRedo.isEnabled = false
        } else {
            this.pnlUndo.isEnabled = this.svgDrawBoard.page.canUnDo()
            this.ivUndo.isEnabled = this.svgDrawBoard.page.canUnDo()
            this.pnlRedo.isEnabled = this.svgDrawBoard.page.canReDo()
            this.ivRedo.isEnabled = this.svgDrawBoard.page.canReDo()
        }
    }

    /**
     * Ends shape editing on the page, puts it on the board and reapplies the current tool so tool
     * state follows the new page. When showPage is true the counter shows a 1-based index over the
     * count, so index 2 of 5 pages reads 3/5. Then the previous page's thumbnail goes into the
     * back layer.
     */
    private fun resetPage(showPage: Boolean) {
        this.currentPage!!.endShapesEditing()

        this.svgDrawBoard.page = this.currentPage

        val type = this.svgDrawBoard.currentDrawTool.toolType
        this.setDrawTool(type)

        if (showPage) {
            val page = String.format("%s/%s", QhDrawingInstance.FCurrentNoteFile!!.GetPageIndex(this.currentPage) + 1,
                    QhDrawingInstance.FCurrentNoteFile!!.GetPageCount())
            this.tvPage.text = page
            this.tvPage.visibility = View.VISIBLE
            handler.postDelayed({
                this@QhDrawingEditorActivity.tvPage.visibility = View.GONE
            }, 700)
        }

        // Nothing is loaded when the page has no previous page.
        val backPage = QhDrawingInstance.FCurrentNoteFile!!.GetPrevPage(this.currentPage!!.guid)
        if (backPage != null) {
            // Thumbnails use the board's current pixel size. With onion on the thumbnail is built
            // now; with onion off it is built 500 ms later.
            if (this.enableOnion) {
                val bmp = backPage.getThumbnail(this.svgDrawBoard.width, this.svgDrawBoard.height)
                this.ivBackLayer.background = BitmapDrawable(bmp)
            } else {
                handler.postDelayed({
                    val bmp = backPage.getThumbnail(svgDrawBoard.width, svgDrawBoard.height)
                    ivBackLayer.background = BitmapDrawable(bmp)
                }, 500)
            }
        }
    }

    /**
     * The board accepts touch only while neither setting panel is visible, so strokes cannot land
     * under an open panel.
     */
    private fun resetSvgDrawBoardStatus() {
        val enable = this.fragmentDrawTool.view.visibility != View.VISIBLE && this.fragmentPaint.view.visibility != View.VISIBLE

        this.svgDrawBoard.setUserEnable(enable)
    }

    /**
     * The picked image comes back in onActivityResult under REQUEST_CODE_PICK_IMAGE.
     */
    private fun selectPicture() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }

    /**
     * Applies a tool to the board and updates the toolbar. Select goes through changeToSelectMode.
     * Other tools get their selected icon at the large size, and the select button returns to its
     * inactive image. Undo and redo are always refreshed last.
     */
    private fun setDrawTool(type: DrawToolType) {
        this.svgDrawBoard.setDrawTool(type)

        if (type == DrawToolType.Select) {
            this.changeToSelectMode()
        } else {
            // Comes after the board's setDrawTool so the callback is set on the tool that is now
            // current. autoDrawComplete only fires once it is set.
            if (type == DrawToolType.AutoDraw) {
                (this.svgDrawBoard.currentDrawTool as QhAutoDrawTool).setAutoDrawBack(this)
            }

            this.setDrawToolImage(type)
            val layoutParams = this.ivDrawTool.layoutParams
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.icon_size_l)
            layoutParams.height = layoutParams.width
            val iv = this.pnlSelect.getChildAt(0) as ImageView
            iv.setImageResource(R.drawable.select)
        }

        this.resetButtonState()
    }

    /**
     * Line, Eraser and Select get a transparent background. Other tools show the paint panel's
     * stroke colour behind the icon as a swatch.
     */
    private fun setDrawToolImage(type: DrawToolType) {
        this.ivDrawTool.setImageResource(getDrawToolImage(type, true))
        if (type == DrawToolType.Line || type == DrawToolType.Eraser || type == DrawToolType.Select) {
            this.ivDrawTool.setBackgroundColor(Color.TRANSPARENT)
        } else {
            val strokeColor = this.fragmentPaint.paintOption.strokeColor
            this.ivDrawTool.setBackgroundColor(strokeColor)
        }
    }


    /**
     * Debounces auto-draw requests. Each finished stroke records stopTime and schedules a check
     * DELAY ms later, and a newer stroke makes older checks skip. For example, strokes ending at 0
     * and 400 ms give a check at 600 that sees 200 ms and skips, and one at 1000 that sees 600 and
     * sends. No request goes out while isDownloading is set.
     */
    override fun autoDrawComplete(pathArgsIn: String) {
        stopTime = System.currentTimeMillis()
        handler.postDelayed({
            val fastInterval = System.currentTimeMillis() - stopTime
            if (fastInterval < DELAY) {
                Log.e("KKKK", "isFastDrawing")
            } else {
                if (!isDownloading)
                    svgNetUtils.callRemoteAutoDraw(pathArgsIn, autoDrawCallBack)
            }
        }, DELAY.toLong())
    }


    /**
     * With a panel open, the first press only closes it. Otherwise the result is OK if the note
     * was modified, the current page index goes under currpage, and the note is saved before
     * finishing. The paint options are stored to preferences on every call, whether or not the
     * screen finishes.
     */
    protected fun closeSelf() {
        if (!this.closePopWindow()) {
            val resultCode = if (QhDrawingInstance.FCurrentNoteFile!!.GetIsModified()) Activity.RESULT_OK else Activity.RESULT_CANCELED

            val result = Intent()
            // indexOf gives -1 if the page is not in the list.
            val index = QhDrawingInstance.FCurrentNoteFile?.GetPages()?.indexOf(this.currentPage)

            result.putExtra("currpage", index)

            this.setResult(resultCode, result)
            QhDrawingInstance.FCurrentNoteFile!!.Save()
            this.finish()
        }


        val paintOptions = this.svgDrawBoard.paintOptions
        QhNoteOption.Instance(this).SetParam("fontSize", paintOptions.fontSize)
        QhNoteOption.Instance(this).SetParam("fillColor", paintOptions.fillColor)
        QhNoteOption.Instance(this).SetParam("fillAlpha", paintOptions.fillAlpha)
        QhNoteOption.Instance(this).SetParam("strokeAlpha", paintOptions.strokeAlpha)
        QhNoteOption.Instance(this).SetParam("strokeColor", paintOptions.strokeColor)
        QhNoteOption.Instance(this).SetParam("strokeWidth", paintOptions.strokeWidth)
    }

    /**
     * Creates one BleListener on first access and returns that same instance afterwards.
     */
    override val bleListener: IHqBleListener.Stub
        get() {
            if (this.FBleListener == null) {
                this.FBleListener = BleListener()
            }
            return this.FBleListener!!
        }

    /**
     * These binder callbacks can arrive on binder threads, so data, connection and page-turn
     * events are posted to the UI thread as tasks.
     */
    inner class BleListener : QhBleListener() {
        internal val activity get() = this@QhDrawingEditorActivity


        override fun OnDataReceived(data: String, length: Int) {

            this@QhDrawingEditorActivity.runOnUiThread(BleDataReceivedTask(this, data, length))

        }

        override fun OnStateChanged(status: Int) {
            // States are compared by enum ordinal because the callback gets a plain int. Any other
            // state is ignored.
            if (status == QhNoteDevice.QhNoteBoardState.STATE_CONNECTED.ordinal)
                this@QhDrawingEditorActivity.runOnUiThread(BleConnectedTask(this))
            else if (status == QhNoteDevice.QhNoteBoardState.STATE_DISCONNECTED.ordinal)
                this@QhDrawingEditorActivity.runOnUiThread(BleDisconnectedTask(this))
        }

        override fun OnPenAction(action: Int) {
            // Only Down is handled. It switches the board to pen-device input, and other actions
            // are ignored.
            if (action == QhNoteDevice.QhNotePenAction.Down.ordinal) {
                this@QhDrawingEditorActivity.svgDrawBoard.setDrawType(QhDrawType.BlueToothPen)
            }
        }

        override fun OnShouldTurnPage() {
            this@QhDrawingEditorActivity.runOnUiThread(BleShouldTurnPageTask(this))
        }
    }

    /**
     * Creates a note file from the filename extra if the shared one is null. It opens the page
     * given by the page extra, or the first page when the extra is missing (-1), and creates a
     * page if none results. Then it shows the page and enables the toolbar.
     */
    protected fun initData() {
        val fileName = this.intent.getStringExtra("filename")
        if (QhDrawingInstance.FCurrentNoteFile == null) {
            QhDrawingInstance.FCurrentNoteFile = QhNoteManager
                    .getInstance(this)
                    .CreateNoteFile(fileName, "new drawing")
        }

        val pageIndex = this.intent.getIntExtra("page", -1)
        if (pageIndex >= 0) {
            // The page extra is used as a direct list index, so it must lie within the page list.
            this.currentPage = QhDrawingInstance.FCurrentNoteFile!!.GetPages()[pageIndex]
        } else
            this.currentPage = QhDrawingInstance.FCurrentNoteFile!!.GetFirstPage()

        if (this.currentPage == null) {
            this.currentPage = createPage(null)
        }

        this.resetPage(true)

        this.resetButtonState()
        this.refreshButtonEnabled(true)
    }

    /**
     * Binds the views and sends each top-bar id to onTitleButtonClick and each bottom or side id
     * to onBottomButtonClick, including the landscape-only panels. It then sets up the board and
     * both setting fragments and restores paint options saved by closeSelf.
     */
    protected fun initView() {
        this.svgWidgetContainer = findViewById(R.id.svg_widget_container) as LinearLayout
        this.svgDrawBoard = findViewById(R.id.svg_draw_board) as QhSvgNoteDrawBoard
        this.bleDrawHandler = QhBleDrawHandler(this.svgDrawBoard)
        this.ivBackLayer = findViewById(R.id.iv_back_layer) as ImageView
        this.ivOnion = findViewById(R.id.iv_onion) as ImageView
        this.etPop = findViewById(R.id.et_pop) as EditText
        this.tvPage = findViewById(R.id.tv_page) as TextView
        this.pnlDrawtool = findViewById(R.id.pnl_drawtool) as LinearLayout
        this.pnlRedo = findViewById(R.id.pnl_redo) as LinearLayout
        this.pnlUndo = findViewById(R.id.pnl_undo) as LinearLayout
        this.pnlSelect = findViewById(R.id.pnl_select) as LinearLayout
        this.ivDrawTool = findViewById(R.id.iv_drawtool) as ImageView
        this.pnlBrush = findViewById(R.id.pnl_brush) as LinearLayout
        this.ivRedo = findViewById(R.id.iv_redo) as ImageView
        this.ivUndo = findViewById(R.id.iv_undo) as ImageView
        this.pnlNext = findViewById(R.id.pnl_next) as LinearLayout
        this.plPop = findViewById(R.id.pl_pop) as PopLayout
        this.pnlPicture = findViewById(R.id.pnl_picture) as LinearLayout
        this.menuView = findViewById(R.id.omv_menu) as OptionMenuView
        this.pnlPrev = findViewById(R.id.pnl_prev) as LinearLayout
        this.pnlConn = findViewById(R.id.pnl_conn) as LinearLayout
        this.svgScroll = findViewById(R.id.svg_scroll) as HorizontalScrollView
        this.ivBluetooth = findViewById(R.id.iv_bluetooth) as ImageView
        this.ivTopOnion = findViewById(R.id.iv_onion_top) as ImageView
        this.ivTopBluetooth = findViewById(R.id.iv_bluetooth_top) as ImageView
        findViewById<View>(R.id.pnl_back).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.pnl_undo).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.pnl_redo).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.pnl_drawtool).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.pnl_select).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.pnl_picture).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.iv_back).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.iv_undo).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.iv_redo).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.iv_drawtool).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.iv_select).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.iv_picture).setOnClickListener(this.MyClickListener)
        findViewById<View>(R.id.pnl_prev).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_brush).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_next).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.iv_prev).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_conn).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.iv_bluetooth).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.iv_brush).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.iv_next).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_onion).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.iv_onion).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_onion_top).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_ble_top).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_brush_top).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_next_right).setOnClickListener(this.MyClickListener2)
        findViewById<View>(R.id.pnl_prev_left).setOnClickListener(this.MyClickListener2)


        // The auto-draw host is a setting (system property "autodraw.host"); tests point it at 127.0.0.1.
        val autoDrawHost = System.getProperty("autodraw.host", "https://autodraw.example")
        // The request URL is the host plus the handler path. The bare host is passed as the second
        // argument.
        svgNetUtils = QhSvgNetUtils("$autoDrawHost/QhAutoDraw.ashx", autoDrawHost)

        this.autoDrawLayoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.autodraw_size), ViewGroup.LayoutParams.WRAP_CONTENT)
        this.svgDrawBoard.setPopLayout(this.plPop)
        this.svgDrawBoard.setEditText(this.etPop)
        this.svgDrawBoard.setOnUserTouchListener(this.MyUserOnTouchListener)
        // Starts on FreeLine. onWindowFocusChanged later applies the tool panel's choice unless
        // Select is active.
        this.svgDrawBoard.setDrawTool(DrawToolType.FreeLine)

        // Fill alpha 0 gives new shapes no visible fill.
        this.svgDrawBoard.setFillAlpha(0, true)

        // Both fragments are declared in the layout, found by id through the platform fragment
        // manager, and start hidden.
        this.fragmentPaint = fragmentManager.findFragmentById(R.id.frag_paint_setting) as QhPaintSettingFragment
        this.fragmentPaint.setSelectListener(this@QhDrawingEditorActivity)
        this.fragmentPaint.view.visibility = View.GONE

        this.fragmentDrawTool = fragmentManager.findFragmentById(R.id.frag_drawtool_setting) as QhDrawToolSettingFragment
        this.fragmentDrawTool.setSelectListener(this@QhDrawingEditorActivity)
        this.fragmentDrawTool.view.visibility = View.GONE

        // The keys and casts must match the types closeSelf writes: Int for font size, alpha and
        // colour, and Float for stroke width.
        this.svgDrawBoard.paintOptions.fontSize = QhNoteOption.Instance(this).GetParam("fontSize", 40) as Int
        this.svgDrawBoard.paintOptions.strokeAlpha = QhNoteOption.Instance(this).GetParam("strokeAlpha", 255) as Int
        this.svgDrawBoard.paintOptions.strokeColor = QhNoteOption.Instance(this).GetParam("strokeColor", -0xfefeff) as Int
        this.svgDrawBoard.paintOptions.strokeWidth = QhNoteOption.Instance(this).GetParam("strokeWidth", 2f) as Float

        // The paint panel gets the same stroke colour, width and font size, so it opens showing
        // the board's values.
        this.fragmentPaint.paintOption.strokeColor = this.svgDrawBoard.paintOptions.strokeColor
        this.fragmentPaint.paintOption.strokeWidth = this.svgDrawBoard.paintOptions.strokeWidth
        this.fragmentPaint.paintOption.fontSize = this.svgDrawBoard.paintOptions.fontSize

        this.ivDrawTool.setBackgroundColor(this.svgDrawBoard.paintOptions.strokeColor)

    }

    /**
     * A picked image that resolves to an existing file is downscaled and saved under TempPath. It
     * is registered as a note resource, linked to the current page, and added to the board as a
     * picture at the origin at bitmap size. Any exception is printed and the pick is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                val uri = data.data
                val picFilePath = QhUriUtils.getFilePathFromUri(this, uri)
                // A null path throws at !! and ends in the catch.
                val file = File(picFilePath!!)

                if (file.exists()) {
                    val bitmap = QhBitmapUtils.getSmallBitmap(file)
                    // A random UUID name keeps temp copies from overwriting each other.
                    val tempFileName = ConstCommon.TempPath + File.separator + UUID.randomUUID().toString() + ".jpg"
                    QhBitmapUtils.saveBitmap(bitmap, tempFileName)

                    val res = QhDrawingInstance.FCurrentNoteFile!!.AddRes(tempFileName)
                    // Both the page and the picture record the resource guid, tying the shape to
                    // the stored file.
                    this.currentPage!!.AddResource(res.guid)
                    val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                    val pic = QhPicture(bitmap, rect)
                    pic.Bound = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                    pic.setUrl(uri.toString())
                    pic.setResId(res.guid)

                    this.svgDrawBoard.addShape(pic)
                } else {
                    val bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(uri))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Sends alpha to fill or stroke according to style. Other styles are ignored.
     */
    override fun onAlphaSelected(style: Paint.Style, alpha: Int, save: Boolean) {
        if (style == Paint.Style.FILL) {
            this.svgDrawBoard.setFillAlpha(alpha, save)
        } else if (style == Paint.Style.STROKE) {
            this.svgDrawBoard.setStrokeAlpha(alpha, save)
        }
    }

    /**
     * Back goes through closeSelf, so a first press with a panel open only closes it.
     */
    override fun onBackPressed() {
        this.closeSelf()
    }

    /**
     * Keeps the screen on while a device is connected. On disconnect, drawing goes back to touch
     * input, and both device icons show the new state.
     */
    public override fun onBleConnectChanged(isConnect: Boolean) {
        if (isConnect) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            this.svgDrawBoard.setDrawType(QhDrawType.TouchPen)
        }

        this.ivBluetooth.setImageResource(if (isConnect) R.drawable.bluetooth01 else R.drawable.bluetooth00)
        this.ivTopBluetooth.setImageResource(if (isConnect) R.drawable.bluetooth01 else R.drawable.bluetooth00)
    }

    /**
     * Each action matches its panel id, icon id and landscape side or top id. Brush closes only
     * the board's pop menu, since onBrushClicked handles the panels itself. Onion flips the flag,
     * swaps both icons, shows or hides the back layer and changes the board background. The
     * suggestion strip is hidden after any button.
     */
    fun onBottomButtonClick(v: View) {
        val id = v.id
        if (id == R.id.pnl_prev || id == R.id.iv_prev || id == R.id.pnl_prev_left) {
            this.closePopWindow()
            this.onPrevClicked()
        } else if (id == R.id.pnl_brush || id == R.id.iv_brush || id == R.id.pnl_brush_top) {
            this.svgDrawBoard.closePopMenu()
            this.onBrushClicked()
        } else if (id == R.id.pnl_onion || id == R.id.iv_onion || id == R.id.pnl_onion_top) {
            this.closePopWindow()

            this.enableOnion = !this.enableOnion
            this.ivOnion.setImageResource(if (this.enableOnion) R.drawable.onion01 else R.drawable.onion00)
            this.ivTopOnion.setImageResource(if (this.enableOnion) R.drawable.onion01 else R.drawable.onion00)
            // INVISIBLE rather than GONE keeps the layer's space in the layout.
            this.ivBackLayer.visibility = if (this.enableOnion) View.VISIBLE else View.INVISIBLE
            this.svgDrawBoard.setBackgroundColor(if (this.enableOnion) -0x1e000001 else Color.WHITE)
        } else if (id == R.id.pnl_next || id == R.id.iv_next || id == R.id.pnl_next_right) {
            this.closePopWindow()
            this.onNextClicked()
        } else if (id == R.id.pnl_conn || id == R.id.iv_bluetooth || id == R.id.pnl_ble_top) {
            this.closePopWindow()
            val intent = Intent("heqia.common.bluetooth")
            // setPackage limits the implicit action to activities in this app.
            intent.setPackage(this.packageName)
            startActivity(intent)
        }

        this.svgScroll.visibility = View.GONE
    }

    /**
     * A stroke colour also recolours the tool icon's swatch, except for Line, Eraser and Select,
     * matching setDrawToolImage.
     */
    override fun onColorSelected(style: Paint.Style, color: Int) {
        if (style == Paint.Style.FILL) {
            this.svgDrawBoard.setFillColor(color)
        } else if (style == Paint.Style.STROKE) {
            this.svgDrawBoard.setStrokeColor(color)

            val type = this.svgDrawBoard.currentDrawTool.toolType
            if (type != DrawToolType.Line && type != DrawToolType.Eraser && type != DrawToolType.Select) {
                this.ivDrawTool.setBackgroundColor(color)
            }
        }
    }

    /**
     * Defers the orientation layout through setFConfiguration, then lets the base class handle the
     * change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        this.setFConfiguration(newConfig)

        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.note_page, menu)
        return true
    }

    /**
     * For a tool other than Select, the click goes through onTitleButtonClick to
     * onDrawToolClicked. The tool is then no longer Select, so that call closes the open tool
     * panel.
     */
    override fun onDrawToolSelected(tool: DrawToolType) {
        this.setDrawTool(tool)
        this.pnlDrawtool.performClick()
    }

    override fun onFontSizeChanged(size: Int) {
        this.svgDrawBoard.setFontSize(size)
    }

    /**
     * Acts on the select tool's current shape and does nothing in other modes. Clone copies the
     * shape and shifts it by 100 on both axes. Edit starts text editing on the board. Delete
     * removes the shape from the board's list and redraws. Always returns true.
     */
    override fun onOptionMenuClick(position: Int, menuItem: OptionMenu): Boolean {
        this.plPop.visibility = View.GONE

        if (this.svgDrawBoard.currentDrawTool is QhSelectTool) {
            val tool = this.svgDrawBoard.currentDrawTool as QhSelectTool
            if (menuItem!!.id == MenuId.bottom.value()) {
                tool.placeLayerBottom()
            } else if (menuItem.id == MenuId.top.value()) {
                tool.placeLayerTop()
            } else if (menuItem.id == MenuId.clone.value()) {
                try {
                    val newShape = tool.selectedShape.clone() as QhShapeBase
                    newShape.Move(100f, 100f)
                    this.svgDrawBoard.addShape(newShape)
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                }

            } else if (menuItem.id == MenuId.edit.value()) {
                // The cast throws if the selected shape is not text.
                val textView = this.svgDrawBoard.currentDrawTool.selectedShape as QhTextView
                textView.setGenerating(true)
                textView.BeginEdit(this.svgDrawBoard)
                this.svgDrawBoard.invalidate()
            } else if (menuItem.id == MenuId.delete.value()) {
                this.svgDrawBoard.shapes.remove(tool.selectedShape)
                this.svgDrawBoard.reDraw()
            }
        }

        return true
    }

    /**
     * Runs the orientation layout on every resume, not only on rotation.
     */
    override fun onResume() {
        this.setFConfiguration(this.resources.configuration)
        super.onResume()
    }

    /**
     * The panel gives an Int width, which is converted to Float for the board.
     */
    override fun onStrokeWidthChanged(strokeWidth: Int, save: Boolean) {
        this.svgDrawBoard.setStrokeWidth(strokeWidth.toFloat(), save)
    }

    /**
     * Undo and redo act only if no panel was just closed, so the first tap with a panel open only
     * closes it. Undo also calls DrawFinished on an active auto-draw tool before redrawing.
     */
    fun onTitleButtonClick(v: View) {
        val id = v.id
        if (id == R.id.pnl_back || id == R.id.iv_back) {
            this.closeSelf()
        } else if (id == R.id.pnl_undo || id == R.id.iv_undo) {
            val lastStatus = this.closePopWindow()
            if (!lastStatus && this.svgDrawBoard.page.canUnDo()) {

                this.svgDrawBoard.page.UnDo()
                if (this.svgDrawBoard.currentDrawTool is QhAutoDrawTool) {
                    (this.svgDrawBoard.currentDrawTool as QhAutoDrawTool).DrawFinished()
                }
                this.svgDrawBoard.reDraw()

                this.resetButtonState()
            }
        } else if (id == R.id.pnl_redo || id == R.id.iv_redo) {
            val lastStatus = this.closePopWindow()
            if (!lastStatus && this.svgDrawBoard.page.canReDo()) {
                this.svgDrawBoard.page.ReDo()
                this.svgDrawBoard.reDraw()

                this.resetButtonState()
            }
        } else if (id == R.id.pnl_drawtool || id == R.id.iv_drawtool) {
            this.svgDrawBoard.closePopMenu()
            this.svgScroll.visibility = View.GONE
            this.onDrawToolClicked()
        } else if (id == R.id.pnl_select || id == R.id.iv_select) {
            this.closePopWindow()

            this.changeToSelectMode()
        } else if (id == R.id.pnl_picture || id == R.id.iv_picture) {
            this.closePopWindow()

            this.selectPicture()
        }

        this.svgScroll.visibility = View.GONE
    }

    /**
     * Every focus change reapplies the tool panel's tool unless select mode is active, so the icon
     * and swatch match it again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        val type = this.svgDrawBoard.currentDrawTool.toolType
        if (type != DrawToolType.Select) {
            this.setDrawTool(this.fragmentDrawTool.drawTool)
        }
    }

    /**
     * Quiet period in ms for the auto-draw debounce. It is also the delay before each check runs.
     */
    val DELAY = 600

    /**
     * Time in ms when the latest auto-draw stroke finished. Only the most recent value counts.
     */
    private var stopTime: Long = 0

    internal var downloadCount = 0
    /**
     * While true, autoDrawComplete sends no new request.
     */
    internal var isDownloading = false;
}
