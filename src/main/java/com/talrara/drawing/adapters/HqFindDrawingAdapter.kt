/*
 * Binds HqDrawing records into the rows of a quick-adapter list: up to four thumbnails with
 * progress spinners, an author header, a title, and view, comment and praise counts. Callers fill
 * or reset the backing list with the add and clear methods, and the base adapter then calls
 * convert for each row it shows. Thumbnails load through xUtils, and once a thumbnail is cached
 * its local path is written back into the drawing and saved through the drawing database manager.
 * Taps on a row or on a head icon go out through the two optional callback properties.
 */
package com.talrara.drawing.adapters

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.talrara.drawing.R
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.controls.HqUserView
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.drawing.utils.HqXUtilsExt
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.xutils.x
import java.io.File

/**
 * Each row is inflated from item_find_drawings, which the base adapter takes as its layout.
 */
class HqFindDrawingAdapter(context: Context, showHeadIcon: Boolean) : BaseQuickAdapter<HqDrawing, BaseViewHolder>(R.layout.item_find_drawings)
{
    private var FContext: Context
    /**
     * Decides whether the author's head icon is shown in every row.
     */
    private var FShowHeadIcon: Boolean = true

    /**
     * Appends to the base adapter's backing list only, with no change notification, so the caller
     * refreshes the list afterwards.
     */
    fun AddDrawings(list: List<HqDrawing>){
        mData.addAll(list)
    }
    /**
     * Inserts the new drawings ahead of the existing ones, in the order they are given.
     */
    fun AddDrawings2Top(list: List<HqDrawing>){
        mData.addAll(0, list)
    }

    fun Clear(){
        mData.clear()
    }

    override fun convert(viewholder: BaseViewHolder, drawing: HqDrawing) {

        // the item layout holds four thumbnail slots: img_drawingimg1..4 / pb_drawing1..4
        for (i in 0 .. 3)
        {
            val resources = FContext.getResources()
            val imgIdentifier = resources.getIdentifier("img_drawingimg" + (i+1), "id",
                    FContext.getPackageName())
            val thumbView = viewholder.itemView.findViewById(imgIdentifier) as ImageView
            // Every slot is hidden first because row views are recycled, so a row with fewer
            // images does not keep the previous row's thumbnails.
            thumbView.setVisibility(View.GONE)
            val pbIdentifier = resources.getIdentifier("pb_drawing" + (i+1), "id",
                    FContext.getPackageName())
            val pb = viewholder.itemView.findViewById(pbIdentifier) as ProgressBar
            pb.setVisibility(View.GONE)
            // Only slots with a matching file info are shown. With two file infos, slots 1 and 2
            // load and slots 3 and 4 stay hidden, and a null or empty list hides all four.
            if (drawing.fileInfos != null && drawing.fileInfos.size > 0 && i >= 0 && i < drawing.fileInfos.size)
            {
                pb.setVisibility(View.VISIBLE)
                x.image().bind(thumbView, drawing.fileInfos[i].thumb, HqImageOptions.drawingThumbOptions, object : HqXUtilsExt.AbLoadImageCallBack()
                {
                    override fun onFinished() {
                        pb.setVisibility(View.GONE)
                    }
                })
                thumbView.setVisibility(View.VISIBLE)

                // once cached, store the local thumbnail path in the drawing record
                x.image().loadFile(drawing.fileInfos[i].thumb, HqImageOptions.drawingThumbOptions, object : HqXUtilsExt.AbLoadCacheCallBack()
                {
                    // A null file leaves the record unchanged and returns false. Otherwise the
                    // cached path replaces the thumbnail address and the whole drawing is saved
                    // again.
                    override fun onCache(file: File?): Boolean {
                        if (file != null)
                        {
                            drawing.fileInfos[i].thumb = file.getPath()
                            HqDrawingDbManager.getInstance()!!.UpdateDrawing(drawing)
                            return true
                        }
                        return false
                    }
                })
            }
        }

        val authorView = viewholder.getView<View>(R.id.drawingauthor) as HqUserView
        val user = HqUser()
        user.id = drawing.authorId
        user.nickName = drawing.authorName
        user.headIcon = drawing.authorIcon
        authorView.user = user
        authorView.headIconVisible = FShowHeadIcon
        authorView.UserNameVisible = true
        // A 19-character time keeps only its first 16 characters, and shorter strings pass through
        // unchanged.
        if (drawing.time.length > 16)
            authorView.time = drawing.time.substring(0, 16)
        else
            authorView.time = drawing.time
        authorView.FDrawing = drawing
        authorView.SetShareBtnVisible(true)

        // Shares whichever drawing the author view hands back, which here is the drawing set on
        // FDrawing just above.
        authorView.OnShareBtnClicked = { shared -> HqActivityLauncher.ShareDrawing(FContext, shared!!)}
        authorView.onHeadIconClicked = {
            if (OnHeadIconClick != null)
                OnHeadIconClick!!(user);
        }

        viewholder.setText(R.id.label_drawingtitle, drawing.content)
        viewholder.setVisible(R.id.label_drawingtitle, drawing.content != null && !drawing.content.isEmpty())
        viewholder.setText(R.id.viewcount, drawing.viewCount.toString())
        viewholder.setText(R.id.commentcount, drawing.commentCount.toString())
        viewholder.setText(R.id.praisecount, drawing.praiseCount.toString())

        // The click listener is set again on every bind, so a recycled row always reports its
        // current drawing.
        viewholder.itemView.setOnClickListener { if (OnDrawingClick != null) OnDrawingClick!!(drawing)  }
    }

    var OnDrawingClick: ((HqDrawing)->Unit)? = null
    var OnHeadIconClick: ((HqUser)->Unit)? = null

    init {
        FContext = context
        FShowHeadIcon = showHeadIcon
    }

}
