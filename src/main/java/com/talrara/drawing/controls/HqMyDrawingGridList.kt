/*
 * A grid of the user's drawings that loads page by page, shows an empty-state image when the list
 * is empty, and switches between a normal click mode and a select mode. Each page is fetched from
 * the drawings manager on a background thread and handed to the inner adapter on the UI thread.
 * The refresh layout's load-more gesture requests each next page, and resetting the page counter
 * to 0 makes the next result replace the list. Clicks, long clicks, selection toggles and the
 * per-item edit icon are reported to an optional event handler. The control and the adapter share
 * the selection list, which drives the check marks drawn in select mode.
 */
package com.talrara.drawing.controls

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.talrara.drawing.R
import com.talrara.drawing.provider.HqDrawingInfo
import com.talrara.drawing.provider.HqDrawingsMgr
import com.talrara.drawing.utils.HqImageOptions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener

import org.xutils.common.util.DensityUtil
import org.xutils.x

import kotlin.concurrent.thread

class HqMyDrawingGridList : LinearLayout {
    /**
     * Index of the next page to request; it is reset to 0 before any reload that should start the
     * list over.
     */
    private var FCurrPage = 0
    private var FEventHandler: IHqMyDrawingEvent? = null
    private var FIsSelectedMode = false
    /**
     * Returned directly by selectedDrawing, so callers see and can change the live list that
     * getView and SelectDrawing use.
     */
    private val FSelectedDrawing = ArrayList<HqDrawingInfo>()
    /**
     * Read by the adapter while binding items, so a change only shows after the grid redraws.
     */
    private var ShowSmallSize = false
    private lateinit var FDrawingGrid: GridView
    private lateinit var FAdapter: MyDrawingsAdapter
    private lateinit var FContext: Context
    private var FMyDrawingMgr: HqDrawingsMgr? = null
    private lateinit var FRefreshLayout: SmartRefreshLayout

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        FContext = context
        // Attaching to this view makes the inflated children this control's own children, which
        // the lookups below depend on.
        LayoutInflater.from(FContext)
                .inflate(R.layout.ctrl_mydrawings_gridview, this, true)
        FRefreshLayout = findViewOften(this, R.id.refreshlayout)
        // Only the pull-up load-more gesture stays active, and it drives paging.
        FRefreshLayout.setEnableRefresh(false)
        FRefreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                LoadNextPageDrawings()
            }
        })
        FDrawingGrid = findViewById<View>(R.id.grid_mydrawings) as GridView
        FDrawingGrid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val hqDrawingInfo = FAdapter.getItem(position) as HqDrawingInfo
                if (FIsSelectedMode) {
                    SelectDrawing(hqDrawingInfo)
                    FAdapter.notifyDataSetChanged()
                } else {
                    FEventHandler?.OnDrawingClicked(view, hqDrawingInfo)
                }
            }
        }
        // Returning true consumes the long press, so the same touch does not also fire the click
        // listener above.
        FDrawingGrid.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
                EnterSelectMode()
                val hqDrawingInfo = FAdapter.getItem(position) as HqDrawingInfo
                SelectDrawing(hqDrawingInfo)
                return true
            }
        }
        // These spacings are in raw pixels, not dp.
        FDrawingGrid.setHorizontalSpacing(12)
        FDrawingGrid.setVerticalSpacing(12)
        FAdapter = MyDrawingsAdapter()
        FDrawingGrid.setAdapter(FAdapter)
        FMyDrawingMgr = HqDrawingsMgr.getInstance()
    }

    private fun ChangeImageSize() {
        FDrawingGrid.columnWidth = DensityUtil.dip2px(100f)
        if (FAdapter != null) FAdapter.notifyDataSetChanged()
    }

    private fun EnterSelectMode() {
        FIsSelectedMode = true
        FAdapter.notifyDataSetChanged()
        if (FEventHandler != null) {
            FEventHandler!!.OnModeChanged(FIsSelectedMode)
        }
    }

    private fun LeaveSelectMode() {
        FIsSelectedMode = false
        FAdapter.notifyDataSetChanged()
        FSelectedDrawing.clear()
        if (FEventHandler != null) {
            FEventHandler!!.OnModeChanged(FIsSelectedMode)
        }
    }

    private fun LoadNextPageDrawings() {
        // The page number is read and then incremented on the UI thread, so the first call loads
        // page 0 and the next loads page 1.
        val page = FCurrPage++
        thread(start = true) {
            // The completion is posted through an Activity, so this control must be created with
            // an Activity context or the cast fails.
            val data = FMyDrawingMgr!!.LoadDrawings(page)
            (FContext as Activity).runOnUiThread {
                // A page that a reload from page 0 has since overtaken is dropped.
                if (page >= FCurrPage) return@runOnUiThread
                FRefreshLayout.finishLoadmore()
                // A page shorter than the page size is taken as the end of the data and turns
                // load-more off; a full page leaves it on.
                FRefreshLayout.setEnableLoadmore(data.size >= HqDrawingsMgr.pagesize)
                // Page 0 replaces the list, so a reload does not append it to the pages shown.
                if (page == 0) FAdapter.Clear()
                FAdapter.AddDrawings(data)
            }
        }
    }

    private fun SelectDrawing(selectDrawing: HqDrawingInfo) {
        // A second selection of the same drawing deselects it, and deselecting is allowed in every
        // selection mode.
        if (FSelectedDrawing.contains(selectDrawing)) {
            FSelectedDrawing.remove(selectDrawing)
        } else {
            // A positive Int tag limits how many drawings may be selected; 1 means single selection
            val currentselectmode: Int = tag as? Int ?: 0
            if (currentselectmode > 0) {
                if (currentselectmode == 1) {
                    FSelectedDrawing.clear()
                } else {
                    // When the cap is reached, the new drawing is ignored and the handler is not
                    // told. For example, with a cap of 3 and 3 selected, a fourth is dropped.
                    if (FSelectedDrawing.size >= currentselectmode) return
                }
            }
            FSelectedDrawing.add(selectDrawing)
        }
        FEventHandler?.OnDrawingSelected(selectDrawing)
    }

    fun Delete(f: HqDrawingInfo) {
        FMyDrawingMgr!!.DeleteDrawing(f.file)
        FAdapter.Delete(f)
        FAdapter.notifyDataSetChanged()
    }

    fun DeleteSelected() {
        for (info in FSelectedDrawing) {
            FMyDrawingMgr!!.DeleteDrawing(info.file)
            FAdapter.Delete(info)
        }
        FAdapter.notifyDataSetChanged()
        // This runs after the loop because leaving select mode clears the selection that the loop
        // deletes from.
        LeaveSelectMode()
    }

    fun Load() {
        LoadNextPageDrawings()
    }

    /**
     * The page is not cleared here, so the old items stay visible until page 0 arrives and
     * replaces them.
     */
    fun NotifyFileAdded() {
        FCurrPage = 0
        LoadNextPageDrawings()
    }

    fun NotifyFileChanged(relativefile: String?) {
        // This calls the base invalidation rather than notifyDataSetChanged, so the empty-state
        // views are not updated here; the grid is redrawn again after 1000 ms.
        FAdapter.notifyDataSetInvalidated()
        FDrawingGrid.postInvalidateDelayed(1000)
    }

    fun Refresh() {
        FCurrPage = 0
        FAdapter.Clear()
        LoadNextPageDrawings()
    }

    /**
     * The file must be the full path, because FileChanged compares it against GetFullFile of each
     * stored file.
     */
    fun Refresh(fileName: String) {
        FAdapter.FileChanged(fileName)
    }

    /**
     * The file here is matched against the stored file as is, unlike the single-argument overload.
     */
    fun Refresh(fileName: String, title: String) {
        FAdapter.FileNameChanged(fileName, title)
    }

    /**
     * The list is updated only when the manager reports success, using the file and name that it
     * returns.
     */
    fun Rename(title: String, f: HqDrawingInfo) {
        FMyDrawingMgr!!.Rename(f.file, title) { success: Boolean, relativefile: String, drawingname: String ->
            if (success) Refresh(relativefile, drawingname)
        }
    }

    fun getEventHandler(): IHqMyDrawingEvent? {
        return FEventHandler
    }

    fun setEventHandler(value: IHqMyDrawingEvent?) {
        FEventHandler = value
    }

    /**
     * Setting false also clears the selection, and either setting notifies the handler even when
     * the mode does not change.
     */
    var IsInSelectedMode: Boolean
        get() = FIsSelectedMode
        set(value) {
        if (value) {
            EnterSelectMode()
        } else {
            LeaveSelectMode()
        }
    }

    val selectedDrawing: ArrayList<HqDrawingInfo>
        get() = FSelectedDrawing

    fun getShowSmallSize(): Boolean {
        return ShowSmallSize
    }

    fun setShowSmallSize(value: Boolean) {
        ShowSmallSize = value
        ChangeImageSize()
    }

    /**
     * OnDrawingSelected fires for both selecting and deselecting, and OnEdit comes from the edit
     * icon on each item.
     */
    interface IHqMyDrawingEvent {
        fun OnDrawingClicked(view: View?, data: HqDrawingInfo)
        fun OnDrawingSelected(drawing: HqDrawingInfo)
        fun OnEdit(view: View?, data: HqDrawingInfo)
        fun OnModeChanged(isselectedmode: Boolean)
    }

    private inner class MyDrawingsAdapter : BaseAdapter() {
        /**
         * Holds the drawing last refreshed by FileChanged, so that only its image is loaded
         * without the cache. It keeps this until the next FileChanged, which stores null when no
         * item matches.
         */
        private var FItemModified: HqDrawingInfo? = null
        private val FMyDrawings: ArrayList<HqDrawingInfo> = ArrayList()
        fun AddDrawings(list: List<HqDrawingInfo>) {
            FMyDrawings.addAll(list)
            notifyDataSetChanged()
        }

        /**
         * Unlike AddDrawings, this and Delete do not notify, so callers must redraw the grid
         * themselves.
         */
        fun Clear() {
            FMyDrawings.clear()
        }

        fun Delete(drawing: HqDrawingInfo) {
            FMyDrawings.remove(drawing)
        }

        fun FileChanged(file: String) {
            val item = FMyDrawings.firstOrNull {
                HqDrawingsMgr.getInstance()!!
                        .GetFullFile(it.file) == file
            }
            if (item != null) {
                // The stored item is updated in place from fresh info, so the shared selection
                // list sees the same new values.
                val hqDrawingInfo = FMyDrawingMgr!!.GetDrawingInfo(item.file)!!
                item.time = hqDrawingInfo.time
                item.title = hqDrawingInfo.title
                item.image = hqDrawingInfo.image
            }
            FItemModified = item
            notifyDataSetChanged()
        }

        fun FileNameChanged(file: String, title: String) {
            val item = FMyDrawings.firstOrNull { it.file == file }
            item?.title = title
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return FMyDrawings.size
        }

        override fun getItem(position: Int): Any {
            return FMyDrawings[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Item views are recycled, so every visible property and the edit icon's drawing are set
         * again on each bind.
         */
        override fun getView(position: Int, b: View?, parent: ViewGroup): View? {
            var convertView = b
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.item_mydrawing, parent, false)
            }
            val hqDrawingInfo = FMyDrawings[position]
            val image = findViewOften<ImageView>(convertView!!, R.id.drawingimg)
            if (getShowSmallSize()) {
                val lp = image.layoutParams
                lp.width = DensityUtil.dip2px(100f)
                lp.height = DensityUtil.dip2px(100f)
                image.layoutParams = lp
            }
            val text = findViewOften<TextView>(convertView, R.id.drawingname)
            val img_isselected = findViewOften<ImageView>(convertView, R.id.img_isselected)
            // The check mark shows only in select mode, so a selection that is still held stays
            // hidden after leaving it.
            img_isselected.visibility = if (FIsSelectedMode && FSelectedDrawing.contains(hqDrawingInfo)) View.VISIBLE else View.GONE
            text.text = hqDrawingInfo.title + "\r\n" + hqDrawingInfo.time
            // Binding the changed drawing without the cache makes its edited image reload instead
            // of showing the cached copy.
            if (hqDrawingInfo.file == FItemModified?.file) {
                org.xutils.x.image().bind(image, hqDrawingInfo.image, HqImageOptions.getNoCacheDrawingImageOptions())
            } else {
                org.xutils.x.image().bind(image, hqDrawingInfo.image, HqImageOptions.getMyDrawingImageOptions())
            }
            val xiv_edit = findViewOften<ImageView>(convertView, R.id.iv_edit)
            xiv_edit.tag = hqDrawingInfo
            // The listener reads the icon's tag at click time, so a recycled view reports the
            // drawing that was bound to it last.
            xiv_edit.setOnClickListener {
                if (FEventHandler != null) {
                    FEventHandler!!.OnEdit(xiv_edit.rootView, xiv_edit.tag as HqDrawingInfo)
                }
            }
            return convertView
        }

        /**
         * Every notification here also switches between the grid and the empty image, which shows
         * when the list has no items.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            FRefreshLayout.visibility = if (FMyDrawings.size > 0) View.VISIBLE else View.GONE
            findViewById<View>(R.id.emptyimg).visibility = if (FMyDrawings.size == 0) View.VISIBLE else View.GONE
        }

    }

    // Caches looked-up child views in the receiver's tag
    fun <T : View> findViewOften(receiver: View, i: Int): T {
        // Any tag that is not a SparseArray is replaced, so the receiver's tag can no longer hold
        // any other value after this call.
        var recordhoder: SparseArray<View>? = receiver.getTag() as? SparseArray<View> ?: SparseArray<View>()
        receiver.setTag(recordhoder)
        // A null result is stored too, so a missing id is looked up again on each call.
        var targetview: View? = recordhoder!![i]
        if (targetview == null) {
            targetview = receiver.findViewById(i)
            recordhoder.put(i, targetview)
        }
        // This cast is unchecked, so a wrong T only fails where the caller uses the result.
        return targetview as T
    }
}
