/*
 * Collects the app's navigation and session helpers as companion functions, so callers use them
 * without an instance. Most helpers build an explicit Intent for one screen, attach extras under
 * fixed keys that the target reads back, and start it. They start it plainly from a Context, or
 * for a result from an Activity, in which case the caller's onActivityResult receives the given
 * request code. Session changes go out as local broadcasts with HqConsts action names, while
 * stored credentials live in HqDrawingOptions and the database. Sharing and upgrading first check
 * the network or ask the user.
 */
package com.talrara.drawing.utils

import android.app.Activity
import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.Toast

import com.talrara.drawing.HqDrawingApp
import com.talrara.drawing.HqDrawingDetailActivity
import com.talrara.drawing.HqLoginByPassActivity
import com.talrara.drawing.HqLoginByPhoneActivity
import com.talrara.drawing.HqMyFavoriteDrawingsActivity
import com.talrara.drawing.HqMyFocusedActivity
import com.talrara.drawing.HqMyWorkingActivity
import com.talrara.drawing.HqPublishActivity
import com.talrara.drawing.HqRegisterUserActivity
import com.talrara.drawing.HqSelectDrawingActivity
import com.talrara.drawing.HqSettingsActivity
import com.talrara.drawing.HqUserDrawingsActivity
import com.talrara.drawing.HqUserInfoEditActivity
import com.talrara.drawing.R
import com.talrara.drawing.ShowImagesCallback
import com.talrara.drawing.ShowLargePlayerCallback
import com.talrara.drawing.classes.HqFileInfo
import com.talrara.drawing.classes.HqConsts
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawinglib.view.QhNotePageListActivity
import com.talrara.drawinglib.view.QhNotePlayActivity
import com.talrara.utils.HqApkDownloader
import com.talrara.utils.HqAppVersionInfo
import com.elbbbird.android.socialsdk.a.ShareScene
import com.melnoto.fileutils.QhFileUtils
import com.melnoto.netutils.QhNetUtils

import java.io.File
import java.io.IOException

class HqActivityLauncher {
    companion object {

        /**
         * Ends the session in the drawing center and announces it. It then wipes the saved user
         * name, password, token and id and removes the stored user row. LocalBroadcastManager
         * delivers on the main thread after the current message, so a receiver triggered by a
         * main-thread call already sees the cleared options.
         */
        fun Logout(context: Context) {
            HqDrawingCenter.Logout()
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(HqConsts.BROADCAST_USER_LOGOUT))
            HqDrawingOptions.getInstance().user = ""
            HqDrawingOptions.getInstance().password = ""
            HqDrawingOptions.getInstance().token = ""
            HqDrawingOptions.getInstance().userId = 0
            HqDrawingDbManager.getInstance()!!.RemoveUser()
        }

