/*
 * Shows the pages of the note held in QhDrawingInstance.FCurrentNoteFile as a horizontal gallery
 * of thumbnails, and lets the user open, add, copy, delete and play pages. SetupActivity calls
 * Init, which builds the adapter and gallery and then loads the note from disk or creates a new
 * one; both paths end in ShowNotePages, which fills the adapter from the note's page list. The
 * index of the current page is kept as the tag of FTvPageNumber and is read by the edit button,
 * the trace switch, delete and copy. Each page change is made on the note file and then on the
 * adapter's own list. A page opens in QhDrawingEditorActivity under request code 1001, and
 * onActivityResult reloads the pages when the editor returns.
 */
package com.talrara.drawinglib.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talrara.drawinglib.QhDrawingInstance
import com.talrara.drawinglib.R
import com.talrara.drawinglib.constant.ConstCommon
import com.talrara.drawinglib.controls.GalleryRecyclerView
import com.talrara.drawinglib.utils.QhNoteOption
import com.talrara.hqcommon.HqBaseActivity
import com.kyleduo.switchbutton.SwitchButton
import com.melnoto.notecore.bean.QhSvgNoteFile
import com.melnoto.notecore.bean.QhSvgNotePage
import com.melnoto.notecore.core.QhNoteManager
import com.melnoto.svgdraw.shapes.QhShapeBase

import java.io.File
import java.util.ArrayList

class QhNotePageListActivity : HqBaseActivity() {
    /**
     * Holds the thumbnail image and the loading label of one page item.
     */
    inner class QhNotePageViewHolder constructor(itemview: View) :
        RecyclerView.ViewHolder(itemview) {
        var FImagePreview: ImageView
        var FImageLoading: TextView

        init {
            FImagePreview = itemview.findViewById(R.id.imgpreview)
            FImageLoading = itemview.findViewById(R.id.imgloading)
        }
    }

    /**
     * Keeps its own copy of the page list, filled by Init, so adding or removing a page must be
     * done both here and on the note file to keep positions matching.
     */
    private inner class QhPageListAdapter : RecyclerView.Adapter<QhNotePageViewHolder>() {
        val FPageList = ArrayList<QhSvgNotePage>()

        /**
         * Sends no change notice; callers must notify afterwards, as ShowNotePages and the copy
         * action do.
         */
        fun Init(pages: List<QhSvgNotePage>) {
            FPageList.clear()
            FPageList.addAll(pages)
        }

        fun AddPage(page: QhSvgNotePage) {
            FPageList.add(page)
            // The page is appended, so its position is the new size minus one: with three pages it
            // lands at position 3.
            this.notifyItemInserted(FPageList.size - 1)
        }

        /**
         * idx must be a valid position, otherwise removeAt throws.
         */
        fun RemovePage(idx: Int) {
            FPageList.removeAt(idx)
            this.notifyItemRemoved(idx)
        }

        fun GetPageByPosition(position: Int): QhSvgNotePage {
            return FPageList[position]
        }

        override fun getItemCount(): Int {
            return FPageList.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): QhNotePageViewHolder {
            val itemview = layoutInflater.inflate(R.layout.page_preview, parent, false)
            val decorView = window.decorView
            // Each item is three quarters of the window width; for a 1080 px wide decor view an
            // item is 810 px wide.
            val width = 3 * decorView.measuredWidth / 4
            itemview.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
            return QhNotePageViewHolder(itemview)
        }

        override fun onBindViewHolder(holder: QhNotePageViewHolder, position: Int) {
            val page = FPageList[position]
            // The thumbnail is drawn at the page's view box size, with fractions cut off by toInt.
            val w = page.getViewBoxWidth().toInt()
            val h = page.getViewBoxHeight().toInt()
            Log.e("exception","pagesize="+w+", "+h)
            holder.itemView.tag = position
            holder.FImagePreview.setImageBitmap(
                page.getThumbnail(
                    w,
                    h
                )
            )
            holder.FImageLoading.visibility = View.GONE
            // The index is looked up when the item is clicked, not taken from the bound position,
            // so it stays right after pages are inserted or removed without a rebind.
            holder.itemView.setOnClickListener {
                BeginEditPage(FPageList.indexOf(page))
            }
        }
    }

