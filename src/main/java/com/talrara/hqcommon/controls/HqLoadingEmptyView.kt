/*
 * Placeholder view for a list area that shows an icon and a message for the loading, error and
 * empty states, and hides itself on success. Assigning loadingStatus is the only trigger. Its
 * setter picks the text and drawable, reading the three content strings at that moment.
 */
package com.talrara.hqcommon.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.talrara.hqcommon.R

/**
 * 子界面列表显示缺省的加载中、加载失败、显示内容为空的View，显示内容可以修改
 */
class HqLoadingEmptyView : LinearLayout {

    //region 内部使用的枚举类

    enum class HqLoadingStatus {
        Loading, Error, Empty, Success
    }

    private var  FText : TextView? = null
    private var  FImage : ImageView? = null

    /**
     * 正在加载时显示的文字
     */
    var LoadingContent : String? = context.getString(R.string.isloading)

    /**
     * 加载失败时显示的文字
     */
    var ErrorContent : String? = context.getString(R.string.loaderror)

    /**
     * 加载成功但无数据时显示内容为空的文字
     */
    @set:JvmName("changeEmptyContent") var emptyContent : String? = context.getString(R.string.listisempty)

    /**
     * 改变加载当前状态，状态会引起图片和文字的变化
     */
    @set:JvmName("changeLoadingStatus") var loadingStatus : HqLoadingStatus = HqLoadingStatus.Loading
        set(value) {
            field = value
            // Only Success hides the view, with GONE so it takes no space. Every other state makes
            // it visible again.
            visibility = if (value == HqLoadingStatus.Success) View.GONE else View.VISIBLE
            when (value) {
                HqLoadingStatus.Loading -> {
                    // Content strings are read only when the status is assigned, so changing
                    // LoadingContent afterwards changes nothing until the status is set again.
                    FText!!.setText(LoadingContent)
                    FImage!!.setImageResource(R.drawable.ic_loading_24dp)
                }
                HqLoadingStatus.Error -> {
                    FText!!.setText(ErrorContent)
                    FImage!!.setImageResource(R.drawable.ic_load_error_24dp)
                }
                HqLoadingStatus.Empty -> {
                    FText!!.setText(emptyContent)
                    FImage!!.setImageResource(R.drawable.ic_no_data_24dp)
                }
                // Success leaves the text and image as they were, so they reappear unchanged if
                // the view becomes visible again without a state change.
                HqLoadingStatus.Success -> {}
            }
        }

    /**
     * These plain setters exist because the property setters were renamed with JvmName. They go
     * through the same custom setter.
     */
    fun setLoadingStatus(value: HqLoadingStatus) { loadingStatus = value }
    fun setEmptyContent(value: String?) { emptyContent = value }

    //region 构造函数

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.basic_loading_empty_view, this, true)
        FText = findViewById<View>(R.id.loadingtext) as TextView
        FImage = findViewById<View>(R.id.loadingimg) as ImageView
    }

    //endregion 构造函数

    //endregion 内部使用的枚举类
}
