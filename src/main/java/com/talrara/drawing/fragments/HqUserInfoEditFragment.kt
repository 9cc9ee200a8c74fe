/*
 * Lets the current user edit their nickname, gender and head icon on a preference screen. Nickname
 * and gender edits share one change listener. It sends each edit through HqDrawingCenter, updates
 * currUser on success and sets the summary in the server callback. The head icon takes several
 * steps. A click checks the camera permission, and then PopUpdateHeadWindow creates timestamped
 * target files and shows a picker dialog. onActivityResult then takes the camera or gallery
 * result, launches an 800x800 crop and uploads the cropped file. The file fields carry state
 * between these steps, and FSaveHeadFile and FCroppedFile are assigned only in
 * PopUpdateHeadWindow.
 */
package com.talrara.drawing.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.widget.Toast

import com.talrara.drawing.R
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.classes.HqGender
import com.talrara.drawing.controls.HqHeadIconPreference
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqSelectImageUtils
import com.melnoto.fileutils.QhDateUtils
import com.melnoto.fileutils.QhUriUtils

import java.io.File

class HqUserInfoEditFragment : PreferenceFragment() {
    private val HEAD_IMAGE_FILE_NAME = "userheadicon.jpg"
    private val CROP_HEAD_IMAGE_FILE_NAME = "userheadicon_crop.jpg"
    /**
     * Request codes that tell results apart in onActivityResult; both the camera and gallery paths
     * start the crop with HEADICON_TAKE_CROP.
     */
    private val REQUEST_HEADICON_SELECT = 211
    private val HEADICON_SELECT_CROP = 212
    private val REQUEST_HEADICON_TAKE= 213
    private val HEADICON_TAKE_CROP = 214

    /**
     * Where the camera writes its photo; a new file is chosen each time the dialog opens.
     */
    private var FSaveHeadFile : File? = null
    private var FCroppedFile : File? = null
    /**
     * Path of the gallery image, used as the upload source when the crop leaves no output file.
     */
    private var FUnCroppedFile : File = File("")

    /**
     * Assigned in onCreate and used again when an upload succeeds.
     */
    private var headiconpref : HqHeadIconPreference? = null

