/*
 * Runs a screen where the user picks drawing categories: a left grid of chosen categories and a
 * right grid of recommended ones. LoadCategory reads the chosen IDs from the local database,
 * falling back to HqDrawingCenter when none are stored, and RefreshView then splits all categories
 * between the two adapters. Tapping a right cell queues it; LoopSetCategory takes one queued
 * category per call, stores it, adds it to the left grid and flies a bitmap copy of the cell
 * across an overlay on the window's decor view. In edit mode, tapping a left cell sends it back to
 * the front of the right grid. On stop, the left grid's IDs are sent to HqDrawingCenter as one
 * comma-joined string.
 */
package com.talrara.drawing

import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.talrara.drawing.classes.HqCategory
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.hqcommon.HqBackableActivity

import java.util.ArrayDeque
import java.util.ArrayList

class HqSetCategoryActivity : HqBackableActivity() {
    var FRcvMyCategory: RecyclerView? = null
    var FAdatperMyCategory: HqCategoryAdapter? = null

    var FRcvAddCategory: RecyclerView? = null
    var FAdatperAddCategory: HqCategoryAdapter? = null

    var FTvEdit: TextView? = null

    /**
     * Categories tapped on the right but not yet moved; the click listener checks contains first,
     * so a category is queued at most once while it waits.
     */
    internal var queue = ArrayDeque<HqCategory>()

    override fun SetContentView() {
        setContentView(R.layout.activity_set_category)
    }

    override fun SetupActivity() {
        super.SetupActivity()

        InitMaterialStatusBar(ContextCompat.getColor(this, R.color.graylight))

        InitControls()
    }

    /**
     * Returns false and changes nothing when the left grid already holds the category. Otherwise
     * it stores the ID, sets the activity result to RESULT_OK, and appends the category to the
     * left grid with setNewItemVisible(false). That flag is turned back on either when MoveAnim
     * ends or at once in LoopSetCategory when there is no cell to fly.
     */
    private fun AddCategory(category: HqCategory): Boolean {
        val result: Boolean

        if (!FAdatperMyCategory!!.Contains(category)) {
            // update to database
            HqDrawingDbManager.getInstance()!!.AddMyCategory(category.ID)

            // set flag to update
            setResult(RESULT_OK)

            // add to left
            FAdatperMyCategory!!.setNewItemVisible(false)
            FAdatperMyCategory!!.addData(category)
            FAdatperMyCategory!!.notifyDataSetChanged()

            // remove in right
            FAdatperAddCategory!!.SetRemove(category)

            result = true
        } else {
            result = false
        }

        return result
    }

    /**
     * Handles at most one queued category per call. While the right adapter reports IsMoving, it
     * re-posts itself every 200 ms instead of polling. A polled category that AddCategory rejects
     * is dropped from the queue with no animation.
     */
    private fun LoopSetCategory() {
        if (queue.size == 0) return
        if (FAdatperAddCategory!!.IsMoving()) {
            FHandler.postDelayed({
                LoopSetCategory()
            }, 200)
            return
        }

        val category = queue.poll()
        val nPos = FAdatperAddCategory!!.getItemPosition(category)
        // The cell of that adapter position; null when it is scrolled out of sight.
        val selectedView = FRcvAddCategory!!.layoutManager!!.findViewByPosition(nPos)

        if (AddCategory(category)) {
            SetEditEnable(FAdatperMyCategory!!.itemCount > 1)

            val view = if (selectedView == null) null else getMoveView(selectedView)
            if (view != null) {
                val startPos = IntArray(2)
                // The start point is read now, before the right adapter changes, so it is where
                // the tapped cell was on screen.
                selectedView!!.getLocationInWindow(startPos)

                // The 50 ms delay gives the left grid a chance to lay out the item just added. If
                // the view at the last position is still not found, the RecyclerView's own window
                // position is used as the target.
                FHandler.postDelayed({
                    val endPos = IntArray(2)
                    if (FAdatperMyCategory!!.itemCount <= 0)
                        FRcvMyCategory!!.getLocationInWindow(endPos)
                    else
                        (FRcvMyCategory!!.layoutManager!!.findViewByPosition(FAdatperMyCategory!!.itemCount - 1) ?: FRcvMyCategory!!).getLocationInWindow(endPos)

                    MoveAnim(view, startPos, endPos)
                }, 50)
            } else {
                // No cell to fly: the move ends at once, as MoveAnim's end would end it
                FAdatperMyCategory!!.setNewItemVisible(true)
                FAdatperAddCategory!!.RemoveAnimItem()
            }
        }
    }

