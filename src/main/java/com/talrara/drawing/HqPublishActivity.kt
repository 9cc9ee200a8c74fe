/*
 * Builds a publish screen where the user attaches images, enters text and tags, picks a category
 * and uploads the result. Images come from an in-app drawing picker or the "filenames" extra
 * (dynamic) or from the gallery or camera (static). Each image becomes an ImageView child of the
 * FlowLayout, tagged with its type and file. Those tags are the only record of what is attached:
 * counting, the mixing and limit checks, removal and the upload's file list all read them back. A
 * publish goes through a chain of checks and a busy flag. On success a local broadcast announces
 * the new drawing and the screen closes.
 */
package com.talrara.drawing

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.talrara.drawing.classes.HqCategory
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.controls.HqSelectCategoryDialog
import com.talrara.drawing.fragments.OnClickListenerAdapter
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.provider.HqDrawingInfo
import com.talrara.drawing.provider.HqDrawingsMgr
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqDrawingOptions
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.hqcommon.HqBackableActivity
import com.nex3z.flowlayout.FlowLayout
import com.melnoto.fileutils.QhDateUtils
import com.melnoto.fileutils.QhUriUtils
import com.melnoto.netutils.QhNetUtils
import com.melnoto.notecore.core.QhNoteManager

import java.io.File
import java.io.Serializable

import org.xutils.common.util.DensityUtil
import org.xutils.x

class HqPublishActivity : HqBackableActivity() {
    /**
     * Request code for the in-app drawing picker; its result carries a "selecteddrawings" list
     * handled in onActivityResult.
     */
    private val REQUEST_SELECT_DRAWINGS = 501

    private val MENUITEM_PUBLISH = 1001
    private val REQUEST_CODE_SELECT = 11
    private val REQUEST_CODE_TAKEN = 12
    /**
     * Request code passed when asking for the camera permission in TryToTakeCamera.
     */
    private val REQ_CAMERA_PERMISSION = 5550

    /**
     * Set true by DoPublish before the upload starts and false in its completion callback; while
     * true, further DoPublish calls do nothing.
     */
    private var FIsPublishing: Boolean = false

    private lateinit var FPublishMenu: MenuItem

    private var FDrawingImgs: FlowLayout? = null
    private var FProgressBar: ProgressBar? = null
    private var FPublishContent: EditText? = null
    private var FPublishTags: EditText? = null
    private var FCurrCategory: TextView? = null

    private var FSelectCategory: View? = null
    private var FImageBox: View? = null

    private var FTxt_Notify: TextView? = null

    /**
     * Created in SetupActivity before FillCats runs, because FillCats fills it with the type-0
     * categories.
     */
    internal var FPopupCats: HqSelectCategoryDialog? = null

    /**
     * Recorded by TryToTakeCamera before the camera opens, and read with !! when the
     * REQUEST_CODE_TAKEN result arrives.
     */
    private var FTakeCameraFile: File? = null

    /**
     * Dynamic images and static images are never mixed in one publish, and each kind has its own
     * maximum count in HqDrawingOptions.
     */
    enum class HqDrawingType {
        DynamicDrawing,
        StaticDrawing
    }

    /**
     * Click handler on each thumbnail: only views carrying a file tag are removed, and once the
     * last one goes the placeholder box is put back so the layout is never left empty.
     */
    private val RemoveDrawing: (View?) -> Unit = { it ->
        if (it!!.getTag(R.id.tag_drawing_file) != null)
            (it.parent as ViewGroup).removeView(it)

        if (FDrawingImgs!!.childCount == 0)
            FDrawingImgs!!.addView(FImageBox)
    }

    /**
     * Reads the type tag of child 0; since every attached image shares one type, the first child
     * decides. It refuses a different type and otherwise compares against that type's limit, e.g.
     * with a limit of 9, 8 attached gives true and 9 gives false. With nothing attached it always
     * allows.
     */
    private fun AddDetect(type: HqDrawingType): Boolean {
        val count = GetAddedCount()
        if (count > 0) {
            val tag = FDrawingImgs!!.getChildAt(0).getTag(R.id.tag_drawing_type)
            if (tag != null) {
                val lastType = tag as HqDrawingType
                if (lastType != type)
                    return false
                return if (lastType == HqDrawingType.DynamicDrawing)
                    count < HqDrawingOptions.publishMaxDynamicDrawingCount
                else
                    count < HqDrawingOptions.publishMaxStaticDrawingCount
            }
        }
        return true
    }

