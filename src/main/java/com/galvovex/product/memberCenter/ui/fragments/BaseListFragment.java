/*
 * Runs a pull-to-refresh, load-more list whose rows come from a subclass adapter and whose data
 * comes from a subclass presenter. initViewsAndEvents creates the shared items list, then the
 * adapter, then the presenter, which is started at once. First visibility and each pull call
 * refresh, and load-more calls loadNextPage. setListData replaces the rows and addListData appends
 * them, and a batch of exactly 20 keeps load-more on. A tapped row's item goes to openItem, which
 * subclasses override with openArticle or openCommented.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.product.R;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.view.ListLoadView;
import com.galvovex.product.newsdetail.DetailVideoActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public  abstract class BaseListFragment  extends NewsListBaseFragment implements ListLoadView,NewsListBaseFragment.ColumnDataListener {
    @Bind(R.id.newslist_fragment)
    ListViewOfNews newsListFragment;
    @Bind(R.id.pro_newslist)
    MaterialProgressBar proNewslist;
    @Bind(R.id.myquiz_prepare_ll)
    TextView text;
    /**
     * Row data shared with the adapter and the click handler; setListData and addListData change
     * its contents, not the reference.
     */
    public List items;
    private BaseAdapter adapter;
    @Bind(R.id.title_bar_layout)
    View title_bar_layout;



    @Override
    public void hideLoading() {
        // The null checks let this run when the bound views are not set; it closes the pull header
        // and also hides the first-load progress bar.
        if (newsListFragment!=null)
            newsListFragment.onRefreshComplete();
        if (proNewslist!=null)
            proNewslist.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        if (proNewslist!=null)
            proNewslist.setVisibility(View.VISIBLE);
    }
    @Override
    public  void  setListData(List list){
        // The rows are replaced, not appended: with 20 rows hasMore stays on, with 7 load-more
        // stops, and with 0 showEmpty shows the hint and stops load-more. The list must not be
        // null.
        items.clear();
        items.addAll(list);
        if(list.size()>0){
            if(list.size()==20){
                setHasMore(true);
            }else{
                setHasMore(false);
            }
            if (text != null && text.getVisibility() == View.VISIBLE)
                text.setVisibility(View.GONE);
        }else{
            this.showEmpty();
        }
        // Runs in both branches, so an emptied list is redrawn too.
        adapter.notifyDataSetChanged();

    }
    @Override
    public void   addListData(List list){
        // A null or empty page only stops load-more and leaves items and the adapter untouched; a
        // page of 20 keeps it on, and fewer stops it.
        if(list!=null && list.size()>0) {
            items.addAll(list);
            if(list.size()==20){
                setHasMore(true);
            }else{
                setHasMore(false);
            }
            adapter.notifyDataSetChanged();
        }else{
            setHasMore(false);
        }
    }

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        title_bar_layout.setVisibility(View.GONE);
        // The list exists before createAdapter runs, so a subclass adapter built on items sees
        // this same list.
        items =new ArrayList();
        adapter =createAdapter();
        // Without an adapter nothing is wired: no list setup, no click listener and no presenter.
        if (adapter!=null){
            newsListFragment.setAdapter(adapter);
            listView= newsListFragment;
            initListView(listView, this);
            newsListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // after the pull header; the "load more" row below the items opens nothing
                    int index = position - newsListFragment.getHeaderViewsCount();
                    if (index < items.size()) {
                        openItem(items.get(index));
                    }
                }
            });
            // The presenter is created after the adapter and list are ready, so anything it
            // delivers once started lands in a wired list.
            presenter = createPresenter();
            if(presenter!=null){
                presenter.start();
            }
        }
    }

    protected abstract BaseAdapter createAdapter();
    public Column column;
    private BaseListPresenter presenter;

    protected abstract BaseListPresenter  createPresenter();

    @Override
    public void onRefresh() {
        // With no network only the pull header is closed, and the current rows stay in place.
        if (InfoHelper.checkNetWork(context)) {
            presenter.refresh();
        } else {
            newsListFragment.onRefreshComplete();
        }
    }

    @Override
    public void showEmpty() {
        // Load-more is turned off so an empty list does not page, then the hint text is shown with
        // the subclass icon above it.
        setHasMore(false);
        text.setVisibility(View.VISIBLE);
        text.setText(getEmptyText());
        Drawable drawable = getResources().getDrawable(getEmptyIconRes());
        // setCompoundDrawables draws with the drawable's own bounds, so they are first set to its
        // minimum size; otherwise the icon would have empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        text.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Opens a tapped item; a list whose items open nothing keeps this one.
     */
    protected void openItem(Object item) {
    }

    /**
     * Opens an article in the article page.
     */
    protected void openArticle(int newsId, String articleType) {
        Intent intent = new Intent(context, NewsDetailService.NewsDetailActivity.class);
        intent.putExtra("news_id", newsId);
        intent.putExtra("articleType", articleType);
        startActivity(intent);
    }

    /**
     * Opens a commented item in its own screen by its type, as the reading history does: a live
     * room (6) in the live screen, a video (2) in the video page, any other in the article page.
     */
    protected void openCommented(int newsId, String articleType, String title) {
        if ("6".equals(articleType)) {
            SeeLiving live = new SeeLiving();
            // The id is passed twice, as the SeeLiving's fileId text and as the int newsid extra,
            // and fullNodeName is left empty.
            live.fileId = String.valueOf(newsId);
            live.title = title;
            Intent intent = new Intent(context, LivingListItemDetailActivity.class);
            intent.putExtra("seeLiving", live);
            intent.putExtra("newsid", newsId);
            intent.putExtra("sourceType", "1");
            intent.putExtra("fullNodeName", "");
            startActivity(intent);
        } else if ("2".equals(articleType)) {
            Intent intent = new Intent(context, DetailVideoActivity.class);
            intent.putExtra("news_id", newsId);
            intent.putExtra("fullNodeName", "");
            startActivity(intent);
        } else {
            openArticle(newsId, articleType);
        }
    }

    protected abstract int getEmptyIconRes();
    public abstract String getEmptyText();

    @Override
    protected  void  onFirstUserVisible(){
      // The first rows are fetched only once the fragment is first shown to the user.
      presenter.refresh();
    }

    @Override
    public void onLoadMore() {
        presenter.loadNextPage();

    }
    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }
    @Override
    protected int getLayoutId() {
        return  R.layout.news_column_list_fragment;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }


    @Override
    protected void parseArguments(Bundle arguments) {
          // The column is read from the arguments as a Serializable, so arguments must not be
          // null, and a missing key leaves column null.
          column = (Column) arguments.getSerializable("column");
    }




}