    // Sends nickname and gender changes to the server and updates the summaries
    private val MyPreferenceChangedListener = object : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, o: Any?): Boolean {
            when (preference.key) {
                "pref_nickname" -> if (o == null || (o as String).length == 0) {
                    return true
                } else {
                    // The callback's b is a nullable success flag; only true counts as success.
                    HqDrawingCenter.instance!!.ModifyUserInfo("NickName", (o as String)) { b, s ->
                        if (b != null && b) {
                            val user = HqDrawingCenter.currUser
                            if (user != null) {
                                user.nickName = o as String
                            }
                            HqActivityLauncher.SendUserChangedBroadcast(activity)
                        }

                        // Runs even when the update fails, so the summary shows the submitted
                        // nickname either way.
                        preference.summary = o as CharSequence?
                    }
                }
                "pref_gender" ->
                    HqDrawingCenter.instance!!.ModifyUserInfo("Gender", (o as String).toInt()) { b, s ->
                        if (b != null && b) {
                            val user = HqDrawingCenter.currUser
                            if (user != null) {
                                user.gender = (o as String).toInt()
                            }
                        }

                        preference.summary = HqGender.values()[(o as String).toInt()].name
                    }
            }

            // Returning true lets the preference store the new value at once, before the server
            // answers.
            return true
        }
    }

    private fun PopUpdateHeadWindow(){
        // Temporary folder on external storage, created if it is missing.
        val filepath = Environment.getExternalStorageDirectory().absolutePath + "/temp"
        val fp_dir = File(filepath)
        if (!fp_dir.exists())
            fp_dir.mkdirs()

        // Both names start with the current time formatted as yyyyMMddHHmmss, so each dialog gets
        // new file names.
        FSaveHeadFile = File(filepath, QhDateUtils.GetCurrentTime("yyyyMMddHHmmss")
                + HEAD_IMAGE_FILE_NAME)
        FCroppedFile = File(filepath, QhDateUtils.GetCurrentTime("yyyyMMddHHmmss")
                + CROP_HEAD_IMAGE_FILE_NAME)

        // The two request codes route the gallery and camera results back to onActivityResult.
        HqSelectImageUtils.ShowSelectImageDialog(activity, R.string.set_icon, REQUEST_HEADICON_SELECT,
                REQUEST_HEADICON_TAKE, FSaveHeadFile!!)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This branch shows the image dialog and does not call super.
        if (requestCode == HqConsts.REQUEST_PERMISSION_CAMERA && resultCode == Activity.RESULT_OK) {
            PopUpdateHeadWindow()
        } else {
            if (requestCode == REQUEST_HEADICON_TAKE) {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera may return OK without writing the file, so its presence is
                    // checked first.
                    if (FSaveHeadFile!!.exists()) {
                        // Both files are wrapped as FileProvider content URIs for the crop
                        // activity.
                        val imageuri = HqSelectImageUtils.GetUriForFileByFileProvider(activity, FSaveHeadFile!!)
                        val croppeduri = HqSelectImageUtils.GetUriForFileByFileProvider(activity, FCroppedFile!!)
                        HqSelectImageUtils.showImageCropView(activity, imageuri, croppeduri,
                                800, 800, HEADICON_TAKE_CROP)
                    } else {
                        Toast.makeText(activity, R.string.photo_notfound,
                                Toast.LENGTH_LONG).show()
                    }
                }
            }else if (requestCode == REQUEST_HEADICON_SELECT){
                if (resultCode == Activity.RESULT_OK) {
                    // The path is kept only as a fallback; the crop itself reads the original
                    // gallery URI.
                    val filepath = QhUriUtils.getFilePathFromUri(activity, data!!.data)
                    FUnCroppedFile = File(filepath)
                    val croppeduri = HqSelectImageUtils.GetUriForFileByFileProvider(activity, FCroppedFile!!)
                    HqSelectImageUtils.showImageCropView(activity, data.data, croppeduri,
                            800, 800, HEADICON_TAKE_CROP)
                }
            }else if (requestCode == HEADICON_TAKE_CROP){
                if (resultCode == Activity.RESULT_OK) {
                    // If the crop wrote no file, the uncropped gallery image is uploaded instead.
                    if (FCroppedFile == null || !FCroppedFile!!.exists()) {
                        FCroppedFile = FUnCroppedFile
                    }

                    // Decoding confirms the file is a readable image before upload; a null bitmap
                    // shows the error toast.
                    if (BitmapFactory.decodeFile(FCroppedFile!!.absolutePath) != null) {
                        HqDrawingCenter.instance!!.ChangeUserHeadIcon(FCroppedFile!!) { users, s ->
                            if (users != null) {
                                // Reads the new icon from currUser, so it relies on the center
                                // updating that user before the callback.
                                headiconpref!!.HeadIconUrl = HqDrawingCenter.currUser?.headIcon
                                HqActivityLauncher.SendUserChangedBroadcast(activity)

                                Log.d("exception", "headicon=$users")
                            }
                        }
                    }else{
                        Toast.makeText(activity, R.string.imageerror, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // All other request codes, and the ones above, also reach the superclass.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_userinfo_edit)
        // With readAgain set to true, the XML defaults are applied again each time the screen is
        // created.
        PreferenceManager.setDefaultValues(activity, R.xml.pref_userinfo_edit, true)

        val nicknamepref = findPreference("pref_nickname") as EditTextPreference
        nicknamepref.summary = HqDrawingCenter.currUser?.nickName
        // The current nickname becomes both the default and the text, so the editor opens filled
        // in.
        nicknamepref.setDefaultValue(nicknamepref.summary)
        nicknamepref.setOnPreferenceChangeListener(MyPreferenceChangedListener)
        nicknamepref.setText(nicknamepref.getSummary().toString())

        val genderpref = findPreference("pref_gender") as ListPreference
        // The stored gender is used as an index into the list entries and into HqGender.values(),
        // so it must be valid for both. This line and the next two require currUser to be
        // non-null.
        genderpref.setDefaultValue(HqDrawingCenter.currUser!!.gender)
        genderpref.setValueIndex(HqDrawingCenter.currUser!!.gender)
        genderpref.summary = HqGender.values()[HqDrawingCenter.currUser!!.gender].name
        genderpref.setOnPreferenceChangeListener(MyPreferenceChangedListener)

        val headiconpref = findPreference("pref_headicon")
        this.headiconpref = headiconpref as HqHeadIconPreference

        this.headiconpref!!.HeadIconUrl = HqDrawingCenter.currUser?.headIcon
        // Asks for the camera permission when it is missing, using REQUEST_PERMISSION_CAMERA;
        // otherwise it opens the image dialog directly.
        this.headiconpref!!.OnHeadIconClickListener = {
            val permission : Int = activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
            if (permission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this.activity, arrayOf(Manifest.permission.CAMERA), HqConsts.REQUEST_PERMISSION_CAMERA)
            }else{
                PopUpdateHeadWindow()
            }
        }
    }
}
