/*
 * Lets a new user set a nickname, a gender and a head icon, then closes. Tapping the icon checks
 * the camera permission and opens a pick-or-take dialog that writes into timestamped temp files.
 * onActivityResult sends the camera or gallery image through an 800x800 crop screen, then uploads
 * the cropped file through HqDrawingCenter and reloads the icon. Gender is held in a field set by
 * the two panels. The OK button sends gender and nickname as two separate ModifyUserInfo calls,
 * and the nickname callback closes the screen.
 */
package com.talrara.drawing

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Environment
import android.support.design.widget.TextInputLayout
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.classes.HqGender
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqImageOptions
import com.talrara.drawing.utils.HqSelectImageUtils
import com.talrara.hqcommon.HqBackableActivity
import com.melnoto.fileutils.QhDateUtils
import com.melnoto.fileutils.QhUriUtils

import java.io.File

import org.xutils.x

class HqUserInfoInitActivity : HqBackableActivity() {
    var FTvNickname:EditText? = null
    /**
     * Creates the temp folder and names both files with a second-resolution timestamp. The camera
     * writes to FSaveHeadFile and the crop writes to FCroppedFile. onActivityResult dereferences
     * both with !!, so this must run before any camera or crop result arrives.
     */
    private  fun PopUpdateHeadWindow() {
        val rootRootPath = Environment.getExternalStorageDirectory().absolutePath
        val path = rootRootPath + "/temp"// 临时目录
        // mkdirs returns false if the folder already exists, and that result is ignored.
        File(path).mkdirs()
        FSaveHeadFile = File(path, QhDateUtils.GetCurrentTime("yyyyMMddHHmmss") + HEAD_IMAGE_FILE_NAME)
        FCroppedFile = File(path,QhDateUtils.GetCurrentTime("yyyyMMddHHmmss") + CROP_HEAD_IMAGE_FILE_NAME)
        HqSelectImageUtils.ShowSelectImageDialog(this,R.string.set_icon, REQUEST_HEADICON_SELECT, REQUEST_HEADICON_TAKE,FSaveHeadFile!!)
    }


    private var FHeadIcon: ImageView? = null
    private var FTextInputLayout: TextInputLayout? = null

    private var FPnlMale:LinearLayout? = null
    private var FPnlFemale: LinearLayout? = null

    /**
     * Stored as the HqGender ordinal, which is the value SaveGender sends to ModifyUserInfo.
     */
    var gender:Int = HqGender.男.ordinal
    private var FSaveHeadFile: File? = null
    private var FCroppedFile: File? = null
    /**
     * Only the gallery branch replaces this value. The crop result falls back to it when no
     * cropped file exists.
     */
    private var FUnCroppedFile: File? =  File("")

    private val HEAD_IMAGE_FILE_NAME = "userheadicon.jpg"
    private val CROP_HEAD_IMAGE_FILE_NAME = "userheadicon_crop.jpg"

    /**
     * These request codes tell the gallery, camera and crop results apart in onActivityResult.
     */
    private val REQUEST_HEADICON_SELECT = 211
    private val REQUEST_HEADICON_TAKE = 213

    private val HEADICON_TAKE_CROP = 214
    /**
     * The callback's b is a nullable Boolean. Only an explicit true updates the cached currUser;
     * null or false shows s in a toast.
     */
    private  fun SaveGender() {
        HqDrawingCenter.instance!!.ModifyUserInfo("Gender",gender!!) { b, s ->
            if (b != null && b)
            {
                val user = HqDrawingCenter.currUser
                if(user != null)
                    user.gender = gender!!
            }
            else
            {
                // runOnUiThread makes the toast show on the main thread, whichever thread runs the
                // callback.
                runOnUiThread(Runnable {Toast.makeText(this,s,Toast.LENGTH_SHORT).show()})
            }
        }
    }
    private  fun SaveNickname() {
        HqDrawingCenter.instance!!.ModifyUserInfo("NickName",FTvNickname!!.text.toString()) { b, s ->
            if (b != null && b)
            {
                val user = HqDrawingCenter.currUser
                if(user != null)
                    user.nickName = FTvNickname!!.text.toString()
            }
            else
            {
                runOnUiThread(Runnable {Toast.makeText(this,s,Toast.LENGTH_SHORT).show()})
            }

            // The finish is posted 300 ms later whether the save succeeded or not, so a failure
            // toast is still shown as the screen closes. Closing waits only for the nickname
            // reply, not the gender reply.
            FHandler.postDelayed(Runnable { finish() },300)
        }
    }
    fun InitControls()
    {
        findViewById<View>(R.id.tv_skip).setOnClickListener {
            finish()
        }
        FHeadIcon = findViewById(R.id.iv_head_icon) as ImageView
        FHeadIcon!!.setOnClickListener {
            // Without camera permission, the request's result goes to onRequestPermissionsResult,
            // which opens the dialog if the user grants it.
            if (this.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //先进行权限申请
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA),
                        HqConsts.REQUEST_PERMISSION_CAMERA);
            }

