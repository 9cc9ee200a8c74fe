/*
 * Base activity that builds every screen in a fixed order. onCreate first calls SetContentView,
 * which subclasses must implement to set the layout, and then SetupActivity, which by default only
 * colours the status bar. That order matters because SetupActionbar and any view lookup done in
 * SetupActivity need the layout to exist already. Subclasses opt into the toolbar and status bar
 * helpers as they need them. The toolbar's home button closes the activity.
 */
package com.talrara.hqcommon

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

/**
 * 基础Activity抽象类，本类处理Activity生命周期的基本事项，子类继承本类后选择自己需要的功能即可
 */
abstract class HqBaseActivity : AppCompatActivity() {

    /**
     * Holds the toolbar from SetupActionbar and stays null until that method is called.
     */
    protected var FToolBar : Toolbar? = null
    /**
     * The same Handler instance is reachable as a field, through getFHandler() and through
     * fHandler, so Java and Kotlin callers share it.
     */
    @JvmField val FHandler : Handler = Handler()
    fun getFHandler() = FHandler
    val fHandler @JvmName("fHandler") get() = FHandler

    /**
     * 子类必须实现本函数以进行布局设置
     */
    protected abstract fun SetContentView()

    /**
     * 设置Actionbar，显示返回按钮并隐藏标题，更复杂功能需要子类另行实现
     */
    protected open fun SetupActionbar(toolbarid: Int) {
        // toolbarid must name a Toolbar in the current layout. A missing view or a view of another
        // type makes this cast throw.
        FToolBar = findViewById<View>(toolbarid) as Toolbar
        setSupportActionBar(FToolBar)
        // supportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    /**
     * 子类重载本函数，以实现各种布局设置需求
     */
    protected open fun SetupActivity(){
        InitMaterialStatusBar()
    }

    /**
     * 设定Material风格的状态栏，使状态栏与Toolbar颜色一致
     */
    protected open fun InitMaterialStatusBar(){
        // The default colour is the app's colorPrimary, so the status bar matches a toolbar that
        // uses that colour.
        InitMaterialStatusBar(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    @TargetApi(21)
    protected open fun InitMaterialStatusBar(color: Int) {
        // Below API 21 this method does nothing, and @TargetApi only silences lint for the calls
        // inside the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var window = window
            //取消半透明状态栏，由窗口自行绘制状态栏背景
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // statusBarColor only takes effect when the window draws the system bar backgrounds
            // and the translucent flag is cleared, so both flag changes must come first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    //region Helper...

    protected fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 if the platform has no such dimen, and getDimensionPixelSize(0)
        // then throws Resources.NotFoundException.
        var resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    //endregion Helper...

    //region Override...

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetContentView()
        SetupActivity()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            // The up arrow finishes the activity and runs any shared-element return transition.
            // The item is still passed on to super, whose return value is used.
            android.R.id.home -> supportFinishAfterTransition()
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion Override...
}
