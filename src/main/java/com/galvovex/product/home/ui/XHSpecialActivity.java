/*
 * Builds a topic page from two parallel requests. loadSpecialColumn fills the header, while the
 * children of specialId each become a section, and every section then loads its own articles. The
 * progress bar follows only the child-column request. The header and article requests run
 * alongside it and may finish in any order, since each writes only to its own views. Extras read
 * in initExtras take precedence over the header data, which fills in only a title or picture that
 * was not passed. Leaving the page records the exit for the opening article when one was given.
 */
package com.galvovex.product.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.home.ui.adapter.NewsListAdapter;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.newslist.model.NewsListService;
import com.galvovex.product.newslist.model.NewsListUrlHelper;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.view.NonScrollListView;
import com.galvovex.product.welcome.beans.ColumnsResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * A special topic: the column specialnodeid (a special article's linkID) with its picture, name
 * and description, then each of its child columns under its name with its articles in the app's
 * news list rows. Extras: specialnodeid (String), title and imageUrl (else the column's own),
 * newsid (the special article, marked read on leaving), fullNodeName.
 */
public class XHSpecialActivity extends BaseActivity {

    @Bind(R.id.xh_special_image)
    ImageView imageView;
    @Bind(R.id.xh_special_description)
    TextView descriptionView;
    @Bind(R.id.xh_special_sections)
    LinearLayout sectionsView;
    @Bind(R.id.xh_special_empty)
    TextView emptyView;
    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar progressBar;

    private String specialId;
    private String title;
    private String imageUrl;
    private String fullNodeName;
    /**
     * This is zero when the extra is absent, which turns off the exit record in onDestroy.
     */
    private int newsId;

    @Override
    protected int getLayoutId() {
        return R.layout.xh_special_activity;
    }

    @Override
    protected void initExtras(Bundle extras) {
        specialId = extras.getString("specialnodeid");
        title = extras.getString("title");
        imageUrl = extras.getString("imageUrl");
        fullNodeName = extras.getString("fullNodeName");
        newsId = extras.getInt("newsid");
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void initViews() {
        // A passed picture is shown at once; without one, the image waits for the column's own.
        showImage(imageUrl);
    }

    @Override
    protected void initData() {
        // The bar is hidden again by either outcome of the child-column load, not by the header
        // request.
        progressBar.setVisibility(View.VISIBLE);
        loadSpecialColumn();
        CacheManagerHolder.getInstance().loadColumns("" + ReaderApplication.siteId, specialId, "0",
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String body) {
                        progressBar.setVisibility(View.GONE);
                        ColumnsResponse response = JsonUtil.fromJson(body, ColumnsResponse.class);
                        // A null response is passed on as null, which shows the empty view.
                        showSections(response == null ? null : response.columns);
                    }

                    @Override
                    public void onFail(String error) {
                        progressBar.setVisibility(View.GONE);
                        ToastUtils.show(context, getString(R.string.loading_error));
                        // A failed load shows the empty view as well as the toast.
                        showSections(null);
                    }
                });
    }

    /** The special column itself (getColumn): its name, description and picture for the header. */
    private void loadSpecialColumn() {
        String url = ReaderApplication.serverUrl + "getColumn?siteId=" + ReaderApplication.siteId + "&columnId=" + specialId;
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                Column column = JsonUtil.fromJson(body, Column.class);
                // A title is taken from the column only when none was passed, and it is then
                // written straight into the title bar's text view.
                if (title == null) {
                    title = column.getColumnName();
                    ((TextView) findViewById(R.id.tv_home_title)).setText(title);
                }
                // The description always comes from the column, because no extra carries it.
                descriptionView.setText(column.getDescription());
                if (imageUrl == null) {
                    showImage(column.getPhoneIcon());
                }
            }

            @Override
            public void onFail(String error) {
            }
        });
    }

    private void showImage(String url) {
        // A null or empty URL leaves the image view as it is.
        if (url != null && url.length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).placeholder(R.drawable.list_image_default).centerCrop().into(imageView);
        }
    }

    /** One section a child column, in the columns' order; each fills when its articles arrive. */
    private void showSections(ArrayList<Column> columns) {
        // The empty view shows both for a null list and for a list with no children.
        emptyView.setVisibility(columns == null || columns.isEmpty() ? View.VISIBLE : View.GONE);
        if (columns == null) {
            return;
        }
        for (Column column : columns) {
            // Each section is added before its articles arrive, so the sections keep the columns'
            // order however the article requests finish.
            View section = View.inflate(this, R.layout.xh_special_section, null);
            ((TextView) section.findViewById(R.id.xh_special_section_title)).setText(column.getColumnName());
            sectionsView.addView(section);
            loadSection(column, section);
        }
    }

    private void loadSection(final Column column, final View section) {
        // The child column's article list URL, built from the app's API base, the column and the
        // current account.
        String url = NewsListUrlHelper.buildArticlesUrl(application.apiUrl, column.getColumnId(), 0L, 0, 0,
                getAccount(), column);
        NewsListService.getInstance().loadNewsList(false, url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                ArrayList<HashMap<String, String>> articles = new ArrayList<>();
                try {
                    // The articles sit under "list" in the body. A body that fails to parse leaves
                    // the list empty, which hides the section below.
                    articles = ReaderHelper.parseJsonList(new JSONObject(body).getJSONArray("list").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NonScrollListView listView = (NonScrollListView) section.findViewById(R.id.xh_special_section_list);
                // specialId must be decimal text here, because Integer.parseInt turns it into the
                // topic's id for the adapter.
                listView.setAdapter(new NewsListAdapter(XHSpecialActivity.this, articles, Integer.parseInt(specialId),
                        title, column.getColumnId(), column));
                section.setVisibility(articles.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFail(String error) {
                // A failed section is hidden; the others stay.
                section.setVisibility(View.GONE);
            }
        }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recordNewsExit runs only for a positive article id.
        if (newsId > 0) {
            recordNewsExit(newsId, fullNodeName);
        }
    }
}
