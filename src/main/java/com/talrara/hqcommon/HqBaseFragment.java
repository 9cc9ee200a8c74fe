/*
 * Base for framework fragments that inflate one layout, wire their controls once, and report title
 * changes and permission requests to an owner through IQhFragmentEvent. Subclasses supply the
 * layout id, InitControls, and handlers for granted permissions and the back key. The inflated
 * root is kept in a field, so a later onCreateView returns the same view instead of inflating
 * again. InitControls therefore runs only for the first inflation.
 */
package com.talrara.hqcommon;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class HqBaseFragment extends android.app.Fragment {
    /**
     * 事件处理器接口
     *
     */
    public interface IQhFragmentEvent {
        void OnTitleChanged( Fragment fragment, String newTitle);
        void OnRequestPermission(Fragment fragment, String Permission);
    }
    /**
     * 事件处理器
     */
    private IQhFragmentEvent FragmentEventHandler;
    public final IQhFragmentEvent getFragmentEventHandler() { return FragmentEventHandler;}
    public final void setFragmentEventHandler(IQhFragmentEvent value) {FragmentEventHandler = value;}


    private String Title;
    /**
     * 页面标题
     * @return
     */
    public final String getTitle() { return Title;}
    /**
     * 页面标题
     */
    public final void setTitle(String value) {
        // The handler, if set, is told of every call, even when the value is unchanged; with no
        // handler only the field changes.
        Title = value;
        if (FragmentEventHandler != null)
            FragmentEventHandler.OnTitleChanged(this,value);
    }


    public void OnActivated(){};

    /**
     * 申请到权限时调用
     * @param permission
     */
    public abstract void OnPermissionGranted(String permission);

    /**
     * 返回是否需要继接收处理
     * @return
     */
    public abstract boolean OnBackKeyPressed();
    /**
     * 框架加载使用的layout文件ID
     */
    public abstract int  getViewResourceId();


    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 窗体框架
     */
    public Toolbar GetActionBar(){
        return null;
    }

    public abstract void InitControls(View app);

    private View FRootView;
    protected final View getFRootView() {return FRootView;}
    protected final void setFRootView(View value) {FRootView = value;}


    public HqBaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (FRootView != null) {
            // Reuse the existing view; detach it from its previous parent first
            ViewGroup parent = (ViewGroup) FRootView.getParent();
            if (parent != null) {
                // A view can have only one parent, so it must leave the old container before the
                // fragment manager adds it again.
                parent.removeView(FRootView);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            FRootView = inflater.inflate(getViewResourceId(), container, false);
            InitControls(FRootView);
        }
        return FRootView;
    }
}