    private var FPageAdapter: QhPageListAdapter? = null
    private var FPageListViewer: GalleryRecyclerView? = null
    private var FFabEdit :FloatingActionButton? = null
    /**
     * Its tag holds the current page index as an Int, or null until a page has been shown.
     */
    internal var FTvPageNumber: TextView? = null
    internal var FLabel_Loading: TextView? = null
    private var FSwBtnTrace: SwitchButton? = null
    /**
     * 0 when an existing file was loaded, 1 when a new one was created; it is written into the
     * intent as "action".
     */
    private var FAction = 0
    private var FFileName = ""
    private var PageTitle = ""
    private var FMenuItemDelete: MenuItem? = null
    private val MENU_ITEM_NEWPAGE = 201
    private val MENU_ITEM_DUPLICATEPAGE = 202
    private val MENU_ITEM_PLAY = 203
    private val MENU_ITEM_DELETE = 204
    /**
     * Set during a delete and cleared 500 ms later, so the delete menu does nothing in between.
     */
    internal var FIsDeleting = false

    /**
     * The index is stored as the current page first, so onResume and the result handler can scroll
     * back to it.
     */
    internal fun BeginEditPage(index: Int) {
        FTvPageNumber!!.tag = index
        var intent = Intent(this, QhDrawingEditorActivity::class.java)
        intent.putExtra("filename", QhDrawingInstance.FCurrentNoteFile!!.GetFilePath())
        intent.putExtra("page", index)
        startActivityForResult(intent, 1001)
    }

    /**
     * A non-negative index is passed to the note file together with the page; the default of -1
     * appends it. The adapter is left unchanged, so callers add the page there themselves.
     */
    private fun CreateNewPage(index:Int=-1): QhSvgNotePage {
        val noteFile = QhDrawingInstance.FCurrentNoteFile
        var currpage: QhSvgNotePage? = null
        currpage = QhSvgNotePage(
            noteFile,
            resources.displayMetrics.densityDpi,
            resources.displayMetrics.widthPixels.toFloat(),
            resources.displayMetrics.heightPixels.toFloat()
        )
        currpage.setViewBoxWidth(ConstCommon.VIEWBOX_WIDTH)
        currpage.setViewBoxHeight(ConstCommon.VIEWBOX_HEIGHT)
        // New pages take the last trace setting the user chose, and the switch is updated to
        // match without firing its listener, which would set the page shown so far.
        currpage.isPlayTrace = QhNoteOption.Instance(this).GetIsPlayTrace()
        FSwBtnTrace?.setCheckedImmediatelyNoEvent(currpage.isPlayTrace)
        if(index>=0)
            noteFile!!.AddPage(currpage,index)
        else
            noteFile!!.AddPage(currpage)
        return currpage
    }

    /**
     * Copies the current page: the new page is added to the note file at the source page's index,
     * and each shape is cloned so that edits to the copy leave the source's shapes alone.
     */
    private fun DuplicateNewPage(): QhSvgNotePage? {
        val pageno = FTvPageNumber!!.tag as Int
        val noteFile = QhDrawingInstance.FCurrentNoteFile
        var srcpage: QhSvgNotePage = noteFile!!.GetPages()[pageno]
        var currpage: QhSvgNotePage? = null
        currpage = CreateNewPage(pageno)
        for (item in srcpage!!.getShapes()) {
            currpage!!.getShapes().add(item.clone() as QhShapeBase)
        }
        // Background colour and trace setting come from the source page and replace the defaults
        // set by CreateNewPage.
        currpage!!.setBackColor(srcpage.getBackColor())
        currpage!!.setPlayTrace(srcpage.isPlayTrace)
        return currpage
    }

