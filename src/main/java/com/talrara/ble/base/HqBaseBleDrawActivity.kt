package com.talrara.ble.base

import android.annotation.TargetApi
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.WindowManager

import com.talrara.ble.IHqBleCore
import com.talrara.ble.IHqBleListener
import com.talrara.ble.R
import com.talrara.ble.service.HqBleService

/**
 * Ble服务相关
 */
abstract class HqBaseBleDrawActivity : AppCompatActivity(){
    private var FBleCore: IHqBleCore? = null
    private var FSeviceConnectRetryTimes = 0
    protected var FToolBar: Toolbar? = null
    protected val FHandler: Handler = Handler()
    /**
     * On bind, the listener is registered and the subclass gets the current state before any
     * connect attempt, so it sees "disconnected" first when the core is not yet connected.
     */
    private val FBleServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            FBleCore = IHqBleCore.Stub.asInterface(binder)
            FBleCore!!.addListener(bleListener)
            onBleConnectChanged(FBleCore!!.isConnected)
            if (!FBleCore!!.isConnected) {
                FBleCore!!.connect()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The binder of the lost service is dead, so it is dropped until the service is bound
            // again. The counter reaches 1 on the first loss, so at most 9 rebinds happen per
            // activity instance; nothing resets it.
            FBleCore = null
            if (++FSeviceConnectRetryTimes < 10) {
                StartBleService()
            }
        }
    }

    private fun StartBleService() {
        val i = Intent(this, HqBleService::class.java)
        // Limits the bind intent to this app's own package.
        i.setPackage(this.packageName)
        bindService(i, FBleServiceConnection, Context.BIND_AUTO_CREATE)
    }

    protected abstract val bleListener: IHqBleListener.Stub

    /**
     * 子类实现此方法来完成UI相关初始化
     */
    protected abstract fun SetContentView();

    protected open fun SetupActionbar(id: Int) {
        FToolBar = findViewById(id) as Toolbar
        setSupportActionBar(FToolBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    protected open fun SetupActivity() {
        InitMaterialStatusBar()
    }

    protected open fun InitMaterialStatusBar() {
        InitMaterialStatusBar(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected open fun InitMaterialStatusBar(statusColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusColor
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (FBleCore != null) {
            // Runs only while the service is bound; after a 500 ms delay it reconnects only when
            // the core, if still bound, reports not connected.
            FHandler.postDelayed({
                if (FBleCore?.isConnected == false) {
                    FBleCore!!.connect()
                }
            }, 500)
        }
    }

    protected abstract fun onBleConnectChanged(isConnected: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before SetupActivity and the service bind, so toolbar and status
        // bar setup and the first onBleConnectChanged call find the views already in place.
        SetContentView()
        SetupActivity()
        StartBleService()
    }

    override fun onDestroy() {
        // Tasks still pending on FHandler, such as the reconnect check, are dropped. Removing the
        // listener and disconnecting only happen while the core is bound; unbinding always runs
        // before super.onDestroy.
        FHandler.removeCallbacksAndMessages(null)
        if (FBleCore != null) {
            FBleCore!!.removeListner(bleListener)
            FBleCore!!.disconnect()
        }
        unbindService(FBleServiceConnection)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId){
            // Up finishes with the shared-element transition, and the item is still passed on to
            // super.
            android.R.id.home -> supportFinishAfterTransition()
        }
        return super.onOptionsItemSelected(item)
    }
}
