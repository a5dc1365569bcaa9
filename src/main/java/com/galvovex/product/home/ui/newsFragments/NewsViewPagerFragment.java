/*
 * Shows a news home screen as a ViewPager of column pages under a tab bar, and lets the user
 * reorder and add columns in a popup. The presenter started in onFirstUserVisible calls back into
 * moveColumn, showSelectedColumns and showOtherColumns: moveColumn reloads the selected columns
 * from the cache and finds the city slot, building the pager itself only when there is none, while
 * showSelectedColumns places a city column in that slot and then builds titles, fragments and the
 * pager through updateTabTitles, createFragments and setupViewPager. selectedColumns, fragments
 * and tabTitles stay index-aligned, and popup edits write the column lists back to the cache under
 * keys made from columnAttId and the site ID. EventBus events update the red dots, the theme and
 * the city column.
 */
package com.galvovex.product.home.ui.newsFragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseFragment;
import com.galvovex.product.base.BaseLazyFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.cache.core.CacheHelper;
import com.galvovex.product.api.ColumnTypeEvent;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.home.bean.EventMessage;
import com.galvovex.product.home.ui.adapter.ColumnDragAdapter;
import com.galvovex.product.home.ui.adapter.NewsFragmentPagerAdapter;
import com.galvovex.product.home.ui.adapter.UnselectedColumnAdapter;
import com.galvovex.product.newslist.ColumnPageController;
import com.galvovex.product.newslist.ColumnPagePresenter;
import com.galvovex.product.view2.ColumnMoveView;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.util.ViewUtils;
import com.galvovex.product.util.multiplechoicealbun.AlbumUtils;
import com.galvovex.product.view.CustomGridView;
import com.galvovex.product.view.DragGridView;
import com.galvovex.product.welcome.beans.ColumnsResponse;
import com.galvovex.product.welcome.presenter.BasePresenter;
import com.galvovex.product.widget.niceTabLayoutVp.NiceTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsViewPagerFragment extends BaseFragment implements DragGridView.DragGridViewItemClickListener, ColumnMoveView,ViewPager.OnPageChangeListener,ColumnDragAdapter.ColumnChangeListener {
    @Bind(R.id.tv_home_title)
    TextView tv_home_title;
    @Bind(R.id.img_home_title)
    ImageView img_home_title;

    @Bind(R.id.mainview_column)
    NiceTabLayout viewNewsBar;

    //此处是主页要展示在内容(vp_news与viewNewsBar的切换)
    @Bind(R.id.vp_news)
    ViewPager vpNews;
    @Bind(R.id.home_top_right)
    View homeTopRightBtn;
    @Bind(R.id.home_column_right)
    ImageView columnBarRightBtn;
    @Bind(R.id.iv_news_subcribe)
    View newsSubcribe;

    @Bind(R.id.column_bar_layout)
    LinearLayout column_bar_layout;
    @Bind(R.id.home_toolbar_layout)
    LinearLayout home_toolbar_layout;

    /**
     * Read from the "thisAttID" argument in parseArguments; it is part of each cache key for the
     * selected and unselected column lists and is matched against red-dot event IDs.
     */
    public int columnAttId = 0;     //进入哪个频道

    @Bind(R.id.popwindow_anchor) View popwindow_anchor;
    @Bind(R.id.column_red_dot) View columnRedDot;

    //左侧频道图标
    @Bind(R.id.home_column_left_layout)
    View columnBarLeftLayout;
    @Bind(R.id.home_column_left)
    ImageView columnBarLeftBtn;
    @Bind(R.id.home_column_left_reddoc)
    View homeColumnLeftReddoc;
    @Bind(R.id.home_top_left)
    ImageView homeTopLeftBtn;
    @Bind(R.id.home_top_left_reddoc)
    View homeTopLeftReddoc;
    @Bind(R.id.home_top_left_layout)
    View homeTopLeftLayout;

    private String TAG = "NewsViewPagerFragment";

    /**
     * A non-null popupWindow means the column popup is open; showColumnPopup returns early in that
     * case, and the dismiss listener and onTabSelected set it back to null.
     */
    public PopupWindow popupWindow;
    /**
     * popupView is inflated once in initViewsAndEvents and reused as the content of every popup,
     * together with its two grids.
     */
    public View popupView;

    /**
     * Last page reported by onPageSelected; showColumnPopup copies it into ColumnDragAdapter's
     * static currentPosition.
     */
    private int currentPosition = 0;
    public DragGridView aboveGridView;

    public CustomGridView underGridView;
    public ColumnDragAdapter aboveAdapter;
    public UnselectedColumnAdapter underAdapter;

    private NewsFragmentPagerAdapter pagerAdapter;
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Column> selectedColumns = new ArrayList<>();
    private ArrayList<Column> unselectedColumns = new ArrayList<>();
    private ArrayList<Column> allColumns = new ArrayList<>();
    /**
     * Built from selectedColumns by createFragments, so index i of fragments, tabTitles and
     * selectedColumns names the same column; onPageSelected relies on this.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment;
    /**
     * Set by popup edits and consumed once when the popup is dismissed, where it triggers a
     * rebuild of tabs and pages.
     */
    public boolean columnsChanged = false;

    /**
     * Comes from moveColumn and is handed to the drag grid and to each new ColumnDragAdapter.
     */
    private int fixedCount;

    /**
     * -1 means selectedColumns holds no style "205" column, so chooseCityColumn replaces nothing
     * and moveColumn builds the pager itself.
     */
    private int locationIndex = -1; // 必须初始化-1

    /**
     * Both are read from the "readerMsg" preferences in onFirstUserVisible and stay -1 when
     * nothing was saved; a saved city position selects the city by that column's name, and a saved
     * right position makes chooseCityColumn load the cached right column.
     */
    private int savedCityPos = -1;
    private int savedRightCityPos = -1;

    /**
     * leftColumn and rightColumn come from moveColumn's gpsColumn and movedColumn and drive the
     * toolbar icons; rightColumn is also what the home_top_left_layout click opens.
     * cachedRightColumn is loaded in chooseCityColumn.
     */
    private Column rightColumn, leftColumn, cachedRightColumn;

    private List<TabItem> tabItems = new ArrayList<>();
    private BasePresenter columnPresenter = null;
    private ColumnPageController pageController = null;

    /**
     * Set only in onFirstUserVisible.
     */
    SharedPreferences prefs;            //SharedPreferences 用于存储简单的数据

    private class TabItem {

        TabItem(CharSequence pTitle, @ColorInt int pIndicatorColor, @ColorInt int pDividerColor) {

        }
    }

    /**
     * Appends one TabItem per tab to tabItems, cycling through five column colours by index.
     * Indexes below 5 use themselves; later ones subtract repeatLength*5, where repeatLength is
     * tabSize/5: for tabSize 7, repeatLength is 1, so tabs 5 and 6 map to 0 and 1. A computed
     * index outside 0..4 hits default and keeps the previous tab's colour.
     */
    private void initTabColors(int tabSize) {
        int defaultColor = R.color.white;
        int repeatLength = tabSize/5; // 5种颜色
        int pageIndex;

        int resColor = defaultColor;
        for (int i = 0; i < tabSize; i++){

            if (i < 5){
                pageIndex = i;
            }else {
                pageIndex = i - repeatLength*5;
            }

            switch (pageIndex){
                case 0:
                resColor = R.color.columncolor0;
                break;

                case 1:
                    resColor = R.color.columncolor1;
                    break;

                case 2:
                    resColor = R.color.columncolor2;
                    break;

                case 3:
                    resColor = R.color.columncolor3;
                    break;

                case 4:
                    resColor = R.color.columncolor4;
                    break;
               default:
                    break;
            }

            tabItems.add(new TabItem(tabTitles.get(i), getResources().getColor(resColor), // indicator color
                    getResources().getColor(resColor)));// divider color
        }
    }
    /**根据数组选择获取指定频道*/
    private ArrayList<Column> getPermittedColumns(boolean isSelectedColumns) {
        // A new list is returned on each call, so callers that assign the result replace their
        // previous list rather than share it.
        ArrayList<Column> showColumns = new ArrayList<Column>();
        String jsonStr = CacheHelper.getInstance().cache.getAsString("cache_Permission_Column_Id__siteID_" + ReaderApplication.siteId);
        ArrayList<Map<String, String>> permittedColumnList = JsonUtil.parseMapList(jsonStr);
        ColumnsResponse selectColumns = (ColumnsResponse) CacheHelper.getInstance().cache.getAsObject("cache_selected_columns_"+columnAttId+"_siteID_" + ReaderApplication.siteId);// 获取用户定制的栏目，cache_selected_columns_栏目id
        ColumnsResponse otherColumns = (ColumnsResponse) CacheHelper.getInstance().cache.getAsObject("cache_unselected_columns_"+columnAttId+"_siteID_" + ReaderApplication.siteId);
        ArrayList<Column>choseColumns = isSelectedColumns?selectColumns.columns:otherColumns.columns;
        if (choseColumns != null && choseColumns.size() > 0) {
            // Keeps each cached column, in cached order, whose columnId written as a string equals
            // the "id" of a permitted entry; a column matching several entries is added once per
            // match, and a null or empty list on either side gives an empty result.
            for (Column column : choseColumns) {
                if (permittedColumnList != null && permittedColumnList.size() > 0) {
                    for (Map<String, String> map : permittedColumnList) {
                        // 匹配数组id与自定义栏目id
                        if (map.get("id").equals(column.columnId + "")) {
                            LogUtil.logDebug("dev++", map.get("id"));
                            showColumns.add(column);
                        }
                    }
                }
            }
        }
        return showColumns;
    }

    /*
    * 根据GPS定位，获取到城市栏目
    */
    private void chooseCityColumn(ArrayList<Column> allColumns) {
        // Picks the column for the city slot at locationIndex. The name starts as the located
        // city, or a fixed default city name when that is blank.
        String cityName = application.location.getCity();
        if (StringUtils.isBlank(cityName)) {
            cityName = "北京";
        }

        // The size check makes a saved position beyond the current list fall back to the located
        // city.
        if (savedCityPos != -1 && savedCityPos < allColumns.size()) {
            cityName = this.allColumns.get(savedCityPos).getColumnName();
        }
        // The cached right column is only looked up when a right-side position was saved.
        if(savedRightCityPos != -1){
            cachedRightColumn = (Column) cache.getAsObject("right_column_siteID_"+ ReaderApplication.siteId);
        }
        LogUtil.logInfo(BaseLazyFragment.TAG_LOG, "cityName:" + cityName);

        // A cached right column takes precedence over name matching; in both branches nothing is
        // replaced while locationIndex is -1.
        if (savedRightCityPos != -1 && cachedRightColumn != null && locationIndex != -1) {
            selectedColumns.set(locationIndex, cachedRightColumn);
        } else {
            for (int i = 0; i < allColumns.size(); i++) {
                Column column = allColumns.get(i);
                if (column != null && !StringUtils.isBlank(cityName)) {
                    // Matching is by containment, not equality: a city string "North Bay" matches
                    // a column named "North", and the first match in allColumns order wins.
                    if (cityName.contains(column.getColumnName()) && locationIndex != -1) {
                        selectedColumns.set(locationIndex, column);
                        break;
                    }
                }
            }

        }

    }

    /**
     * One fragment per column from ColumnUtils.createColumnFragment, in list order, so pager index
     * i shows showColumns[i].
     */
    private ArrayList<Fragment> createFragments(ArrayList<Column> showColumns) {
        ArrayList<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < showColumns.size(); i++) {
            Column column = showColumns.get(i);
            LogUtil.logInfo(BaseLazyFragment.TAG_LOG, BaseLazyFragment.TAG_LOG + "-getNewsViewPagerFragments-" + column.getColumnStyle());
            fragments.add(ColumnUtils.createColumnFragment(column, null));
        }

        return fragments;
    }

    /**
     * tabTitles is cleared and refilled in place; it is the same list object handed to the pager
     * adapter in setupViewPager.
     */
    private void updateTabTitles(ArrayList<Column> showColumns) {
        tabTitles.clear();
        for (Column column : showColumns){
            tabTitles.add(column.getColumnName());
        }

        // An empty column list leaves the tab colours and ReaderApplication.firstColumnName
        // untouched; otherwise the first title becomes firstColumnName.
        if (tabTitles != null && tabTitles.size() > 0) {
            initTabColors(tabTitles.size());
            ReaderApplication.firstColumnName = tabTitles.get(0);
        }
    }

    /**
     * The adapter is created and attached only on the first call; later calls pass the new pages
     * and titles through setData, so the ViewPager keeps one adapter.
     */
    private void setupViewPager(ArrayList<Fragment> fragments) {
        if (pagerAdapter == null) {
            pagerAdapter = new NewsFragmentPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
            vpNews.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setData(fragments, tabTitles);
        }
        LogUtil.logInfo(BaseLazyFragment.TAG_LOG, BaseLazyFragment.TAG_LOG + "--titles--" + tabTitles.toString());
        // Every tab gets the same text colour and indicator colour, whatever its position.
        if (viewNewsBar != null) {
            viewNewsBar.setViewPager(vpNews);
            viewNewsBar.setShowIndicator(true);
            viewNewsBar.setTabColorize(new NiceTabLayout.TabColorize() {
                @Override
                public int getTextColor(int position) {
                    return getResources().getColor(R.color.left_text_color);
                }

                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.indectercolor);
                }
            });
        }
        // notifyDataSetChanged runs in both branches; pageController must already exist here,
        // which onFirstUserVisible ensures by creating it before starting the presenter.
        pagerAdapter.notifyDataSetChanged();
        pageController.onColumnsShown();
    }

    /**
     * 设置列表选择是否有变化，有变化则退出后重新加载
     */
    @Override
    public void setColumnsChanged(boolean isColumnsChanged) {
        columnsChanged = isColumnsChanged;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_view_pager;
    }

    @Override
    protected void initViewsAndEvents() {
        LogUtil.logInfo(BaseLazyFragment.TAG_LOG, BaseLazyFragment.TAG_LOG + "-initViewsAndEvents-");  //打印

        // The fragment itself listens to page changes, which is how onPageSelected keeps
        // currentFragment and currentPosition up to date.
        vpNews.addOnPageChangeListener(this);

        //获取定制栏目布局
        popupView = LayoutInflater.from(context).inflate(R.layout.xhcustomcolumn, column_bar_layout, false);
        // popupView is inflated with column_bar_layout as parent only for layout parameters and is
        // not attached; it becomes the popup's content in showColumnPopup.
        popupView.setBackgroundResource(R.color.transparent);
        aboveGridView = (DragGridView) popupView.findViewById(R.id.custom_gridview_above);
        underGridView = (CustomGridView) popupView.findViewById(R.id.custom_gridview_under);
        // Item clicks on the selected-column grid come back to this fragment as its DragGridView
        // listener.
        aboveGridView.setDragGridViewItemClickListener(this);
    }

    @Override
    public void showSelectedColumns(ArrayList<Column> columns) {

        // allColumns is replaced by the presenter's list, which serves as the pool the city column
        // is chosen from; the city goes into selectedColumns before titles, fragments and pager
        // are rebuilt from it, in that order.
        allColumns = columns;
        chooseCityColumn(allColumns);
        LogUtil.logInfo(TAG, "chosenColumn:" + selectedColumns);

        updateTabTitles(selectedColumns);

        fragments = createFragments(selectedColumns);
        setupViewPager(fragments);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newColumnRedDotNotifaction(EventMessage.RedDot redDot) {
        // Only events for this fragment's columnAttId show the dot; tapping the subscribe area
        // hides it again.
        if (columnAttId == redDot.id) {
            columnRedDot.setVisibility(View.VISIBLE);
        }
    }

    // 顶部栏按钮点击事件
    @OnClick({R.id.rl_news_subcribe, R.id.home_column_left,R.id.home_top_left_layout,R.id.home_top_right,R.id.home_column_right})
    public void onClick(View v) {
        // Handles the five IDs wired by the view binder.
        switch (v.getId()) {

            case R.id.rl_news_subcribe:
                try {
                    // The popup opens only while the host activity is not finishing; any exception
                    // while opening it is printed rather than thrown.
                    if (context != null && !((Activity) context).isFinishing()) {
                        showColumnPopup();
                        columnRedDot.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.home_top_left_layout:

                // The top-left area opens rightColumn; a column with style index 218 posts
                // FlagBean(true) instead of being opened.
                if(rightColumn!=null){
                    if(rightColumn.getColumnStyleIndex()== 218){
                        EventBus.getDefault().post(new UserSession.FlagBean(true));
                    }else{
                        ColumnUtils.openColumn(context,rightColumn,application);
                    }
                }

                break;
            // home_top_right has no break and falls through, so both right-hand buttons open a new
            // Column whose style is set to 313.
            case R.id.home_top_right:

            case R.id.home_column_right:
                Column newPop = new Column();
                newPop.setColumnStyle(313);
                ColumnUtils.openColumn(context,newPop,application);
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onFirstUserVisible; clearing the animation stops the
        // subscribe icon's rotation.
        EventBus.getDefault().unregister(this);
        if (newsSubcribe != null)
            newsSubcribe.clearAnimation();
    }
    @Override
    public void onPageSelected(int position) {
        // Playback on the video page being left is stopped before currentFragment moves to the new
        // page.
        if(currentFragment != null&& currentFragment instanceof NewsVideoColumnListFragment){
            NewsVideoColumnListFragment videoListFragment = (NewsVideoColumnListFragment) currentFragment;
            videoListFragment.stopPlayback();
        }
        // position indexes fragments and selectedColumns alike, which holds because every rebuild
        // creates fragments from the current selectedColumns.
        currentFragment = fragments.get(position);
        currentPosition = position;
        // The selected column's full node name is recorded as a column click, and its column ID is
        // stored through CacheUtils.
        EventSubmitUtil.getInstance(application).recordColumnClick(selectedColumns.get(position).getFullNodeName());

        CacheUtils.getInstance(application).saveColumnId(selectedColumns.get(position).getColumnId());

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The columns are rebuilt from the cache with the last known fixedCount and left and right
        // columns, the unselected list is reloaded, and the flag is cleared so the refresh runs
        // once per request.
        if (ReaderApplication.needRefreshColumns) {// 需要重新设置栏目
            moveColumn(selectedColumns, fixedCount, leftColumn,rightColumn);
            if (locationIndex != -1) {
                // As after the presenter's moveColumn: the city slot is filled and the tabs built.
                showSelectedColumns(allColumns);
            }
            showOtherColumns(unselectedColumns);
            ReaderApplication.needRefreshColumns = false;
        }
        // Icons are reloaded on every resume; only the left icon has an error fallback.
        if (leftColumn!=null&&!StringUtils.isBlank(leftColumn.phoneIcon)) {
            DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(leftColumn.phoneIcon);
            requestBuilder.centerCrop();
            requestBuilder.error(ColumnUtils.getColumnIcon(context, leftColumn, false));
            requestBuilder.priority(Priority.IMMEDIATE);
            requestBuilder.into(columnBarLeftBtn);
        }
        if (rightColumn!=null&&!StringUtils.isBlank(rightColumn.phoneIcon)) {
            DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(rightColumn.phoneIcon);
            requestBuilder.centerCrop();
            requestBuilder.priority(Priority.IMMEDIATE);
            requestBuilder.into(columnBarRightBtn);
        }


    }

    @Override
    protected void parseArguments(Bundle bundle) {
        // getInt gives 0 when "thisAttID" is absent, the same as columnAttId's initial value.
        columnAttId = getArguments().getInt("thisAttID");
        String tempColumnName = getArguments().getString("theParentColumnName");
    }

    /*
    * 展现订阅栏目
    */
    @Override
    public void showOtherColumns(ArrayList<Column> response) {
        // unselectedColumns is rebuilt from the cached unselected columns through
        // getPermittedColumns(false).
        unselectedColumns = getPermittedColumns(false);
    }
    @Override   // BaseLazyFragment
    protected void onUserVisible() {
    }
    @Override
    protected void onUserInvisible() {
    }

    @Subscribe
    public void refreshRedDoc(UserSession.ResetTag resetBean) {
        // The left red dot is shown when AlbumUtils.isColumnTouched returns true for leftColumn
        // and hidden otherwise; with no threadMode given, EventBus delivers this on the posting
        // thread.
        boolean isReaded = AlbumUtils.isColumnTouched(leftColumn, (ReaderApplication) context.getApplicationContext());
        if (isReaded) {
            homeColumnLeftReddoc.setVisibility(View.VISIBLE);
        }else{
            homeColumnLeftReddoc.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFirstUserVisible() {
        prefs = context.getSharedPreferences("readerMsg",Context.MODE_PRIVATE);

        // Each is -1 when no position was saved.
        savedCityPos = prefs.getInt("citySelectedPos",-1);
        savedRightCityPos = prefs.getInt("rightCitySelectedPos",-1);

        LogUtil.logInfo(BaseLazyFragment.TAG_LOG, BaseLazyFragment.TAG_LOG + "-onFirstUserVisible-");

        // Registering here delivers any pending sticky UserSession.ColumnBean to
        // selectedColumnComplete straight away.
        EventBus.getDefault().register(this);
        // A blank configured home title shows the image title instead of the text.
        if (StringUtils.isBlank(application.appConfig.homeTitle)) {
            tv_home_title.setVisibility(View.GONE);
            img_home_title.setVisibility(View.VISIBLE);
        } else {
            tv_home_title.setText(application.appConfig.homeTitle);
            tv_home_title.setVisibility(View.VISIBLE);
            img_home_title.setVisibility(View.GONE);
        }

        // homeStyle 0 hides the column bar's side buttons; any other style hides the toolbar
        // layout instead, and moveColumn applies the same rule when it shows the icons.
        if (application.appConfig.homeStyle == 0) {
            columnBarRightBtn.setVisibility(View.GONE);
            columnBarLeftBtn.setVisibility(View.GONE);
            columnBarLeftLayout.setVisibility(View.GONE);
        } else {
            home_toolbar_layout.setVisibility(View.GONE);
        }

        // pageController must be created before the presenter starts, because the presenter's
        // callbacks end in setupViewPager, which calls pageController.onColumnsShown.
        pageController = new ColumnPageController(context, application);
        columnPresenter = new ColumnPagePresenter(context, this, columnAttId, application);    //把presenter实体类new出来
        columnPresenter.start();

    }

    @Override
    public void showError(String msg) {
        ToastUtils.show(context, msg);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /*******
     *
     * 初始化首页栏目
     */
    @Override
    public void moveColumn(ArrayList<Column> columnSets, int fixedCount, Column gpsColumn,Column movedColumn) {
        // A non-null columnSets records fixedCount and the left and right columns and posts
        // FlagBean(false); the rest of the method runs even when it is null.
        if (columnSets!=null){
            this.fixedCount = fixedCount;
            aboveGridView.setFixedCount(fixedCount);
            rightColumn = movedColumn;
            leftColumn = gpsColumn;
            EventBus.getDefault().post(new UserSession.FlagBean(false));
        }

        // selectedColumns is replaced by a fresh list read from the cache, so popup edits survive
        // only because they are written there.
        selectedColumns =  getPermittedColumns(true);

        // The column bar is hidden when unselectedColumns is null, or when it is empty and exactly
        // one column is selected.
        if (unselectedColumns != null) {
            if (unselectedColumns.size() == 0&&selectedColumns!=null&&selectedColumns.size()==1) {//下方无可用栏目
                column_bar_layout.setVisibility(View.GONE);
            }
        }else{
            column_bar_layout.setVisibility(View.GONE);
        }

        // Records where the first style "205" column sits in selectedColumns, the list the city
        // replaces into. locationIndex is only ever assigned here, so once found it keeps that value.
        for (int i = 0; i < selectedColumns.size(); i++) {
            Column item = selectedColumns.get(i);
            if (item != null && (item.getColumnStyle().equalsIgnoreCase("205"))) {   //当风格=205时
                locationIndex = i;          //根据locationIndex决定城市栏目显示的位置
                break;
            }
        }

        LogUtil.logInfo(TAG, "locationIndex:" + locationIndex);//打印
        // With no city slot the pager is built here; with one, showSelectedColumns builds it after
        // placing the city column.
        if(locationIndex==-1){//表示城市无显示
            //此时表示更新tab标签，以及fragment和tab
            updateTabTitles(selectedColumns);
            fragments = createFragments(selectedColumns);
            setupViewPager(fragments);
        }

        // currentColumns refers to the same list object, so in-place changes to selectedColumns,
        // such as drag swaps or added columns, show there too, while a later reassignment of
        // selectedColumns does not.
        ReaderApplication.currentColumns = selectedColumns;

        // The left icon loads phoneIcon through Glide with the column's own icon as error image,
        // or sets that icon directly when phoneIcon is blank; the left views become visible only
        // when homeStyle is not 0, and are hidden with their red dot when there is no left column.
        if (leftColumn!=null) {
            if (!StringUtils.isBlank(leftColumn.phoneIcon)) {
                DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(leftColumn.phoneIcon);
                requestBuilder.centerCrop();
                requestBuilder.error(ColumnUtils.getColumnIcon(context, leftColumn, false));
                requestBuilder.priority(Priority.IMMEDIATE);
                requestBuilder.into(columnBarLeftBtn);
            }else{
                columnBarLeftBtn.setImageDrawable(ColumnUtils.getColumnIcon(context,leftColumn,false));
            }
            if (application.appConfig.homeStyle != 0) {
                columnBarLeftBtn.setVisibility(View.VISIBLE);
                columnBarLeftLayout.setVisibility(View.VISIBLE);
            }
        } else {
            homeColumnLeftReddoc.setVisibility(View.GONE);
            columnBarLeftBtn.setVisibility(View.GONE);
            columnBarLeftLayout.setVisibility(View.GONE);
        }

        // The right icon is chosen the same way but without an error image, and it is visible only
        // when a right column exists and homeStyle is not 0.
        if (rightColumn!=null) {
            if (!StringUtils.isBlank(rightColumn.phoneIcon)) {
                DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(rightColumn.phoneIcon);
                requestBuilder.centerCrop();
                requestBuilder.priority(Priority.IMMEDIATE);
                requestBuilder.into(columnBarRightBtn);
            }else{
                columnBarRightBtn.setImageDrawable(ColumnUtils.getColumnIcon(context,rightColumn,false));
            }
            if (application.appConfig.homeStyle == 0) {
                columnBarRightBtn.setVisibility(View.GONE);
            } else {
                columnBarRightBtn.setVisibility(View.VISIBLE);
            }
        } else {
            columnBarRightBtn.setVisibility(View.GONE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshType(ColumnTypeEvent event) {
        // Type 2 re-applies the app's current theme mode to the column bar and to the popup
        // content.
        if (event.type == 2) {

            if (column_bar_layout != null) {
                ViewUtils.applyStyle(context, column_bar_layout, application.getThemeMode());
            }
            if (popupView != null) {
                ViewUtils.applyStyle(context, popupView, application.getThemeMode());
            }

        }
    }

    // EventBus接收选择过的栏目并刷新
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void selectedColumnComplete(final UserSession.ColumnBean column) {
        LogUtil.logInfo(TAG,"selectedColumnComplete");
        // Being sticky, a ColumnBean posted before registration still arrives when the fragment
        // registers. The first style "205" column in selectedColumns is replaced by the event's
        // column; with no such column or no event column the list is unchanged, but tabs and pages
        // are rebuilt either way.
        int changedColumnstyleIndex= -1;
        Column cityColumn=  column.column;
        if(selectedColumns!=null&&selectedColumns.size()>0){
            if(cityColumn!=null){
                for (int i = 0; i < selectedColumns.size(); i++) {
                    Column item = selectedColumns.get(i);
                    if (item != null && item.getColumnStyle().equalsIgnoreCase("205")){
                        changedColumnstyleIndex = i;
                        break;
                    }
                }
                if (changedColumnstyleIndex != -1) {
                    selectedColumns.set(changedColumnstyleIndex,cityColumn);
                }
            }
        }
        fragments.clear();
        updateTabTitles(selectedColumns);
        fragments=createFragments(selectedColumns);
        setupViewPager(fragments);
        // Removing the sticky event stops it being delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(column);
    }


    @Override
    public void onTabSelected(int position) {
        // Moves the pager to position and closes the popup if open; the dismiss also runs the
        // popup's dismiss listener.
        setCurrentPage(position);
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
                popupWindow = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void  setCurrentPage(int position){
        if(vpNews!=null){
            vpNews.setCurrentItem(position);
        }
    }
    public void showColumnPopup() {   //点击订阅按钮弹出栏目管理
        //logo动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.homecolumnset_clockwiserotate);
        // setFillAfter keeps the icon in its rotated end state; the dismiss listener plays the
        // opposite rotation.
        animation.setFillAfter(true);
        newsSubcribe.startAnimation(animation);
        // The animation still runs when the popup is already open, but no second popup is created.
        if (popupWindow != null) {
            return;
        }
        // A focusable full-screen popup shown below popwindow_anchor, which also accepts touches
        // outside its content.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(popwindow_anchor);
        View closeBar = popupView.findViewById(R.id.closeBar);
        closeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // With homeStyle 0 the close bar is given a fixed height of 100dp, converted to pixels for
        // the device.
        if (application.appConfig.homeStyle == 0) {
            int closeBarHeight = DeviceUtils.dip2px(context, 100.0F);
            ViewGroup.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, closeBarHeight);
            closeBar.setLayoutParams(linLayoutParam);
        }
        //        初始化栏目管理事件
        closeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs the dismiss listener below, which rebuilds the pager if columns
                // changed and also sets popupWindow to null.
                if (popupWindow != null) {
                    try {
                        popupWindow.dismiss();
                        popupWindow = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The static currentPosition is set before the adapter is constructed.
        ColumnDragAdapter.currentPosition = getCurrentPosition();
        aboveAdapter = new ColumnDragAdapter(context, columnAttId,this,fixedCount);  //定义栏目adaptor
        underAdapter = new UnselectedColumnAdapter(context);

        aboveAdapter.setColumns(selectedColumns,unselectedColumns);
        aboveGridView.setAdapters(aboveAdapter, underAdapter);
        aboveAdapter.setUnselectedAdapter(underAdapter);
        aboveAdapter.setUnselectedGridView(underGridView);   //栏目长按移动监听事件回调的重要一环
        //上方GridView栏位Adapter
        aboveGridView.setAdapter(aboveAdapter);//绘制你编辑栏目icon
        // The edit button switches the selected columns into (and out of) removal mode.
        final TextView editToggle = (TextView) popupView.findViewById(R.id.custom_edit_toggle);
        editToggle.setText(R.string.column_edit);
        editToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDraggable is static and so shared by all ColumnDragAdapter instances; each tap
                // flips it and relabels the button, and the dismiss listener resets it to false.
                ColumnDragAdapter.isDraggable = !ColumnDragAdapter.isDraggable;
                editToggle.setText(ColumnDragAdapter.isDraggable ? R.string.column_edit_done : R.string.column_edit);
                aboveAdapter.notifyDataSetChanged();
            }
        });
        aboveGridView.setOnChangeListener(new DragGridView.OnChangeListener() {
            @Override
            public void onChange(int fromPosition, int toPosition) {
                // The dragged column moves from fromPosition to toPosition by adjacent swaps,
                // shifting the columns between by one: for [A,B,C,D] dragged from 0 to 2, the
                // swaps give [B,A,C,D] then [B,C,A,D]. The new order is cached at once, where
                // moveColumn reads it back.
                columnsChanged = true;
                Column fromObject = selectedColumns.get(fromPosition);
                if (fromPosition < toPosition) {        // fromPosition为拖动GridView的position,toPosition为交换后GridView的position
                    for (int i = fromPosition; i < toPosition; i++) {  //交换内容
                        Collections.swap(selectedColumns, i, i + 1);
                    }
                } else if (fromPosition > toPosition) {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(selectedColumns, i, i - 1);     //交换内容
                    }
                }
                selectedColumns.set(toPosition, fromObject);

                // Tells the adapter which cell the dragged column landed in.
                aboveAdapter.setDropPosition(toPosition);
                ColumnsResponse selectResponse = new ColumnsResponse();
                selectResponse.columns = new ArrayList<>();
                selectResponse.columns.addAll(selectedColumns);
                cache.put("cache_selected_columns_"+columnAttId+"_siteID_" + ReaderApplication.siteId, selectResponse);//保存到缓存中
            }
        });
        //底部部未被选择的GridView栏位Adapter


        underAdapter.setColumns(unselectedColumns);
        underGridView.setAdapter(underAdapter);

        // 添加监听
        underGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped unselected column is appended to selectedColumns unless one with the
                // same name is already there; it is removed from unselectedColumns either way, and
                // both lists are then written to the cache.
                columnsChanged = true;
                if (unselectedColumns.size() > 1 && unselectedColumns.get(0).getColumnId() == -1) {
                    // id=-1的栏目被特殊处理,位置需要后移一位
                    position++;
                }
                // With more than one entry and an ID -1 first entry, a tap at position 0 takes
                // unselectedColumns[1].
                Column column = unselectedColumns.get(position);
                boolean isChecked = false;
                // Duplicates are judged by column name, not by column ID.
                for (Column tempColumn : selectedColumns) {
                    if (tempColumn.getColumnName().equals(column.getColumnName())) {
                        isChecked = true;
                    }
                }
                if (!isChecked) {
                    selectedColumns.add(column);     //添加到selectedColumns
                }
                unselectedColumns.remove(position);  //在unselectedColumns中移除
                aboveAdapter.notifyDataSetChanged();
                underAdapter.notifyDataSetChanged();

                ColumnsResponse selectResponse = new ColumnsResponse();
                selectResponse.columns = new ArrayList<>();
                selectResponse.columns.addAll(selectedColumns);
                cache.put("cache_selected_columns_"+columnAttId+"_siteID_" + ReaderApplication.siteId, selectResponse);

                ColumnsResponse unselectResponse = new ColumnsResponse();
                unselectResponse.columns = new ArrayList<>();
                unselectResponse.columns.addAll(unselectedColumns);
                cache.put("cache_unselected_columns_"+columnAttId+"_siteID_" + ReaderApplication.siteId, unselectResponse);
            }
        });
        //popupwindow消失监听,当弹出框消失，主页栏目排序变化
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // All popup edits are applied to the pager at once here; the flag is cleared first
                // so the next dismiss without edits skips the rebuild.
                if (columnsChanged) {
                    columnsChanged = false;

                    fragments.clear();
                    updateTabTitles(selectedColumns);
                    fragments = createFragments(selectedColumns);
                    updateTabTitles(selectedColumns);
                    setupViewPager(fragments);

                }
                //                底部Button--设置不可拖动
                ColumnDragAdapter.isDraggable = false;
                //logo动画
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.homecolumnset_anticlockwiserotate);
                animation.setFillAfter(true);
                newsSubcribe.startAnimation(animation);

                // Clearing popupWindow lets the next subscribe tap build a new popup around the
                // same popupView and grids.
                popupWindow = null;
            }
        });
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

}
