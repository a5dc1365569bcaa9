/*
 * Lists a column's activities page by page. The column comes from the "column" argument. The first
 * time the fragment is shown it loads page 0 with the progress bar; pull-to-refresh reloads page 0
 * and load-more asks for page + 1, all through loadPage. Each successful reply replaces (page 0)
 * or extends the shared activities list that ActivityAdapter draws, and records page and hasMore
 * for the next call. Tapping a row or its join button opens the detail or sign-up screen with that
 * row's bean.
 */
package com.galvovex.product.campaign.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.product.R;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.campaign.bean.ActivityBean;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.home.ui.adapter.ActivityRecommendAdapter;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.newslist.model.NewsListService;
import com.galvovex.product.newslist.model.NewsListUrlHelper;
import com.galvovex.product.widget.ListViewOfNews;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The activities column (活动): the column's activities (its article list, read as ActivityBean),
 * each with its dates, whether it has not started, is on or is over, and how many joined. A tap
 * opens the activity's article; "join" (while it is on) opens JoinActivity.
 */
public class SideNewsActivityFragment extends NewsListBaseFragment implements NewsListBaseFragment.ColumnDataListener {

    @Bind(R.id.side_activity_list)
    ListViewOfNews activityList;
    @Bind(R.id.side_activity_empty)
    TextView emptyView;
    @Bind(R.id.side_activity_progress)
    MaterialProgressBar progressBar;

    private Column column;
    /**
     * The adapter's backing list; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private final ArrayList<ActivityBean> activities = new ArrayList<>();
    private ActivityAdapter adapter;
    /** The page (from 0) loaded last. */
    private int page;
    /**
     * Set from the reply's hasMore and passed to the list in loadEnded; a failed load keeps the
     * previous value.
     */
    private boolean hasMore;

    @Override
    protected int getLayoutId() {
        return R.layout.side_news_activity_fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        // A "column" argument must be supplied, because loadPage, openArticle and openJoin use the
        // field without a null check.
        column = (Column) arguments.getSerializable("column");
    }

    @Override
    protected void initViewsAndEvents() {
        adapter = new ActivityAdapter();
        activityList.setAdapter(adapter);
        // Hands the list, and this fragment as its ColumnDataListener, to the base class's list
        // setup.
        initListView(activityList, this);
    }

