/*
 * Builds the intents for picking a gallery image, taking a camera photo and cropping an image. The
 * camera and the first crop builder turn a file into a Uri through the shared helper, which gives
 * a FileProvider content Uri on Android N and later and a file Uri before that, and they grant
 * every app that handles the intent access to that Uri. Results come back through
 * startActivityForResult under the request codes the caller passes in, so the caller's
 * onActivityResult must check for the same codes. The camera writes its photo to takeSaveFile,
 * which the first getPhotoZoomIntent can then pass to the crop app.
 */
package com.talrara.drawing.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.widget.Toast
import com.talrara.drawing.R
import com.android.camera.CropImageIntentBuilder
import java.io.File

object HqSelectImageUtils {

    /**
     * The authority is the package name plus ".fileprovider" (for example com.example gives
     * com.example.fileprovider), so the manifest must declare a provider with that authority whose
     * paths cover the file, or getUriForFile throws IllegalArgumentException.
     */
    fun GetUriForFileByFileProvider(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context,
                    context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    fun ShowSelectImageDialog(context: Context, titleRes: Int, requestLocal: Int, requestTake: Int, takeSaveFile: File) {
        val items = arrayOf<CharSequence>(context.getString(R.string.select_local_photo), context.getString(R.string.take_photo))
        // Item index 0 is the gallery pick and index 1 is the camera, matching the order of items;
        // the negative button only closes the dialog.
        AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setItems(items) { _, i ->
                    when (i) {
                        0//本地选择
                        -> {
                            val intent = Intent()
                            /* 开启Pictures画面Type设定为image */
                            intent.type = "image/*"
                            intent.action = Intent.ACTION_PICK
                            /* 取得相片后返回本画面 */
                            if ((context as Any) is Fragment) {
                                (context as Any as Fragment).startActivityForResult(intent, requestLocal)
                            } else {
                                (context as Activity).startActivityForResult(intent, requestLocal)
                            }
                        }
                        1//拍照
                        -> {
                            val packageManager = context.packageManager
                            // The camera permission is only checked, never requested; when it is
                            // missing the user just gets a toast.
                            if (packageManager.checkPermission(Manifest.permission.CAMERA, context.packageName) == PackageManager.PERMISSION_GRANTED) {
                                val it = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                // If no app can handle image capture, tapping the item does
                                // nothing.
                                if (it.resolveActivity(packageManager) != null) {
                                    val photoURI = GetUriForFileByFileProvider(context, takeSaveFile)
                                    // Each app that can handle the capture intent gets a write
                                    // grant, because the camera app writes into this app's
                                    // provider Uri.
                                    val resInfoList = packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
                                    for (resolveInfo in resInfoList) {
                                        val packageName = resolveInfo.activityInfo.packageName
                                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                    }
                                    // With EXTRA_OUTPUT set, the full-size photo is written to
                                    // takeSaveFile, and the caller reads that file once the result
                                    // arrives.
                                    it.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                                    //把取得的影像放进ContentProvider
                                    (context as Activity).startActivityForResult(it, requestTake)
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.photo_permission_open), Toast.LENGTH_SHORT).show()
                            }
                        }
                        else -> {
                        }
                    }
                }
                .setNegativeButton("取消") { di, i -> di.dismiss() }
                .show()
    }

    /**
     * Opens the image picker under requestCode; the context must be an Activity, otherwise the
     * cast throws ClassCastException.
     */
    fun ShowSelectImageDialog(context: Context, titleRes: Int, requestCode: Int, contentProviderUri: String) {
        val intent = Intent()
        /* 开启Pictures画面Type设定为image */
        intent.type = "image/*"
        intent.action = Intent.ACTION_PICK
        /* 取得相片后返回本画面 */
        (context as Activity).startActivityForResult(intent, requestCode)
    }

    /**
     * 图片拍照调用图库裁剪
     */
    fun getPhotoZoomIntent(context: Context, takeSaveFile: File, aspectX: Int, aspectY: Int, outputX: Int, outputY: Int): Intent {
        val pack_manager = context.packageManager
        val intent_crop = Intent("com.android.camera.action.CROP")
        // When no crop activity resolves, the intent still gets its extras but has no data Uri.
        if (intent_crop.resolveActivity(pack_manager) != null) {
            val uri = GetUriForFileByFileProvider(context, takeSaveFile)
            for (resolveInfo in pack_manager.queryIntentActivities(intent_crop, PackageManager.MATCH_DEFAULT_ONLY)) {
                val packageName = resolveInfo.activityInfo.packageName
                // The crop app reads the photo from this app's provider, so it needs the read grant.
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            intent_crop.setDataAndType(uri, "image/*")
        }
        // With aspectX 1, aspectY 1, outputX 300 and outputY 300, the crop box stays square and
        // the result is scaled to 300 by 300.
        intent_crop.putExtra("crop", "true")
        // aspectX aspectY 是宽高的比例
        intent_crop.putExtra("aspectX", aspectX)
        intent_crop.putExtra("aspectY", aspectY)
        // outputX outputY 是裁剪图片宽高
        intent_crop.putExtra("outputX", outputX)
        intent_crop.putExtra("outputY", outputY)
        intent_crop.putExtra("scaleUpIfNeeded", true)
        //设置足够大才能正常裁剪
        intent_crop.putExtra("scale", true);
        // return-data asks the crop app to return the cropped bitmap in the result extras rather
        // than write it to a file.
        intent_crop.putExtra("return-data", true)
        return intent_crop
    }

    /**
     * Unlike the file variant, this grants no Uri permissions, so the crop app must already be
     * able to read source.
     */
    fun getPhotoZoomIntent(source: Uri, aspectX: Int, aspectY: Int, outputX: Int, outputY: Int): Intent {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(source, "image/*")
        intent.putExtra("crop", "true")
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", aspectX)
        intent.putExtra("aspectY", aspectY)
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputX)
        intent.putExtra("outputY", outputY)
        intent.putExtra("scaleUpIfNeeded", true)
        //设置足够大才能正常裁剪
        intent.putExtra("scale", true)
        intent.putExtra("return-data", true)
        return intent
    }

    fun showImageCropView(context: Activity, uriSource: Uri, uriCropped: Uri, width: Int, height: Int, requestCode: Int) {
        // The builder gets the output size and the destination uriCropped, shows a rectangular
        // crop box over uriSource, and delivers its result under requestCode.
        val builder: CropImageIntentBuilder = CropImageIntentBuilder(width, height, uriCropped)
        builder.setOutlineColor(-1)
        builder.setSourceImage(uriSource)
        builder.setCircleCrop(false)
        context.startActivityForResult(builder.getIntent(context), requestCode)
    }
}
