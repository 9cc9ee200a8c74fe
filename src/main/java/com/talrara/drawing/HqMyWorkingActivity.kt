/*
 * Shows the user's drawings in a grid and lets them create, open, rename, edit and delete them.
 * The grid reports taps, long-press edits, selection changes and mode changes through the handler
 * set in SetupActivity. The activity reacts by showing dialogs, toggling menu items and the title,
 * or starting editor activities for a result. When an editor returns, onActivityResult refreshes
 * the grid: the whole grid for a new drawing, or one file for an edit. The menu fields stay null
 * until onCreateOptionsMenu runs, so every handler checks them before use.
 */
package com.talrara.drawing

import android.app.AlertDialog
import android.content.Intent
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.talrara.drawing.controls.HqMyDrawingGridList
import com.talrara.drawing.provider.HqDrawingInfo
import com.talrara.drawing.provider.HqDrawingsMgr
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawinglib.view.QhNotePageListActivity
import com.talrara.hqcommon.HqBackableActivity

class HqMyWorkingActivity  : HqBackableActivity() {

    /**
     * Outside selection mode it shows the myworks string; in selection mode it shows the formatted
     * selected count.
     */
    private var FTitleBar: TextView? = null

    /**
     * Set by InitMyDrawings; SetupActivity loads the grid only while this is still false.
     */
    private var FIsInited = false

    // Menu items
    private var FMenu_NewDrawing: MenuItem? = null
    /**
     * Cancel is only shown in selection mode; New drawing is shown only outside it.
     */
    private var FMenu_Cancel: MenuItem? = null
    /**
     * Visible only in selection mode, and only while at least one drawing is selected.
     */
    private var FMenu_Delete: MenuItem? = null

    private var FMyDrawingsView: HqMyDrawingGridList? = null

    override fun SetContentView() {
        setContentView(R.layout.activity_my_working)
    }

    /**
     * onActivityResult uses these codes to choose between refreshing one edited file and
     * refreshing the whole grid.
     */
    private val REQUEST_EDITDRAWING = 1002
    private val REQUEST_NEWDRAWING = 1003

    override fun SetupActivity() {
        super.SetupActivity()

        SetupActionbar(R.id.toolbar)
        FTitleBar = findViewById(R.id.toolbartitle) as TextView

        FMyDrawingsView = findViewById(R.id.mydrawings) as HqMyDrawingGridList
        FMyDrawingsView!!.setEventHandler(object : HqMyDrawingGridList.IHqMyDrawingEvent {
            override fun OnEdit(view: View?, drawing: HqDrawingInfo) {
                val listDlg = AlertDialog.Builder(this@HqMyWorkingActivity)
                listDlg.setTitle("操作")
                // The value of which is the index into the item array: 0 renames, 1 edits and 2
                // deletes. Reordering the array means changing this when to match.
                listDlg.setItems(arrayOf("重命名", "编辑", "删除")) { dialog, which ->
                    when (which) {
                        0 -> Rename(drawing)
                        1 -> Edit(drawing)
                        2 -> Delete(drawing)
                    }
                    dialog.dismiss()
                }
                val dialog = listDlg.create()
                val dialogWindow = dialog.window
                dialog.show()
                // The window is changed after show(), which docks the list at the bottom with a
                // custom animation.
                dialogWindow.setGravity(Gravity.BOTTOM)
                dialogWindow.setWindowAnimations(R.style.DialogAnimation)
                val lp = dialogWindow.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                // Assigning the attributes back makes the window apply the full-width, wrap-height
                // size.
                dialogWindow.attributes = lp
            }

            override fun OnDrawingClicked(view: View?, drawing: HqDrawingInfo) {
                // The tapped view gets a transition name and is passed to the launcher with the
                // drawing's full path from the manager.
                view!!.transitionName = "drawingtoedit"
                val instance = HqDrawingsMgr.getInstance()!!
                HqActivityLauncher.ShowDrawingEditActivity(this@HqMyWorkingActivity, view,
                        instance.GetFullFile(drawing.file), REQUEST_EDITDRAWING)
            }

            override fun OnDrawingSelected(drawing: HqDrawingInfo) {
                // Delete only makes sense with a non-empty selection; for example, 3 selected
                // drawings shows Delete and formats 3 into the selectdrawing title.
                if (FMenu_Delete != null) FMenu_Delete!!.setVisible(FMyDrawingsView!!.selectedDrawing.size > 0)
                if (FTitleBar != null) FTitleBar!!.setText(getString(R.string.selectdrawing, FMyDrawingsView!!.selectedDrawing.size))
            }

            override fun OnModeChanged(IsSelectedMode: Boolean) {
                if (FMenu_Cancel != null) FMenu_Cancel!!.setVisible(IsSelectedMode)
                // Leaving selection mode hides Delete whatever the count. The title is only reset
                // on leaving, because OnDrawingSelected rewrites it while selecting.
                if (FMenu_Delete != null) FMenu_Delete!!.setVisible(if (IsSelectedMode) FMyDrawingsView!!.selectedDrawing.size > 0 else false)
                if (FMenu_NewDrawing != null) FMenu_NewDrawing!!.setVisible(!IsSelectedMode)
                if (!IsSelectedMode && FTitleBar != null) FTitleBar!!.setText(getString(R.string.myworks))
            }
        })

        if (!FIsInited) {
            InitMyDrawings()
        }
    }