    @Override
    protected void onFirstUserVisible() {
        // The spinner shows only for this first load; loadEnded hides it after success and failure
        // alike.
        progressBar.setVisibility(View.VISIBLE);
        loadPage(0);
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onLoadMore() {
        // page advances only on success. After page 2 loads and page 3 fails, the next load-more
        // asks for page 3 again.
        loadPage(page + 1);
    }

    private void loadPage(final int pageIndex) {
        // The paging cursor: 0 for page 0 or an empty list, otherwise the fileId of the last
        // activity held, so the request continues after it.
        int lastFileId = pageIndex == 0 || activities.isEmpty() ? 0 : activities.get(activities.size() - 1).getFileId();
        String url = NewsListUrlHelper.buildArticlesUrl(application.apiUrl, column.getColumnId(), 0, lastFileId,
                pageIndex, getAccount(), column);
        // The first flag is true only for page 0 and the last only for later pages; both go to
        // NewsListService unchanged.
        NewsListService.getInstance().loadNewsList(pageIndex == 0, url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                ArrayList<ActivityBean> found;
                try {
                    JSONObject reply = new JSONObject(body);
                    // optBoolean gives false when hasMore is missing, which ends paging.
                    hasMore = reply.optBoolean("hasMore");
                    // A reply without a "list" array throws JSONException and takes the failure
                    // path, as do malformed JSON and list items that Gson cannot map.
                    found = new Gson().fromJson(reply.getJSONArray("list").toString(),
                            new TypeToken<ArrayList<ActivityBean>>() {
                            }.getType());
                } catch (JSONException | JsonParseException e) {
                    // Reuses the failure path; the null message is never read there.
                    onFail(null);
                    return;
                }
                // Page 0 replaces the list and later pages append, so a refresh drops every page
                // loaded before it.
                if (pageIndex == 0) {
                    activities.clear();
                }
                activities.addAll(found);
                // Set only here, after success, so onLoadMore builds on the last page actually
                // received.
                page = pageIndex;
                adapter.notifyDataSetChanged();
                loadEnded();
                // The empty view is decided only after a success; a failed first load leaves it as
                // it was and shows an error instead.
                emptyView.setVisibility(activities.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(String msg) {
                // Stops the spinner and refresh state and re-applies the hasMore from the last
                // success, then shows the error.
                loadEnded();
                showError(getString(R.string.loading_error));
            }
        }, pageIndex > 0);
    }

    /**
     * The shared ending of every load: hide the spinner, stop pull-to-refresh and tell the base
     * list whether more pages exist.
     */
    private void loadEnded() {
        progressBar.setVisibility(View.GONE);
        activityList.onRefreshComplete();
        setHasMore(hasMore);
    }

    /** Opens the activity's article. */
    private void openArticle(ActivityBean bean) {
        // Puts the activity's id, type, praise count, image and title into the extras, with the
        // column's id and the whole Serializable column.
        Bundle bundle = new Bundle();
        bundle.putInt("news_id", bean.getFileId());
        bundle.putInt("column_id", column.getColumnId());
        bundle.putString("articleType", bean.getArticleType());
        bundle.putInt("countPraise", bean.getCountPraise());
        bundle.putString("leftImageUrl", bean.getImageUrl());
        bundle.putString("theTitle", bean.getTitle());
        bundle.putSerializable("column", column);
        Intent intent = new Intent(context, NewsDetailService.NewsDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Opens the sign-up form of the activity. */
    private void openJoin(ActivityBean bean) {
        // Sends the activity's id, content URL and title, the column name and the device id; the
        // whole bean goes under "data", which requires ActivityBean to be Serializable.
        Bundle bundle = new Bundle();
        bundle.putInt("articleId", bean.getFileId());
        bundle.putString("deviceId", application.deviceId);
        bundle.putString("articleUrl", bean.getTheContentUrl());
        bundle.putString("articleTitle", bean.getTitle());
        bundle.putString("columnSource", column.getColumnName());
        bundle.putSerializable("data", bean);
        Intent intent = new Intent(context, JoinActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Draws the shared activities list directly; getItemId is the position, so ids shift when the
     * list is refilled.
     */
    private class ActivityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public ActivityBean getItem(int position) {
            return activities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and both listeners are set again on each call, not
            // only when a row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.side_news_activity_item, parent, false);
            }
            final ActivityBean bean = activities.get(position);
            ((TextView) convertView.findViewById(R.id.side_activity_title)).setText(bean.getTitle());
            ((TextView) convertView.findViewById(R.id.side_activity_time))
                    .setText(getString(R.string.activity_start_end_time, bean.getStartTime(), bean.getEndTime()));
            ((TextView) convertView.findViewById(R.id.side_activity_joined))
                    .setText(getString(R.string.activity_joined, bean.getParticipatorNum()));
            // One status value drives both the status label and whether join is enabled.
            int status = bean.getStatusIndex();
            ActivityRecommendAdapter.showStatus((TextView) convertView.findViewById(R.id.side_activity_status), status);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.side_activity_image);
            // When image loading is restricted and not currently allowed, the logo is shown and no
            // Glide request is made.
            if (application.appConfig.restrictImageLoading && !application.appConfig.canLoadImages) {
                imageView.setImageResource(R.drawable.nflogo);
            } else {
                Glide.with(context).load(bean.getImageUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.nflogo).into(imageView);
            }
            View joinButton = convertView.findViewById(R.id.side_activity_join);
            // Join is enabled only while the activity is on; before it starts and after it ends
            // the button is disabled.
            joinButton.setEnabled(status == ActivityBean.ACTIVITY_STATUS_DOING);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openJoin(bean);
                }
            });
            // The whole row opens the article; the join button has its own listener, so taps on it
            // go to the sign-up form instead.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(bean);
                }
            });
            return convertView;
        }
    }
}