    /**
     * Builds an 80dp square thumbnail with 2dp margins. The view is attached and tagged only if
     * the file exists on disk, but the placeholder is removed in either case.
     */
    private fun AddDrawingImage(type: HqDrawingType, file: File?, thumbPath: String) {
        val imgView = ImageView(this)
        val params = ViewGroup.MarginLayoutParams(DensityUtil.dip2px(80.0f), DensityUtil.dip2px(80.0f))
        params.leftMargin = DensityUtil.dip2px(2.0f)
        params.rightMargin = DensityUtil.dip2px(2.0f)
        params.topMargin = DensityUtil.dip2px(2.0f)
        params.bottomMargin = DensityUtil.dip2px(2.0f)
        imgView.background = getDrawable(R.drawable.image_with_border)

        imgView.layoutParams = params

        if (file!!.exists()) {

            // Inserted at index 0, so the newest image comes first; DoPublish collects files in
            // this same order.
            FDrawingImgs!!.addView(imgView, 0)

            // For dynamic drawings thumbPath is the note manager's separate thumbnail file, while
            // static images pass their own path.
            x.image().bind(imgView, thumbPath, HqImageOptions.getDrawingImageOptions())
            imgView.setOnClickListener(OnClickListenerAdapter(RemoveDrawing))

            imgView.setTag(R.id.tag_drawing_type, type)
            imgView.setTag(R.id.tag_drawing_file, file)
        }

        FDrawingImgs!!.removeView(FImageBox)
    }


    /**
     * A null category is ignored, so the previous text and tag stay. The tag holds the HqCategory
     * object that the publish check and DoPublish read.
     */
    private fun SetSelectCategory(cat: HqCategory?) {
        if (cat != null) {
            FCurrCategory!!.text = cat.nameCn
            FCurrCategory!!.tag = cat
        }
    }