            //已有权限，直接弹出选择头像窗口
            else
            {
                PopUpdateHeadWindow()
            }
        }

        FTextInputLayout = findViewById(R.id.textInputLayout) as TextInputLayout
        FTvNickname = findViewById(R.id.et_nickname) as EditText

        FPnlMale = findViewById(R.id.pnl_male) as LinearLayout
        FPnlFemale = findViewById(R.id.pnl_female) as LinearLayout

        FPnlMale!!.setOnClickListener {
            FPnlMale!!.setBackgroundResource(R.drawable.bg_round_primary)
            FPnlFemale!!.setBackgroundResource(R.drawable.bg_round_gray)
            // Stays 男, the panel shown selected at start, if neither panel is tapped.
            gender = HqGender.男.ordinal
        }
        FPnlFemale!!.setOnClickListener {
            FPnlFemale!!.setBackgroundResource(R.drawable.bg_round_primary)
            FPnlMale!!.setBackgroundResource(R.drawable.bg_round_gray)
            gender = HqGender.女.ordinal
        }

        findViewById<View>(R.id.iv_ok).setOnClickListener {view->
            if (FTvNickname!!.length()==0) {
                // An empty nickname only shows this error on the layout, and nothing is sent.
                FTextInputLayout!!.setError("请输入昵称！")
            } else{
                SaveGender()
                SaveNickname()

                // Disabling the button stops repeat taps from sending the two saves again while
                // the screen waits to close.
                view?.isEnabled = false
            }
        }

    }
    override protected fun SetContentView() {
        setContentView(R.layout.activity_userinfo_init)
    }
    override protected fun SetupActivity() {
        super.SetupActivity()
        InitControls()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_HEADICON_TAKE)
        {
            // The camera stored its photo in FSaveHeadFile. Both files are turned into
            // FileProvider URIs so the crop screen can read the photo and write the result.
            if (resultCode == Activity.RESULT_OK) {
                if (FSaveHeadFile!!.exists()) {
                    val headIconURI = HqSelectImageUtils.GetUriForFileByFileProvider(this,FSaveHeadFile!!)
                    val headIconCropURI = HqSelectImageUtils.GetUriForFileByFileProvider(this,FCroppedFile!!)

                    HqSelectImageUtils.showImageCropView(this, headIconURI, headIconCropURI, 800, 800,HEADICON_TAKE_CROP)



                } else {
                    Toast.makeText(this, R.string.photo_notfound, Toast.LENGTH_LONG).show()
                }
            }
        }
        else if (requestCode == REQUEST_HEADICON_SELECT)
        {
            if (resultCode == Activity.RESULT_OK) {
                // The picked URI is cropped directly. The resolved path is kept only as the
                // fallback upload file.
                val filePath: String = QhUriUtils.getFilePathFromUri(this,data!!.data)
                FUnCroppedFile = File(filePath)
                val headIconCropURI = HqSelectImageUtils.GetUriForFileByFileProvider(this,FCroppedFile!!)
                HqSelectImageUtils.showImageCropView(this, data!!.data, headIconCropURI, 800, 800,HEADICON_TAKE_CROP)
            }
        }
        else if (requestCode == HEADICON_TAKE_CROP)
        {
            if (resultCode == Activity.RESULT_OK) {
                // If the crop left no output file, the upload falls back to FUnCroppedFile.
                if (FCroppedFile == null || !FCroppedFile!!.exists())
                    FCroppedFile = FUnCroppedFile
                val uploadFile: File? = FCroppedFile
                // decodeFile returns null for a missing or undecodable file, so this is used as an
                // image check before uploading.
                val bitmap = BitmapFactory.decodeFile(uploadFile!!.absolutePath)
                if(bitmap != null)
                {
                    //上传头像
                    HqDrawingCenter.instance!!.ChangeUserHeadIcon(uploadFile!!) { b, s ->
                        if(b != null)//修改成功
                        {
                            Log.d("exception", "headicon=" + b)
                            // The random query parameter makes each URL different, so the loader
                            // fetches the new icon instead of a cached copy at the same address.
                            x.image().bind(FHeadIcon, HqDrawingCenter.currUser!!.headIcon + "?_=" + Math.random()
                                    , HqImageOptions.noCacheDrawingImageOptions)
                        }
                    }
                }
                else
                {
                    Toast.makeText(this,R.string.imageerror,Toast.LENGTH_SHORT).show()
                }
            }
        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the permission request is interrupted, so it is checked
        // before index 0 is read.
        if (requestCode == HqConsts.REQUEST_PERMISSION_CAMERA && grantResults.isNotEmpty()) {
            //如果用户同意，弹出选择头像窗口。
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PopUpdateHeadWindow()
            }
            //取消权限
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "您拒绝了拍照权限！", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