    /**
     * The page is removed from the note file by object, then from the adapter by position, so both
     * must still refer to the same page when this is called.
     */
    internal fun DeletePage(index:Int){
        val page = FPageAdapter!!.GetPageByPosition(index)
        val noteFile = QhDrawingInstance.FCurrentNoteFile!!
        noteFile.RemovePage(page)
        FPageAdapter!!.RemovePage(index)
        FPageAdapter!!.notifyDataSetChanged()
        // After the last page is deleted the gallery moves back one: deleting index 2 of 3 pages
        // leaves 2 and scrolls to index 1. Otherwise the same index now shows the next page and
        // only the counter is refreshed.
        if(index>=FPageAdapter!!.itemCount){
            FPageListViewer!!.scrollToPosition(index-1)
        }
        else{
            RefreshPageInfo(index)
        }
        // Delete is enabled only while more than one page is left.
        FMenuItemDelete!!.isEnabled = (FPageAdapter!!.itemCount > 1)
    }

    /**
     * Whether the file exists decides between loading it and creating a new note at that path.
     */
    private fun LoadNoteFilePages(filename: String) {
        if (File(filename).exists()) {
            FAction = 0
            QhNoteManager.getInstance(this).AsyncGetNoteFile(
                filename,
                object : QhNoteManager.ILoadNoteEvent<QhSvgNoteFile?> {
                    // Both callbacks switch to the UI thread with runOnUiThread before they touch
                    // any view.
                    override fun OnGetError(err: java.lang.Exception?) {
                        runOnUiThread({
                            FLabel_Loading!!.text =
                                err?.message
                        })
                    }

                    override fun OnGetResult(result: QhSvgNoteFile?) {
                        QhDrawingInstance.FCurrentNoteFile = result
                        runOnUiThread(Runnable { ShowNotePages() })
                    }
                })
        } else {
            // New note: the title comes from the "title" extra, falling back to the default
            // string, and one blank page is created before the pages are shown.
            FAction = 1
            var title = intent.getStringExtra("title")
            if (TextUtils.isEmpty(title)) title = getString(R.string.default_title)
            QhDrawingInstance.FCurrentNoteFile = QhNoteManager.getInstance(this).CreateNoteFile(
                filename,
                title
            )
            FPageAdapter!!.AddPage(CreateNewPage())
            ShowNotePages()
        }
        // Stored on this activity's own intent, which onActivityResult later hands to setResult.
        intent.putExtra("action", FAction)
    }

    private fun PlayCurrentFile(){
        val noteFile = QhDrawingInstance.FCurrentNoteFile!!
        // Saved first so the player, which opens the file by its path, sees the latest pages.
        noteFile.Save()
        var intent = Intent(this, QhNotePlayActivity::class.java)
        intent.putExtra("filename", noteFile.GetFilePath())
        startActivity(intent)
    }

    /**
     * The counter is 1-based: position 0 of 3 pages reads "1/3". The trace switch is set without
     * firing its listener, so showing a page never changes it.
     */
    private fun RefreshPageInfo(pageno: Int) {
        if(FPageAdapter!!.itemCount>0){
            FTvPageNumber!!.setTag(pageno)
            FTvPageNumber!!.text = "" + (pageno + 1) + '/' + FPageAdapter!!.itemCount
        }
        FSwBtnTrace?.setCheckedImmediatelyNoEvent(FPageAdapter!!.GetPageByPosition(pageno).isPlayTrace)

    }

