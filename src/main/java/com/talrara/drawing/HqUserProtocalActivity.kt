package com.talrara.drawing

import android.app.Fragment
import android.content.Context
import android.widget.TextView

import com.talrara.hqcommon.HqBackableActivity

import java.io.IOException
import java.nio.charset.Charset

class HqUserProtocalActivity : HqBackableActivity() {
    private  var FFragment: Fragment? = null
    override fun SetContentView() {
        setContentView(R.layout.activity_user_protocal)
    }

    override fun SetupActivity() {
        super.SetupActivity()
        SetupActionbar(R.id.toolbar)
        val txt = findViewById(R.id.tv_content) as TextView

        // On a read failure the view shows the error text instead of staying blank.
        txt.setText(readAssetsTxt(this))
    }

    fun readAssetsTxt(context: Context): String {
        //Return an AssetManager instance for your application's package
        try {
            // The asset name is fixed, so the text comes from the app package. It does not come
            // from storage.
            val `is` = context.assets.open("user_protocal.txt")
            val size = `is`.available()
            // Read the entire asset into a local byte buffer.
            val buffer = ByteArray(size)
            // One read into a buffer sized by available() is taken as the whole asset, decoded as
            // UTF-8.
            `is`.read(buffer)
            `is`.close()
            // Convert the buffer into a string.
            return String(buffer, Charset.forName("utf-8"))

        } catch (e: IOException) {
            e.printStackTrace()
            return "读取错误，请检查文件名"
        }

    }
}