        /**
         * Receivers read the outcome from the IsLogin boolean extra, so one action covers both
         * success and failure.
         */
        fun SendLoginResultBroadcast(context: Context, islogin: Boolean) {
            val intent = Intent(HqConsts.BROADCAST_USER_LOGIN)
            intent.putExtra("IsLogin", islogin)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun SendUserChangedBroadcast(context: Context) {
            val intent = Intent(HqConsts.BROADCAST_USER_CHANGED)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Shares only when a network is up and the drawing's first file has a thumbnail, which
         * becomes the share image. The link query is the encrypted pair of drawing id and author
         * id joined by a comma, so drawing 42 by author 7 encrypts the text 42,7. The host comes
         * from the share.host system property or a built-in default. A null fileInfos list shows
         * no toast, while an empty list or blank first thumbnail shows the share-failed toast.
         */
        fun ShareDrawing(context: Context, drawing: HqDrawing) {
            if (QhNetUtils.IsNetworkConnected(context)) {
                var thumbs = drawing.fileInfos
                if (thumbs != null) {
                    if (thumbs.size > 0 && !TextUtils.isEmpty(thumbs.get(0).thumb)) {
                        var encrypted = HqDrawingCenter.getInstance()!!.Encrypt(drawing.ID.toString() + "," + drawing.authorId.toString())
                        com.elbbbird.android.socialsdk.SocialSDK.share(context,
                            ShareScene(
                                1,
                                context.getString(R.string.app_name),
                                context.getString(R.string.app_name),
                                drawing.content,
                                thumbs[0].thumb,
                                System.getProperty("share.host", "https://drawing.example") + "/share/index.html?" + encrypted
                            )
                        )
                    } else
                        Toast.makeText(context, R.string.toast_share_fail, Toast.LENGTH_SHORT).show()
                }
            } else
                Toast.makeText(context, R.string.newwork_unavailable, Toast.LENGTH_SHORT).show()
        }

        /**
         * Builds a fresh ShowImagesCallback for the activity on each call and runs it with the
         * start position, file list and source view.
         */
        fun ShowImages(activity: HqDrawingDetailActivity, pos: Int, files: ArrayList<HqFileInfo>, view: View) = ShowImagesCallback(activity).invoke(pos, files, view)

        /**
         * A new callback is made per call, and only the tapped view is passed on.
         */
        fun ShowLargePlayer(activity: HqDrawingDetailActivity, view: View) = ShowLargePlayerCallback(activity).invoke(view)

        fun ShowAboutActivity(context: Context) {

        }

        /**
         * This Activity overload starts the detail screen for a result under rcode. The Context
         * overload below starts it plainly, so no result comes back.
         */
        fun ShowDrawingDetailInfo(context: Activity, drawingid: Int, rcode: Int) {
            val intent = Intent(context, HqDrawingDetailActivity::class.java)
            intent.putExtra("drawingid", drawingid)
            context.startActivityForResult(intent, rcode)
        }

        fun ShowDrawingDetailInfo(context: Context, drawingid: Int) {
            val intent = Intent(context, HqDrawingDetailActivity::class.java)
            intent.putExtra("drawingid", drawingid)
            context.startActivity(intent)
        }

        /**
         * Opens the page list editor for the named file. With a view, that view and its current
         * transition name form the shared element. With null, the animation runs without a shared
         * element.
         */
        fun ShowDrawingEditActivity(context: Activity, view: View?, file: String, rcode: Int) {
            val intent = Intent(context, QhNotePageListActivity::class.java)
            intent.putExtra("filename", file)
            val activityOptions: ActivityOptions
            activityOptions = if (view != null)
                ActivityOptions.makeSceneTransitionAnimation(context,
                    Pair.create(
                        view,
                        view.getTransitionName()
                    )
                )
            else
                ActivityOptions.makeSceneTransitionAnimation(context)
            context.startActivityForResult(intent, rcode, activityOptions.toBundle())
        }

        /**
         * Forces the view's transition name to img_player before building the shared-element
         * options, overwriting any name it had. The same url goes into both the url and filename
         * extras, so both keys hold one value.
         */
        fun ShowDrawingPlayer(context: Activity, view: View, url: String) {
            val intent = Intent(context, QhNotePlayActivity::class.java)
            view.setTransitionName("img_player")
            intent.putExtra("url", url)
            intent.putExtra("filename", url)
            val activityOptions =
                ActivityOptions.makeSceneTransitionAnimation(
                    context,
                    Pair.create(view, view.getTransitionName())
                )
            context.startActivity(intent, activityOptions.toBundle())
        }

        /**
         * Both login screens default to request code 10011, so a caller that keeps the default
         * handles either result with one code.
         */
        fun ShowLoginActivity(context: Activity, rcode: Int = 10011) {
            val intent = Intent(context, HqLoginByPhoneActivity::class.java)
            context.startActivityForResult(intent, rcode)

        }

        fun ShowLoginByPassActivity(context: Activity, phone: String, rcode: Int = 10011) {
            val intent = Intent(context, HqLoginByPassActivity::class.java)
            intent.putExtra("phone", phone)
            context.startActivityForResult(intent, rcode)
        }

        fun ShowMyFocusedActivity(context: Context) {
            val intent = Intent(context, HqMyFocusedActivity::class.java)
            context.startActivity(intent)
        }

        fun ShowMyWorkingActivity(context: Context) {
            val intent = Intent(context, HqMyWorkingActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Shows a two-button upgrade dialog whose buttons share one listener. Either press
         * dismisses it, and only the positive button downloads. The APK is saved in the app
         * storage path under the file name taken from the version url. Escaped line breaks in the
         * description, the literal backslash-r backslash-n text, become real CR LF pairs, so
         * "fix", that escape, then "speed" shows on two lines.
         */
        @Throws(IOException::class)
        fun ShowNewVersionInfo(context: Context, ver: HqAppVersionInfo) {
            val listener = DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    var path = HqDrawingApp.instance.GetAppStoragePath()
                    val filename = QhFileUtils.getFileName(ver.url)
                    val saveFile = File(path, filename)
                    val downloader = HqApkDownloader(context)
                    downloader.Start(ver.url, saveFile.absolutePath, context.getString(R.string.apkdownloading), R.mipmap.ic_launcher)
                    Toast.makeText(context, R.string.begin_upgrade, Toast.LENGTH_SHORT).show()
                }
            }
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.has_new_version)
            builder.setMessage(context.getString(R.string.version_code) + ver.version + "\r\n" + ver.desc.replace("\\r\\n", "\r\n"))
            builder.setPositiveButton(R.string.upgradenow, listener)
            builder.setNegativeButton(R.string.notupgrade, listener)
            builder.create().show()
        }

        /**
         * A null list adds no filenames extra, so the publish screen opens without that extra.
         */
        fun ShowPublishDrawingsActivity(context: Context, filenames: ArrayList<String>?) {
            val intent = Intent(context, HqPublishActivity::class.java)
            if (filenames != null)
                intent.putStringArrayListExtra("filenames", filenames)
            context.startActivity(intent)
        }

        fun ShowRegisterActivity(context: Activity, rcode: Int) {
            val intent = Intent(context, HqRegisterUserActivity::class.java)
            context.startActivityForResult(intent, rcode)

        }

        /**
         * The selection limit goes in the maxCount extra, and the result returns under rcode.
         */
        fun ShowSelectDrawingActivity(context: Activity, rcode: Int, maxcount: Int) {
            val intent = Intent(context, HqSelectDrawingActivity::class.java)
            intent.putExtra("maxCount", maxcount)
            context.startActivityForResult(intent, rcode)
        }

        fun ShowSettingsActivity(context: Context) {
            val intent = Intent(context, HqSettingsActivity::class.java)
            context.startActivity(intent)
        }

        fun ShowUserFavouratesActivity(context: Context) {
            val intent = Intent(context, HqMyFavoriteDrawingsActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Opens the same user drawings screen with the same user extra as ShowUserSpaceAcitivity,
         * so the two behave alike. The HqUser is passed through putExtra, which needs it to be
         * Serializable or Parcelable.
         */
        fun ShowUserInfoActivity(context: Context, user: HqUser) {
            val intent = Intent(context, HqUserDrawingsActivity::class.java)
            intent.putExtra("user", user)
            context.startActivity(intent)
        }

        fun ShowUserInfoEditActivity(context: Activity, rcode: Int) {
            val intent = Intent(context, HqUserInfoEditActivity::class.java)
            context.startActivityForResult(intent, rcode)
        }

        fun ShowUserSpaceAcitivity(context: Context, user: HqUser) {
            val intent = Intent(context, HqUserDrawingsActivity::class.java)
            intent.putExtra("user", user)
            context.startActivity(intent)
        }
    }
}
