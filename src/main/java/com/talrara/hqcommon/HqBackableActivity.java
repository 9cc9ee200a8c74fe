/*
 * Adds swipe-to-close to an activity through SwipeBackHelper. The base setup runs first, then the
 * helper is attached and its layout is kept in a field for the two toggles. onPostCreate and
 * onDestroy forward to the helper so it follows the activity's lifecycle.
 */
package com.talrara.hqcommon;

import android.os.Bundle;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackLayout;

abstract public class HqBackableActivity extends HqBaseActivity {
	
	
	
	private SwipeBackLayout FSwipePage = null;
    protected final SwipeBackLayout getFSwipePage() { return FSwipePage;}
    protected final void setFSwipePage(SwipeBackLayout value) {FSwipePage = value;}

	
	/**
	 * 启用或禁用手势结束本页
	 * @param enable 是否启用
	 */

	protected final void setSwipeBackEnable(boolean  enable) {
		// Until SetupActivity has stored the layout, this setter and the edge setter do nothing.
		if (this.FSwipePage != null) this.FSwipePage.setEnableGesture(enable);
	}
	/**
	 * 设置手势起始边缘
	 * @param edge 起始边缘值
	 */
	protected final void setSwipeEdgePercent(float edge) {
		if (this.FSwipePage != null) this.FSwipePage.setEdgePercent(edge);
	}


    /**
	 * 初始化侧滑
	 */
    @Override
	protected  void SetupActivity( ) {
		super.SetupActivity();

		SwipeBackHelper.onActivityCreate(this);
		FSwipePage = SwipeBackHelper.getSwipeBackLayout(this);
		// Starts with the gesture on, finishOnBack off and no shadow; the other values set the
		// helper's sensitivity, maximum offset and duration.
		FSwipePage.setEnableGesture(true)
		        .setSensitivity(0.5f)
		        .setMaxOffset(0.7f)
				.setFinishOnBack(false)
		        .setDuration(500)
		        .setShadow(false);

	 }


    @Override
	protected void onDestroy() {
		SwipeBackHelper.onDestroy(this);
		super.onDestroy();

	}
	@Override
	protected	void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		SwipeBackHelper.onPostCreate(this);
	}
	
}