    private fun InitMyDrawings() {
        FMyDrawingsView!!.Load()

        FIsInited = true
    }

    /**
     * resultCode is not checked. A new drawing always reloads the whole grid, but an edit
     * refreshes only when the result carries a fileName extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_NEWDRAWING) {
            if (FMyDrawingsView != null) FMyDrawingsView!!.Refresh()
        } else if (requestCode == REQUEST_EDITDRAWING) {
            var fileName: String? = null
            if (data != null) {
                fileName = data.getStringExtra("fileName")
            }
            if (fileName != null) {
                if (FMyDrawingsView != null) FMyDrawingsView!!.Refresh(fileName)
            }
        }
    }

    /**
     * Back first leaves selection mode, and only closes the activity when the grid is not
     * selecting.
     */
    override fun onBackPressed() {
        if (FMyDrawingsView!!.IsInSelectedMode) {
            FMyDrawingsView!!.IsInSelectedMode = false
        } else {
            super.onBackPressed()
        }
    }

    private val MENU_ITEM_NEWDRAWING = 101
    private val MENU_ITEM_DELETEDRAWING = 103
    private val MENU_ITEM_CANCELSELECT = 104

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // All three items are shown as action buttons. Cancel and Delete start hidden until
        // OnModeChanged and OnDrawingSelected reveal them.
        FMenu_NewDrawing = menu.add(Menu.NONE, MENU_ITEM_NEWDRAWING, Menu.NONE, R.string.createdrawing)
        if (FMenu_NewDrawing != null) {
            val item = FMenu_NewDrawing!!.setIcon(R.drawable.ic_add_white_24dp)
            item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        FMenu_Cancel = menu.add(Menu.NONE, MENU_ITEM_CANCELSELECT, Menu.NONE, R.string.cancel).setVisible(false)
        if (FMenu_Cancel != null) {
            FMenu_Cancel!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        FMenu_Delete = menu.add(Menu.NONE, MENU_ITEM_DELETEDRAWING, Menu.NONE, R.string.deletedrawing)
        if (FMenu_Delete != null) {
            FMenu_Delete!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        if (FMenu_Delete != null) FMenu_Delete!!.setIcon(R.drawable.ic_delete_white_24dp)
        if (FMenu_Delete != null) FMenu_Delete!!.setVisible(false)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The toolbar's up button goes through onBackPressed, so it also leaves selection mode
        // before closing.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        } else if (id == MENU_ITEM_NEWDRAWING) {
            val instance = HqDrawingsMgr.getInstance()!!
            val file = instance.GetNewDrawingFile()
            // A null view means no shared-element transition. The manager supplies a fresh file
            // path, and the result code triggers a full refresh.
            HqActivityLauncher.ShowDrawingEditActivity(this@HqMyWorkingActivity, null, file, REQUEST_NEWDRAWING)
        } else if (id == MENU_ITEM_DELETEDRAWING) {
            TryToDeleteSelectedDrawings()
        } else if (id == MENU_ITEM_CANCELSELECT) {
            FMyDrawingsView!!.IsInSelectedMode = false
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks for confirmation; OK deletes every currently selected drawing in the grid, and Cancel
     * does nothing.
     */
    private fun TryToDeleteSelectedDrawings() {
        val dialogBuilder = AlertDialog.Builder(this)

        dialogBuilder.setTitle(R.string.dialog_deletedrawing)
        dialogBuilder.setMessage(R.string.confirmdelete)
        dialogBuilder.setNegativeButton(R.string.cancel, null)
        dialogBuilder.setPositiveButton(R.string.ok) { dialog, which -> FMyDrawingsView!!.DeleteSelected() }.create()
        dialogBuilder.show()
    }

    /**
     * The input starts with the current title. Blank input shows a toast and keeps the dialog
     * open; any other text is passed to the grid's Rename and the dialog closes.
     */
    fun Rename(drawing: HqDrawingInfo) {
        val view = layoutInflater.inflate(R.layout.editor, null)
        val edit = view.findViewById(R.id.et) as EditText
        edit.setText(drawing.title)
        edit.hint = "请输入新的名称"
        val builder = AlertDialog.Builder(this)
        builder.setTitle("重命名")
        builder.setView(view)
        // An earlier OK tap with empty text leaves mShowing false, so Cancel must set it back
        // before dismissing.
        builder.setNegativeButton(R.string.cancel) { dialog, which ->
            //通过反射把mShowing恢复为true，保证dismiss能够生效
            val field = dialog.javaClass.superclass.getDeclaredField(
                    "mShowing")
            field.isAccessible = true
            field.set(dialog, true)
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            try {
                //通过反射把mShowing设为false，点击后不自动dismiss
                val field = dialog.javaClass.superclass.getDeclaredField(
                        "mShowing")
                field.isAccessible = true
                field.set(dialog, false)

                val inputStr = edit.text.toString()
                // Only a zero-length string is rejected, so a name of spaces is accepted.
                if (inputStr.length == 0) {
                    Toast.makeText(this@HqMyWorkingActivity, "名称不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    FMyDrawingsView!!.Rename(inputStr, drawing)

                    //通过反射改变其状态,完成手动dismiss操作
                    field.set(dialog, true)
                    dialog.dismiss()
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.create()
        builder.show()
    }

    /**
     * Deletes a single drawing from the Edit menu after confirmation, unlike
     * TryToDeleteSelectedDrawings, which works on the selection.
     */
    fun Delete(drawing: HqDrawingInfo) {
        val dialogBuilder = AlertDialog.Builder(this)

        dialogBuilder.setTitle(R.string.dialog_deletedrawing)
        dialogBuilder.setMessage(R.string.confirmdelete)
        dialogBuilder.setNegativeButton(R.string.cancel, null)
        dialogBuilder.setPositiveButton(R.string.ok) { which, which2 -> FMyDrawingsView!!.Delete(drawing) }.create()
        dialogBuilder.show()
    }

    /**
     * Opens the page list for the drawing's full path. It reuses the edit request code, so its
     * result goes through the single-file refresh branch.
     */
    fun Edit(drawing: HqDrawingInfo) {
        val intent = Intent(this, QhNotePageListActivity::class.java)
        intent.putExtra("filename", HqDrawingsMgr.getInstance()!!.GetFullFile(drawing.file))
        startActivityForResult(intent, REQUEST_EDITDRAWING)
    }
}
