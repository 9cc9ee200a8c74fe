/*
 * Support-library version of the base fragment, with the same cached root view, title
 * notifications and abstract hooks, plus a stored toolbar and an attach callback. On the first
 * onCreateView it inflates the layout, stores whatever GetActionBar returns, lets InitControls
 * wire the view, then invokes OnFragmentAttached. Later calls return the cached view and skip all
 * three steps. InitToolBar is a helper a subclass can call to push toolbar content below the
 * status bar.
 */
package com.talrara.hqcommon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

abstract public class HqBaseFragmentV4 extends Fragment {

    private Toolbar ToolBar;
    public final Toolbar getToolBar() { return ToolBar;}
    public final void setToolBar(Toolbar value) {ToolBar = value;}

    /**
     * Callback run once, after the first inflation and InitControls, with this fragment as its
     * argument.
     */
    public Function1<? super HqBaseFragmentV4,Unit> OnFragmentAttached;
    public final Function1<HqBaseFragmentV4,Unit> getOnFragmentAttached() {return (Function1<HqBaseFragmentV4,Unit>) OnFragmentAttached;}
    public final void setOnFragmentAttached(Function1<? super HqBaseFragmentV4,Unit> value) {OnFragmentAttached=value;}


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


    /**
     * Starts as an empty string, so getTitle returns that until setTitle is called.
     */
    private String Title= "";
    /**
     * 页面标题
     * @return
     */
    public final String getTitle() { return Title;}
    /**
     * 页面标题
     */
    public final void setTitle(String value) {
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

    protected View FRootView;
    protected final View getFRootView() {return FRootView;}
    protected final void setFRootView(View value) {FRootView = value;}

    public HqBaseFragmentV4() {

    }

    /**
     * 为状态栏留出顶部空间
     */
    protected final void InitToolBar(Toolbar toolbar){

        // Looks up the platform's status_bar_height dimension by name in the android package and
        // uses its pixel size as top padding.
        int statusbarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight= getResources().getDimensionPixelSize(statusbarId);
            // Left, right and bottom padding are set to zero, replacing any padding the toolbar
            // already had.
            toolbar.setPadding(0,statusBarHeight,0,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (FRootView != null) {
            // Reuse the existing view; detach it from its previous parent first
            ViewGroup parent = (ViewGroup) FRootView.getParent();
            if (parent != null) {
                parent.removeView(FRootView);
            }
        } else {
            FRootView = inflater.inflate(getViewResourceId(), container, false);
            // The toolbar is stored before InitControls so that method can already read it through
            // getToolBar; the default GetActionBar leaves it null.
            ToolBar = GetActionBar();
            InitControls(FRootView);
            if (OnFragmentAttached != null) OnFragmentAttached.invoke(this);
        }
        return FRootView;
    }
}
