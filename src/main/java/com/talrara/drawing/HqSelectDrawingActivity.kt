/*
 * Shows the user's drawings in a grid in selection mode and returns the chosen ones to the caller.
 * The caller's "maxCount" extra is handed to the grid. Each selection updates the toolbar title
 * with the current count. The Done menu item puts the grid's selectedDrawing list into the result
 * under "selecteddrawings" with RESULT_OK, then finishes.
 */
package com.talrara.drawing

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.talrara.drawing.controls.HqMyDrawingGridList
import com.talrara.drawing.provider.HqDrawingInfo
import com.talrara.hqcommon.HqBaseActivity
import java.io.Serializable

/**
 * 从现有的画本中选择相应的画图
 */
class HqSelectDrawingActivity : HqBaseActivity() {
    /**
     * This id is used both to add the Done item and to recognise it in onOptionsItemSelected.
     */
    private val MENU_ITEM_DONE = 401
    private lateinit var FDrawingList: HqMyDrawingGridList
    private var TheTitle: String? = null
    private lateinit var FToolBarTitle: TextView

    private fun setTheTitle(str: String){
        TheTitle = str
        FToolBarTitle.text = str
    }

    override fun SetupActivity() {
        super.SetupActivity()
        SetupActionbar(R.id.toolbar)
        val maxCount = intent.getIntExtra("maxCount", -1)
        FToolBarTitle = findViewById<TextView>(R.id.toolbartitle)
        FDrawingList = findViewById<HqMyDrawingGridList>(R.id.mydrawings)
        // maxCount reaches the grid only through its tag, and it is -1 when the caller passed no
        // extra.
        FDrawingList.setTag(maxCount)
        FDrawingList.setShowSmallSize(true)
        FDrawingList.IsInSelectedMode = true
        FDrawingList.setEventHandler(object : HqMyDrawingGridList.IHqMyDrawingEvent{
            override fun OnDrawingSelected(drawing: HqDrawingInfo) {
                // The title shows how many drawings are selected; for example, three selections
                // format the string with 3.
                setTheTitle(getString(R.string.selectdrawing, FDrawingList.selectedDrawing.size ))
            }
            override fun OnEdit(view: View?, drawing: HqDrawingInfo) {}
            override fun OnDrawingClicked(view: View?, drawing: HqDrawingInfo) {}
            override fun OnModeChanged(mode: Boolean) {}
        })
        FDrawingList.Load()
    }

    override fun SetContentView() {
        setContentView(R.layout.activity_select_drawing)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, MENU_ITEM_DONE, 0, R.string.done)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if( item?.itemId == MENU_ITEM_DONE ){
            var ret = Intent()
            // The list is cast to Serializable so it can travel as an Intent extra, and the cast
            // fails at runtime if the grid's list type is not serializable.
            ret.putExtra("selecteddrawings", FDrawingList.selectedDrawing as Serializable)
            setResult(Activity.RESULT_OK, ret)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