    /**
     * After this the list is never empty, because a note with no pages gets a blank one; the view
     * then resets to the first page.
     */
    internal fun ShowNotePages() {
        val noteFile = QhDrawingInstance.FCurrentNoteFile!!
        val p = noteFile.GetPages()!!
        FPageAdapter!!.Init(p)
        runOnUiThread(Runnable {
            FLabel_Loading!!.visibility = View.GONE
            FPageListViewer!!.visibility = View.VISIBLE
            val notemeta = noteFile.GetMeta()
            var title = notemeta.getTitle()
            setPageTitle(title)
            if (FPageAdapter!!.itemCount == 0) {
                FPageAdapter!!.AddPage(CreateNewPage())
            } else {
                FPageAdapter!!.notifyDataSetChanged()
            }

            // The menu may not be created yet; if so, onCreateOptionsMenu sets the enabled state
            // itself.
            if (FMenuItemDelete != null) {
                FMenuItemDelete!!.isEnabled = (FPageAdapter!!.itemCount > 1)
            }
            RefreshPageInfo(0)
        })
    }

    private fun setPageTitle(title: String) {
        val tv = findViewById<TextView>(R.id.toolbartitle)
        tv.text = title
    }

    /**
     * The adapter, gallery, counter and loading label are set up before LoadNoteFilePages, because
     * the new-note branch uses them at once. The switch is looked up later, which CreateNewPage
     * allows with its null-safe call.
     */
    fun Init() {
        SetupActionbar(R.id.toolbar)
        FPageAdapter = QhPageListAdapter()
        FPageListViewer = findViewById(R.id.pagelist)
        FPageListViewer!!.visibility = View.GONE
        FPageListViewer!!.setAdapter(FPageAdapter)

        var llm = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        FPageListViewer!!.setLayoutManager(llm)
        FPageListViewer!!.setCanAlpha(true);
        FPageListViewer!!.setCanScale(true);
        FPageListViewer!!.setBaseScale(0.5f);
        FPageListViewer!!.setBaseAlpha(0.95f);

        // The page the gallery settles on becomes the current page.
        FPageListViewer!!.setOnViewSelectedListener(object :
            GalleryRecyclerView.OnViewSelectedListener {
            override fun onSelected(layoutView: View?, position: Int) {
                RefreshPageInfo(position)
            }
        })


        FTvPageNumber = findViewById(R.id.pageno)
        FLabel_Loading = findViewById(R.id.label_loading) as TextView

        FFileName = intent.getStringExtra("filename")
        LoadNoteFilePages(FFileName)

        FFabEdit = findViewById(R.id.fab_edit)
        FFabEdit!!.setOnClickListener({
            // Does nothing until a page has been shown and its index stored.
            if(FTvPageNumber!!.tag!=null) {
                val pos = FTvPageNumber!!.tag as Int
                BeginEditPage(pos)
            }
        })

        FSwBtnTrace = findViewById(R.id.swbtn_play_trace) as SwitchButton
        // Changing the switch updates the current page and also stores the choice as the default
        // for pages created later. Before any page has been shown, the first page is taken.
        FSwBtnTrace!!.setOnCheckedChangeListener { buttonView, isChecked ->
            val pos = (FTvPageNumber!!.tag as Int?) ?: 0
            // The chosen setting is stored only when a page exists to take it.
            if (FPageAdapter!!.itemCount > 0) {
                FPageAdapter!!.GetPageByPosition(pos)?.isPlayTrace = isChecked
                QhNoteOption.Instance(this@QhNotePageListActivity).SetIsPlayTrace(isChecked)
            }
        }
    }

    override fun SetContentView() {
        setContentView(R.layout.activity_notepage_list)
    }

    override fun SetupActivity() {
        super.SetupActivity()
        Init()
    }