    /**
     * The copy is placed in a new full-window overlay and translated from the tapped cell's window
     * position to the target's. For example, from (40, 900) to (300, 200) it slides 260 px right
     * and 700 px up over 300 ms.
     */
    private fun MoveAnim(moveView: View, fromLocation: IntArray, toLocation: IntArray) {
        val startLocation = IntArray(2)
        moveView.getLocationInWindow(startLocation)

        val moveViewGroup = getMoveViewGroup()
        addMoveViewToContainer(moveViewGroup, moveView, startLocation)
        val moveAnimation = TranslateAnimation(
                fromLocation[0].toFloat(), toLocation[0].toFloat(), fromLocation[1].toFloat(),
                toLocation[1].toFloat())
        moveAnimation.duration = 300

        val set = AnimationSet(true)
        // The copy does not keep its end position; the end listener removes it along with the
        // overlay.
        set.fillAfter = false
        set.addAnimation(moveAnimation)
        moveView.startAnimation(set)

        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // Teardown order: the copy and overlay leave the decor view, the hidden new left item
            // is shown and its last position is redrawn, and only then does the right adapter drop
            // its item through RemoveAnimItem.
            override fun onAnimationEnd(animation: Animation) {
                moveViewGroup.removeView(moveView)
                (window.decorView as ViewGroup).removeView(moveViewGroup)
                FAdatperMyCategory!!.setNewItemVisible(true)
                FAdatperMyCategory!!.notifyItemChanged(FAdatperMyCategory!!.itemCount - 1)

                FAdatperAddCategory!!.RemoveAnimItem()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    /**
     * Appends to whatever the adapters already hold. The left grid gets the selected IDs plus
     * every type-1 category. Edit is enabled only when the left grid has more than one item.
     */
    fun RefreshView(listSelected: List<Int>) {
        // left
        FAdatperMyCategory!!.addData(GetMyData(listSelected))
        FAdatperMyCategory!!.notifyDataSetChanged()

        SetEditEnable(FAdatperMyCategory!!.itemCount > 1)

        // right
        FAdatperAddCategory!!.addData(GetRecommendData(listSelected))
        FAdatperAddCategory!!.notifyDataSetChanged()
    }

    /**
     * No animation here: the category goes to index 0 of the right grid and is removed from the
     * left grid by position. Its ID is then deleted from the database, and the activity result is
     * set to RESULT_OK.
     */
    private fun RemoveCategory(category: HqCategory, nPos: Int) {
        FAdatperAddCategory!!.addData(0, category)
        FAdatperMyCategory!!.remove(nPos)

        // remove from database
        HqDrawingDbManager.getInstance()!!.RemoveMyCategory(category.ID)

        // set flag to update!
        setResult(RESULT_OK)
    }

    /**
     * IDs 3, 7 and 12 build "3,7,12," and trimEnd turns that into "3,7,12". The callback's outcome
     * is only logged.
     */
    private fun SaveMyCategories() {
        val sb = StringBuilder()
        for (category in FAdatperMyCategory!!.getData())
            sb.append(category.ID).append(",")

        val strIDs = sb.toString().trimEnd(',')

        HqDrawingCenter.getInstance()!!.SetUserCategory(strIDs,
                fun (bSuccess:Boolean, strMsg:String?) {
                    Log.i("SetUserCategory", bSuccess.toString())
                })
    }

    /**
     * Edit turns blue when enabled and light gray when disabled.
     */
    private fun SetEditEnable(bEnable: Boolean) {
        FTvEdit!!.isEnabled = bEnable
        if (bEnable)
            FTvEdit!!.setTextColor(ContextCompat.getColor(this, R.color.primary_blue))
        else
            FTvEdit!!.setTextColor(ContextCompat.getColor(this, R.color.light_gray))
    }

    ///////////////////////////////////////////////////////////////////////////
    // Category data
    ///////////////////////////////////////////////////////////////////////////
    fun GetMyData(listSelected: List<Int>): List<HqCategory> {
        // One pass over all categories, so a selected type-1 category is added once.
        // GetRecommendData takes only unselected type-0 categories, so a category of any other
        // type that is not selected appears in neither grid.
        val list = HqDrawingCenter.getAllCats()

        // selected categories and categories of type 1
        val newlist = ArrayList<HqCategory>()
        for (category in list)
            if (listSelected.contains(category.ID) || category.type == 1)
                newlist.add(category)

        return newlist
    }

    fun GetRecommendData(listSelected: List<Int>): List<HqCategory> {
        val list = HqDrawingCenter.getAllCats()

        // not selected categories of type 0 only
        val newlist = ArrayList<HqCategory>()
        for (category in list)
            if (!listSelected.contains(category.ID) && category.type == 0)
                newlist.add(category)

        return newlist
    }

    ///////////////////////////////////////////////////////////////////////////
    // InitControls
    ///////////////////////////////////////////////////////////////////////////
    fun InitControls() {
        // The close button only finishes the activity; saving happens in onStop.
        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }

        // Each grid gets its own GridLayoutManager, because a RecyclerView will not accept a
        // layout manager already attached to another one; the second is created further down.
        var layoutManager = GridLayoutManager(this, 3)

        // 1. LEFT LIST
        FRcvMyCategory = findViewById<View>(R.id.fl_my_cat) as RecyclerView
        FAdatperMyCategory = HqCategoryAdapter(this)
        FRcvMyCategory!!.setAdapter(FAdatperMyCategory)
        FRcvMyCategory!!.setLayoutManager(layoutManager)

        // events
        FAdatperMyCategory!!.setOnItemClickListener { adapter, view, position ->
            if (FAdatperMyCategory!!.IsEdit) { // event is handled only in edit mode
                if (FAdatperMyCategory!!.itemCount == 1) {
                    FTvEdit!!.performClick()
                } else {
                    val category = adapter.getItem(position) as HqCategory
                    // Type-1 categories stay put. After a removal that leaves a single item, edit
                    // mode is exited the same way.
                    if (category.type != 1) { // categories of type 1 can't be removed
                        RemoveCategory(category, position)

                        if (FAdatperMyCategory!!.itemCount == 1)
                            FTvEdit!!.performClick()
                    }
                }

                SetEditEnable(FAdatperMyCategory!!.itemCount>1)
            }
        }

        // 2. RIGHT LIST
        FRcvAddCategory = findViewById<View>(R.id.fl_add_cat) as RecyclerView
        FAdatperAddCategory = HqCategoryAdapter(this, true)
        FRcvAddCategory!!.setAdapter(FAdatperAddCategory)

        layoutManager = GridLayoutManager(this, 3)
        FRcvAddCategory!!.setLayoutManager(layoutManager)

        // events
        FAdatperAddCategory!!.setOnItemClickListener { adapter, view, position ->
            if (adapter.getItem(position) != null) {
                val category = adapter.getItem(position) as HqCategory
                if (!queue.contains(category)) {
                    queue.offer(category)
                    LoopSetCategory()
                }
            }
        }

        // 3. SET EDIT VISIBLE
        FTvEdit = findViewById<View>(R.id.tv_edit) as TextView
        FTvEdit!!.setOnClickListener {
            // Edit is a toggle: the label reads complete in dark while editing and edit in blue
            // otherwise.
            FAdatperMyCategory!!.IsEdit = !FAdatperMyCategory!!.IsEdit
            if (FAdatperMyCategory!!.IsEdit) {
                FTvEdit!!.setText(R.string.complete)
                FTvEdit!!.setTextColor(ContextCompat.getColor(this, R.color.dark))
            } else {
                FTvEdit!!.setText(R.string.edit)
                FTvEdit!!.setTextColor(ContextCompat.getColor(this, R.color.primary_blue))
            }
        }


        // 4. FILL LIST
        LoadCategory()
    }

    fun LoadCategory() {
        // retrieve from database first.
        HqDrawingDbManager.getInstance()!!.LoadMyCategories(
                fun (listSelected: List<Int>) {
                    // An empty local list is treated as nothing stored, so the remote list is
                    // fetched.
                    if (listSelected.size == 0) {
                        // nothing stored locally, ask HqDrawingCenter
                        HqDrawingCenter.getInstance()!!.LoadMyCategories (
                                fun (listSelected: List<Int>?, strMsg: String?) {
                                    // A null list from the center becomes empty, so the left grid
                                    // shows only type-1 categories and the right grid shows every
                                    // type-0 category. A non-null list is written to the database
                                    // before it is shown.
                                    var listSel: List<Int> = ArrayList()
                                    if (listSelected != null) {
                                        listSel = listSelected
                                        // save to database
                                        HqDrawingDbManager.getInstance()!!.AddMyCategories(listSel)
                                    }

                                    // Both paths reach RefreshView through FHandler, so the
                                    // views are touched on the handler's thread, not the
                                    // callback's.
                                    FHandler.post {
                                        RefreshView(listSel)
                                    }
                                })
                    } else {
                        FHandler.post {
                            RefreshView(listSelected)
                        }
                    }
                })
    }

    ///////////////////////////////////////////////////////////////////////////
    // Animation control
    ///////////////////////////////////////////////////////////////////////////
    private fun addMoveViewToContainer(moveViewGroup: ViewGroup, view: View?, startLoc: IntArray) {
        // The copy is positioned inside the overlay by margins set to startLoc.
        val x = startLoc[0]
        val y = startLoc[1]

        moveViewGroup.addView(view)
        var mLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mLayoutParams.leftMargin = x
        mLayoutParams.topMargin = y
        view?.setLayoutParams(mLayoutParams)
    }

    private fun getMoveView(selectedView: View): ImageView {
        // The old cache is dropped first so the bitmap shows the cell as it looks now;
        // createBitmap copies it, so the cache can be turned off right after.
        selectedView.destroyDrawingCache()
        selectedView.isDrawingCacheEnabled = true

        val bitmap = Bitmap.createBitmap(selectedView.drawingCache)
        selectedView.isDrawingCacheEnabled = false

        val iv = ImageView(this)
        iv.setImageBitmap(bitmap)
        return iv
    }

    /**
     * Each call adds a new full-size LinearLayout on top of the decor view; MoveAnim's end
     * listener removes it again.
     */
    private fun getMoveViewGroup(): ViewGroup {
        val moveViewGroup = window.decorView as ViewGroup
        val moveLinearLayout = LinearLayout(this)
        val mLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        moveLinearLayout.layoutParams = mLayoutParams
        moveViewGroup.addView(moveLinearLayout)
        return moveLinearLayout
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Save My Categories
    ///////////////////////////////////////////////////////////////////////////
    override fun onStop() {
        // Runs on every stop, including when the screen only goes to the background, and before
        // super.onStop().
        SaveMyCategories()
        super.onStop()
    }
}