    /**
     * Views must be looked up before the "filenames" extra is processed, since AddDrawingImage
     * uses FDrawingImgs and FImageBox.
     */
    override fun SetupActivity() {
        super.SetupActivity()
        SetupActionbar(R.id.toolbar)

        FDrawingImgs = findViewById<View>(R.id.drawingimgs) as FlowLayout
        FProgressBar = findViewById<View>(R.id.publish_progress) as ProgressBar
        FPublishContent = findViewById<View>(R.id.publish_title) as EditText
        FPublishTags = findViewById<View>(R.id.publish_tags) as EditText
        FCurrCategory = findViewById<View>(R.id.currcat) as TextView
        FSelectCategory = findViewById(R.id.selectcat)
        FImageBox = findViewById(R.id.image_place_holder)

        findViewById<View>(R.id.btn_take_drawing).setOnClickListener {
            if (AddDetect(HqDrawingType.DynamicDrawing)) {
                HqActivityLauncher.ShowSelectDrawingActivity(this, REQUEST_SELECT_DRAWINGS, HqDrawingOptions.publishMaxDynamicDrawingCount)
            } else {
                Toast.makeText(this, R.string.uptomax, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<View>(R.id.btn_add_image).setOnClickListener {
            if (AddDetect(HqDrawingType.StaticDrawing)) {
                TryToChooseImage()
            } else {
                Toast.makeText(this, R.string.uptomax, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<View>(R.id.btn_take_photo).setOnClickListener {
            // Photos go to a "temp" folder at the external storage root, created on first use.
            val tempPath = File(Environment.getExternalStorageDirectory(), "temp")
            if (!tempPath.exists())
                tempPath.mkdirs()

            // The name is the current time formatted yyyyMMddHHmmss plus "_temp.jpg", so two shots
            // in the same second share one name. The file is only named here; the camera app
            // writes it.
            val tempFile = File(tempPath, QhDateUtils.GetCurrentTime("yyyyMMddHHmmss") + "_temp.jpg")
            if (AddDetect(HqDrawingType.StaticDrawing)) {
                TryToTakeCamera(tempFile)
            } else {
                Toast.makeText(this, R.string.uptomax, Toast.LENGTH_SHORT).show()
            }
        }

        // Drawings passed in by the launching intent are attached as dynamic images without going
        // through AddDetect, so they are not capped.
        val fileNames = intent.getStringArrayListExtra("filenames")
        if (fileNames != null) {
            for (fileName in fileNames) {
                val file = File(fileName)

                AddDrawingImage(HqDrawingType.DynamicDrawing, file, QhNoteManager.getInstance(this).GetThumbFile(file.absolutePath).absolutePath)
            }
        }

        FSelectCategory!!.setOnClickListener { _ ->
            ShowPopupCats()
        }

        // The picker hands the chosen category back through this callback.
        FPopupCats = HqSelectCategoryDialog(this, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT) { v ->
            SetSelectCategory(v)
        }

        FPopupCats!!.setBackgroundDrawable(BitmapDrawable())
        FPopupCats!!.isFocusable = true
        FPopupCats!!.isOutsideTouchable = true
        // Hides the gray overlay that ShowPopupCats made visible, however the popup is closed.
        FPopupCats!!.setOnDismissListener {
            findViewById<View>(R.id.gray_layout).visibility = View.GONE
        }
        FTxt_Notify = findViewById<View>(R.id.text_notify) as TextView
        // The notice is formatted with the static maximum first and the dynamic maximum second.
        FTxt_Notify!!.text = getString(R.string.publishNotify, HqDrawingOptions.publishMaxStaticDrawingCount, HqDrawingOptions.publishMaxDynamicDrawingCount)

        FillCats()
        ShowProgress(false)
    }

    /**
     * Uses the cached HqDrawingCenter.allCats when it is non-empty, otherwise loads the user's
     * categories. Both paths preselect the first type-0 category and offer only type-0 ones. If
     * there is none, find yields null, nothing is selected, and publishing stops at the category
     * check.
     */
    private fun FillCats() {
        if (HqDrawingCenter.allCats.size > 0) {
            runOnUiThread {
                SetSelectCategory(HqDrawingCenter.allCats.find { it.type == 0 })
                FPopupCats!!.FillCats(HqDrawingCenter.allCats.filter { it.type == 0 })
            }
        } else {
            HqDrawingCenter.instance!!.LoadUserCategories { v, _ ->
                runOnUiThread {
                    // The default is the first category of type 0, the ones the picker offers.
                    SetSelectCategory(v!!.find { it.type == 0 })
                    FPopupCats!!.FillCats(v!!.filter { it.type == 0 })
                }
            }
        }
    }


    override fun SetContentView() {
        setContentView(R.layout.activity_publishdrawing)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SELECT_DRAWINGS) {
            if (data != null) {
                // Each selected drawing is checked on its own, so once the limit is reached the
                // remaining selections are dropped without a message.
                val selects = data.getSerializableExtra("selecteddrawings") as ArrayList<HqDrawingInfo>
                for (select in selects) {
                    if (AddDetect(HqDrawingType.DynamicDrawing)) {
                        val file = File(HqDrawingsMgr.getInstance().GetFullFile(select.file))
                        AddDrawingImage(HqDrawingType.DynamicDrawing, file, QhNoteManager.getInstance(this).GetThumbFile(file.absolutePath).absolutePath)
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT) {
            if (data != null) {
                var uri = data.data
                // A content URI is turned into a file path through QhUriUtils so a File can be
                // built; other URIs are used as they are.
                if (uri!!.toString().startsWith("content://"))
                    uri = Uri.parse(QhUriUtils.getFilePathFromUri(this, uri))
                var file = File(uri.path)
                if (AddDetect(HqDrawingType.StaticDrawing)) {
                    AddDrawingImage(HqDrawingType.StaticDrawing, file, file.path)
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKEN) {
            // Only the camera branch checks resultCode; the exists check also covers a capture
            // that wrote no file.
            if (resultCode == Activity.RESULT_OK) {
                val file = FTakeCameraFile!!
                if (file.exists() && AddDetect(HqDrawingType.StaticDrawing)) {
                    AddDrawingImage(HqDrawingType.StaticDrawing, file, file.path)
                }
            }
        }
        // The base class gets every result after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The publish item is always shown in the action bar.
        menu.add(0, MENUITEM_PUBLISH, 0, R.string.menu_publish).let {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            FPublishMenu = it
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == MENUITEM_PUBLISH) {
            // Checked in order: login, then network, then at least one attached image, then a
            // chosen category.
            if (HqDrawingCenter.currUser == null)
                HqActivityLauncher.ShowLoginActivity(this)
            else if (QhNetUtils.IsNetworkConnected(this) == false) {
                Toast.makeText(this, R.string.newwork_unavailable, Toast.LENGTH_SHORT).show()
            } else if (GetAddedCount() == 0) {
                Toast.makeText(this, R.string.pleaseselectdrawing, Toast.LENGTH_SHORT).show()
            } else if (FCurrCategory!!.tag == null) {
                Toast.makeText(this, R.string.select_category, Toast.LENGTH_SHORT).show()
            } else {
                // Disabled so the item cannot start a second upload; it is re-enabled only on
                // failure, because success finishes the activity.
                item.setEnabled(false)

                val content = FPublishContent!!.text.toString()
                val tags = FPublishTags!!.text.toString()
                DoPublish(content, tags) { suc ->
                    if (suc) {
                        Toast.makeText(this, R.string.publish_suc, Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        item.setEnabled(true)
                    }
                }

            }

        }
        // Every item, the publish item included, also goes through the base class, whose result is
        // returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Picks any image through ACTION_PICK; the answer arrives under REQUEST_CODE_SELECT.
     */
    private val TryToChooseImage: () -> Unit = {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_PICK
        startActivityForResult(intent, REQUEST_CODE_SELECT)
    }

    /**
     * Without the camera permission this only asks for it and returns, so the user must tap again
     * after granting.
     */
    private val TryToTakeCamera: (File) -> Unit = { file: File ->
        FTakeCameraFile = file
        val pm: PackageManager = packageManager
        var permission = pm.checkPermission(Manifest.permission.CAMERA, packageName);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // EXTRA_OUTPUT is set only when storage is mounted. Otherwise the camera writes no
            // file, and the exists check in onActivityResult skips the result.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                var uri: Uri
                // 通过FileProvider创建一个content类型的Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    uri = FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
                else
                    uri = Uri.fromFile(file)

                // Each activity that can handle the capture intent gets write access to the URI,
                // so whichever camera app runs can save into it.
                var resInfoList: List<ResolveInfo> = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    var packageName: String = resolveInfo.activityInfo.packageName
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }
            startActivityForResult(intent, REQUEST_CODE_TAKEN)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQ_CAMERA_PERMISSION);
        }
    }

    /**
     * Counts only children with a file tag, so the placeholder is never counted; the result is 0
     * before the views are bound.
     */
    private fun GetAddedCount(): Int {
        var iRet: Int = 0
        if (FDrawingImgs != null) {
            for (idx in 0 until FDrawingImgs!!.childCount) {
                val drawingFile = FDrawingImgs!!.getChildAt(idx).getTag(R.id.tag_drawing_file)
                if (drawingFile != null)
                    iRet++
            }
        }
        return iRet
    }

    private fun HideKeyBoard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(FPublishContent!!.getWindowToken(), 0)
    }

    /**
     * Gathers the File tags in child order and uploads them with the category ID, text and tags.
     * Either way the callback clears the busy flag and hides progress. A non-null result is
     * broadcast with "newdrawing" and "catid" before reporting true. A failure shows the returned
     * message when there is one and reports false.
     */
    private fun DoPublish(content: String, tags: String, callback: ((Boolean) -> Unit)?) {
        if (!FIsPublishing) {
            FIsPublishing = true
            HideKeyBoard()

            ShowProgress(true)
            var selectcat = FCurrCategory!!.tag as HqCategory
            var files = ArrayList<File>()
            for (idx in 0 until FDrawingImgs!!.childCount) {
                val drawingFile = FDrawingImgs!!.getChildAt(idx).getTag(R.id.tag_drawing_file)
                if (drawingFile is File)
                    files.add(drawingFile)
            }
            HqDrawingCenter.instance!!.PublishDrawing(files, selectcat.ID, content, tags) { result, msg ->
                FIsPublishing = false
                ShowProgress(false)
                if (result != null) {
                    var intent = Intent(HqConsts.BROADCAST_NEWDRAWING_PUBLISHED)
                    intent.putExtra("newdrawing", result!! as Serializable)
                    intent.putExtra("catid", selectcat.ID)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    if (callback != null)
                        callback(true)
                } else {
                    if (TextUtils.isEmpty(msg) == false)
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                    if (callback != null)
                        callback(false)
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the upload callback as well as from UI
     * code.
     */
    private fun ShowProgress(show: Boolean) {
        runOnUiThread {
            FProgressBar!!.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * The popup is anchored to the root view, and the gray overlay behind it stays visible until
     * the dismiss listener hides it.
     */
    private fun ShowPopupCats() {
        FPopupCats!!.Show(findViewById<View>(R.id.root))
        findViewById<View>(R.id.gray_layout).visibility = View.VISIBLE
    }
}