    /**
     * Redraws the thumbnails so edits made in the editor show up, then scrolls back to the stored
     * page.
     */
    override fun onResume() {
        super.onResume()
        FPageAdapter?.notifyDataSetChanged()
        if(FTvPageNumber!!.tag is Int){
            var pageno = FTvPageNumber!!.tag as Int;
            FPageListViewer?.smoothScrollToPosition(pageno)
            RefreshPageInfo(pageno)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The four items use ids 201 to 204. Delete starts enabled only when there is more than one
     * page, so the menu cannot remove the last page.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu!!.add(Menu.NONE, MENU_ITEM_PLAY, Menu.NONE, R.string.play)
            .setIcon(R.drawable.ic_play)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu!!.add(Menu.NONE, MENU_ITEM_DUPLICATEPAGE, Menu.NONE, R.string.duplicatepage)
            .setIcon(R.drawable.ic_copy)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        FMenuItemDelete = menu!!.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.deletepage)
            .setIcon(R.drawable.ic_delete_select)
        FMenuItemDelete!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        if(FPageAdapter != null)
            FMenuItemDelete!!.isEnabled = (FPageAdapter!!.itemCount > 1)
        menu!!.add(Menu.NONE, MENU_ITEM_NEWPAGE, Menu.NONE, R.string.newpage)
            .setIcon(R.drawable.ic_new)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        // The home button closes the screen with its exit transition.
        if (id == android.R.id.home) {
            finishAfterTransition()
        } else if (id == MENU_ITEM_NEWPAGE) {
            // The new page is appended, shown, and opened in the editor straight away.
            FPageAdapter!!.AddPage(CreateNewPage())
            FPageAdapter!!.notifyDataSetChanged()
            FMenuItemDelete!!.isEnabled = FPageAdapter!!.itemCount>1
            FPageListViewer!!.scrollToPosition(FPageAdapter!!.itemCount-1)
            BeginEditPage(FPageAdapter!!.itemCount-1)
        } else if (id == MENU_ITEM_DUPLICATEPAGE) {
            val page = DuplicateNewPage()
            val noteFile = QhDrawingInstance.FCurrentNoteFile!!
            // The copy was inserted among the pages, so the adapter is rebuilt from the note file
            // instead of having one item appended.
            val index = noteFile.GetPageIndex(page!!)
            FPageAdapter!!.Init(noteFile.GetPages())
            FPageAdapter!!.notifyDataSetChanged()
            FMenuItemDelete!!.isEnabled = (FPageAdapter!!.itemCount > 1)
            FPageListViewer!!.smoothScrollToPosition(index+1)
        } else if (id == MENU_ITEM_DELETE) {
            // Presses made while a delete is still in its 500 ms window are ignored.
            if(!FIsDeleting) {
                var buildert = AlertDialog.Builder(this)
                buildert.setTitle(R.string.delete_warning)
                buildert.setMessage(R.string.delete_warning_msg)
                buildert.setNegativeButton(R.string.cancel, null)
                buildert.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                        FIsDeleting = true
                        // Deletes the current page, or the first page if none has been stored yet.
                        DeletePage((FTvPageNumber!!.tag as Int?) ?: 0)
                        // allow another delete only after a short delay
                        FHandler.postDelayed({ FIsDeleting = false }, 500)
                    }

                })
                buildert.create().show()
            }
        } else if (id == MENU_ITEM_PLAY) {
            PlayCurrentFile()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * On RESULT_OK the caller gets this screen's intent with "action" and "fileName", and the
     * pages are reloaded. A "currpage" extra of 0 or more, with any result code, moves the gallery
     * to that page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    intent = Intent()
                }
                this.setResult(resultCode, intent)
                intent?.putExtra("fileName", FFileName)
                ShowNotePages()
            }
            if (data != null) {
                var currpage = data.getIntExtra("currpage", -1)
                if (currpage >= 0){
                    RefreshPageInfo(currpage)
                    FPageListViewer!!.smoothScrollToPosition(currpage)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The note is saved on exit only if it has been modified.
     */
    override fun onDestroy() {
        if (QhDrawingInstance.FCurrentNoteFile != null)
            if (QhDrawingInstance.FCurrentNoteFile!!.GetIsModified())
                QhDrawingInstance.FCurrentNoteFile?.Save()
        super.onDestroy()
    }
}
