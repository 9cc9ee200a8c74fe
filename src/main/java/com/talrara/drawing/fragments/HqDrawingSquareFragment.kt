/*
 * Builds a drawing square screen: a toolbar, a looping ad banner with a static placeholder, and a
 * tab strip over a pager holding one sub-fragment per category, all inside a pull-to-refresh
 * layout. InitControls loads categories from HqDrawingCenter when online (caching them in the
 * local database) or from that cache otherwise. AddCategoryFragments then finds the user's
 * selected category IDs and LoadFragmentsByCategory builds the pager on the view's message queue.
 * FCurrentFragment is shared state: refresh, load-more and forwarded activity results all go to
 * it. The menu item opens category selection, and an OK result rebuilds the pager, reusing
 * existing sub-fragments.
 */
package com.talrara.drawing.fragments

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.content.Intent
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.talrara.drawing.HqSetCategoryActivity
import com.talrara.drawing.R
import com.talrara.drawing.classes.HqAdver
import com.talrara.drawing.classes.HqCategory
import com.talrara.drawing.controls.HqAdverBox
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.hqcommon.HqBaseFragmentV4
import com.astuetz.PagerSlidingTabStrip
import com.jude.rollviewpager.RollPagerView
import com.melnoto.netutils.QhNetUtils
import com.melnoto.netutils.QhWebUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class HqDrawingSquareFragment : HqBaseFragmentV4() {

  init {
    title = "广场"
  }

  var FRefreshLayout: SmartRefreshLayout? = null
  var FViewPager: ViewPager? = null
  var FTabLayout: PagerSlidingTabStrip? = null
  private var DefaultAdVisible = true
  private var FDefaultAd: View? = null
  var FAdPager: RollPagerView? = null
  /**
   * Null until the first pager is built; refresh and load-more do nothing while it is null.
   */
  var FCurrentFragment: HqDrawingSquareSubFragment? = null
  /**
   * Results with any other request code are forwarded to the current sub-fragment.
   */
  private val REQUEST_CODE_SET_CATEGORY = 1000

  override fun getViewResourceId(): Int {
    return R.layout.fragment_drawingsquare
  }

  override fun OnActivated() {
    title = ""
  }

  override fun GetActionBar(): Toolbar {
    return FRootView!!.findViewById(R.id.toolbar) as Toolbar
  }

  override fun OnBackKeyPressed(): Boolean {
    return false
  }

  override fun InitControls(aRootView: View) {

    val toolBar = aRootView.findViewById(R.id.toolbar) as Toolbar
    InitToolBar(toolBar)

    FRefreshLayout = aRootView.findViewById(R.id.refreshlayout) as SmartRefreshLayout
    FViewPager = aRootView.findViewById(R.id.viewpager) as ViewPager
    FTabLayout = aRootView.findViewById(R.id.tablayout) as PagerSlidingTabStrip
    FDefaultAd = aRootView.findViewById(R.id.defaultad)
    // The placeholder shows until the ad load decides between it and the banner.
    FDefaultAd!!.visibility = View.VISIBLE
    FAdPager = aRootView.findViewById(R.id.viewpage_advers) as RollPagerView
    FAdPager!!.setHintView(null)
    FAdverAdapter = HqAdverPagerAdapter(FAdPager!!)
    FAdPager!!.setAdapter(FAdverAdapter)
    FAdverAdapter!!.OnAdverClick = {
      QhWebUtils.OpenLink(context, it)
    }
    if (QhNetUtils.IsNetworkConnected(context)) {
      // A null or empty online result falls back to the cached categories; a non-empty one is
      // shown and replaces the cache.
      HqDrawingCenter.instance!!.LoadUserCategories { data, msg ->
        if (data != null && data.any()) {
          AddCategoryFragments(data)
          (SaveCachedCategories(data))
        }else{
          LoadCachedCategories()
        }
      }
      HqDrawingCenter.instance!!.LoadSquareAdvers { data, msg ->
        if(data!=null) {
          FAdverAdapter!!.SetAds(data)
        }
        // Runs the adapter update and visibility change from the view's message queue rather than
        // directly in the load callback.
        aRootView.post {
          FAdverAdapter!!.notifyDataSetChanged()
          // The placeholder is shown only for a non-null, empty ad list; a null result leaves the
          // banner pager visible.
          setDefaultAdVisible(data!=null && data!!.size==0)
          FAdPager!!.resume()
        }
      }
    } else {
      LoadCachedCategories()
      setDefaultAdVisible(true)
    }

    // A page of fewer than 20 items marks the end: aCnt = 12 gives finishLoadmore(0, true, true),
    // while aCnt = 20 leaves load-more enabled.
    val aFinishLoadData = { aCnt: Int ->
      val bEnableLoad = aCnt >= 20
      FRefreshLayout!!.finishLoadmore(0, true, bEnableLoad == false)
      FRefreshLayout!!.finishRefresh()
    }
    (FRefreshLayout!!.setOnLoadmoreListener(object : OnLoadmoreListener {
      override fun onLoadmore(refreshlayout: RefreshLayout?) {
        FCurrentFragment?.LoadNextPage(false, false) { aCnt ->
          aFinishLoadData(aCnt)
        }
      }
    }))
    FRefreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
      override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Only newer drawings come back, so the count says nothing about older pages.
        FCurrentFragment?.LoadLastest { FRefreshLayout!!.finishRefresh() }
      }
    })
  }

  /**
   * Registers the cached categories with HqDrawingCenter before building the tabs; an empty cache
   * leaves the pager without an adapter.
   */
  private fun LoadCachedCategories() {
    HqDrawingDbManager.instance!!.LoadCategories { data ->
      if (data!=null && data!!.size>0) {
        HqDrawingCenter.instance!!.AddCategories(data!!)
        AddCategoryFragments(data)
      }
    }
  }

  private fun SaveCachedCategories(aCats: List<HqCategory>) {
    HqDrawingDbManager.instance!!.apply {
      // The save runs in the clear callback, so the table is emptied before the new categories are
      // written.
      ClearCategories {
        SaveCategory(aCats)
      }
    }
  }

  /**
   * Rebuilds the tabs from the selection saved in the database. Sub-fragments whose category ID is
   * still selected are reused so their loaded content stays; the rest are created. Example: tabs
   * [A, B, C] with new selection [A, D] become [A (reused), D (new)].
   */
  private fun ReloadCategoryFragments() {
    HqDrawingDbManager.instance!!.LoadMyCategories { data ->
      val aMyCats = GetMyCategoryList(HqDrawingCenter.allCats!!, data)
      val aNewList = ArrayList<HqDrawingSquareSubFragment>()
      aMyCats.forEach {
        var bFound = false
        for (i in 0..FAdapter!!.count-1) {
          val fg = FAdapter!!.getItem(i)
          if(fg.category!!.ID == it.ID) {
            aNewList.add(fg)
            bFound = true
            break
          }
        }
        if(!bFound) {
          val aFg =
            Fragment.instantiate(context, HqDrawingSquareSubFragment::class.java.name) as HqDrawingSquareSubFragment
          aFg.category = it
          aNewList.add(aFg)
        }
      }
      // The adapter's list is the same ArrayList the page listener reads, so clearing and
      // refilling it here keeps page selection in step with the new tabs.
      view?.post {
        // Moves to page 0 first so that the page shown matches FCurrentFragment set below.
        FViewPager!!.setCurrentItem(0)
        FAdapter!!.clear()
        FAdapter!!.addData(aNewList)
        FAdapter!!.notifyDataSetChanged()
        FTabLayout!!.notifyDataSetChanged()
        FCurrentFragment = aNewList.first()
      }
    }
  }

  /**
   * When online and signed in, the server's selection is used and, if non-empty, overwrites the
   * local copy; a null server result is treated as no selection. Otherwise, or when aCats is
   * empty, the locally saved selection is used.
   */
  private fun AddCategoryFragments(aCats: List<HqCategory>) {
    if (QhNetUtils.IsNetworkConnected(context) && HqDrawingCenter.currUser != null) {
      HqDrawingCenter.instance!!.LoadMyCategories() { data, msg ->
        if(aCats!!.size > 0) {
          if (data == null) {
            LoadFragmentsByCategory(aCats, ArrayList<Int>())
          } else {
            LoadFragmentsByCategory(aCats, data!!)
            // An empty selection is stored by GetMyCategoryList; a second reset here would clear it
            if (data.size > 0)
              HqDrawingDbManager.instance!!.ResetMyCategories(data!!)
          }
        } else {
          HqDrawingDbManager.instance!!.LoadMyCategories { aCatIDs ->
            LoadFragmentsByCategory(aCats, aCatIDs)
          }
        }
      }
    } else {
      HqDrawingDbManager.instance!!.LoadMyCategories { aCatIDs ->
        LoadFragmentsByCategory(aCats, aCatIDs)
      }
    }
  }

  /**
   * Loops through the ads; getRealCount is 0 until SetAds is called. Each page is a new HqAdverBox
   * whose click passes that ad's url to OnAdverClick.
   */
  inner class HqAdverPagerAdapter(aPager: RollPagerView) : com.jude.rollviewpager.a.LoopPagerAdapter(aPager) {
    var OnAdverClick: ((url: String) -> Unit)? = null
    private var FAdItems : List<HqAdver>? = null

    public fun SetAds(aItems : List<HqAdver>) {
      FAdItems = aItems
      notifyDataSetChanged()
    }

    override fun getRealCount(): Int {
      if(FAdItems!=null) return FAdItems!!.size else return 0
    }

    override fun getView(container: ViewGroup, position: Int): View? {
      val aItem = FAdItems!![position]
      val aImage = HqAdverBox(context!!, aItem.adverImageUrl)
      aImage.OnImageClicked = {
        OnAdverClick?.invoke(aItem.url)
      }
      return aImage
    }
  }

  var FAdverAdapter : HqAdverPagerAdapter? = null

  /**
   * With a selection, keeps every category that is selected or has type 1, sorted ascending by
   * type. Example: [{ID 5, type 0}, {ID 7, type 1}, {ID 9, type 0}] with selection [9] gives [9,
   * 7]. With no selection, the ten categories with the highest type become the default, saved
   * locally and sent to the server; the server's answer is only logged.
   */
  fun GetMyCategoryList(aCats : List<HqCategory>, aSelectedCatIDs : List<Int>) : List<HqCategory> {
    val aRet =
    if(aSelectedCatIDs.size > 0) {
      val aCategories = ArrayList<HqCategory>()
      aCats!!.forEach {
        if(aSelectedCatIDs!!.contains(it.ID) || it.type == 1) {
          aCategories.add(it)
        }
      }
      aCategories!!.sortBy { it.type }
      aCategories
    } else {
      // No selection yet: take the first ten categories and store them as the user's choice, in
      // place of any left in the local table
      val aCatFirst = aCats.sortedByDescending { it.type }.take(10)
      val aIDs = ArrayList<Int>()
      aCatFirst.forEach { aIDs.add(it.ID) }
      HqDrawingDbManager.instance!!.ResetMyCategories(aIDs)
      HqDrawingCenter.instance!!.SetUserCategory(aIDs.joinToString(","), { ok, msg -> Log.i("SetUserCategory", ok.toString()) })
      aCatFirst
    }
    return aRet
  }

  var FAdapter : HqSquareFragmentAdapter? = null
  /**
   * Creates one new sub-fragment per chosen category, then installs the adapter and tab strip on
   * the view's queue; if the view is gone, nothing is posted.
   */
  fun LoadFragmentsByCategory(aCats : List<HqCategory>, aSelectedCatIDs : List<Int>) {
    val aMyCats = GetMyCategoryList(aCats, aSelectedCatIDs)
    val aList = ArrayList<HqDrawingSquareSubFragment>()
    aMyCats.forEach {
      val aFg = Fragment.instantiate(context, HqDrawingSquareSubFragment::class.java.name) as HqDrawingSquareSubFragment
      aFg.category = it
      aList.add(aFg)
    }
    this.view.apply {
      this?.post {
        FAdapter = HqSquareFragmentAdapter(childFragmentManager, aList)
        FViewPager!!.adapter = FAdapter
        FTabLayout!!.setViewPager(FViewPager)
        FCurrentFragment = aList.first()
        FViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
          override fun onPageScrollStateChanged(p0: Int) {

          }

          override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

          }

          override fun onPageSelected(position: Int) {
            // Load-more is enabled only while the newly selected page still reports more data.
            FCurrentFragment = aList!!.get(position)
            FRefreshLayout!!.setEnableLoadmore(FCurrentFragment!!.hasMoreData)
          }
        })
      }
    }
  }
  /**
   * The banner pager and the placeholder are shown one at a time, never both.
   */
  public fun setDefaultAdVisible(aVisible: Boolean) {
    DefaultAdVisible = aVisible
    FAdPager!!.visibility = if(DefaultAdVisible) View.GONE else View.VISIBLE
    FDefaultAd!!.visibility = if(DefaultAdVisible) View.VISIBLE else View.GONE
  }

  override fun OnPermissionGranted(aPermission: String) {

  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if(requestCode == REQUEST_CODE_SET_CATEGORY) {
      if(resultCode == Activity.RESULT_OK) {
        // The reload runs 500 ms later on the looper of the thread that delivered the result.
        Handler().postDelayed({
          ReloadCategoryFragments()
        }, 500)
      }
    } else {
      FCurrentFragment?.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    if(menu!=null) {
      // Item ID 1 is the one onOptionsItemSelected matches to open category selection.
      var aMontageMgr =menu?.add(Menu.NONE, 1, Menu.NONE, "选择类别")
      aMontageMgr?.setIcon(R.drawable.ic_menu_black_24dp)
      aMontageMgr?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    super.onOptionsItemSelected(item)
    if(item!=null) {
      when(item.itemId) {
        1 -> startActivityForResult(Intent(context, HqSetCategoryActivity::class.java), REQUEST_CODE_SET_CATEGORY)
      }
    }
    // Every item is reported as handled, whatever its ID.
    return true
  }

  inner class HqSquareFragmentAdapter(fm : FragmentManager, private val list : ArrayList<HqDrawingSquareSubFragment>) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): HqDrawingSquareSubFragment {
      return list[position]
    }

    override fun getCount(): Int {
      return list.size
    }

    /**
     * POSITION_NONE makes the pager discard and re-fetch every page on notifyDataSetChanged, so a
     * replaced list is shown in full.
     */
    override fun getItemPosition(`object`: Any): Int {
      return PagerAdapter.POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence {
      return getItem(position).category!!.nameCn
    }

    /**
     * Together with clear, mutates the list passed in at construction rather than a copy.
     */
    fun addData(aData : ArrayList<HqDrawingSquareSubFragment>) {
      list.addAll(aData)
    }

    fun clear() {
      list.clear()
    }
  }

}
