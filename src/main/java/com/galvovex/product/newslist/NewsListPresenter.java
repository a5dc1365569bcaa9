/*
 * Drives a news-list page for one column: it requests article lists through NewsListService, turns
 * the JSON replies into article maps with ReaderHelper.parseArticles, and hands them to a
 * MapPageView, either replacing the list or appending to it. pageIndex, isLoadMore, lastDocId and
 * modules are shared by the request methods and their callbacks, so start, refreshNews or loadMore
 * must set them before fetchNewsList runs. Columns of style "214" use the recommendList and
 * historyRecList endpoints and take hasMore from the reply. Other columns build an article URL and
 * probe the next page with checkHasMore. Insert modules from a first-page reply are fetched one by
 * one and shown once all have data.
 */
package com.galvovex.product.newslist;

import android.content.Context;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.home.bean.LiveNotivceModel;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.newslist.model.NewsListService;
import com.galvovex.product.newslist.model.NewsListUrlHelper;
import com.galvovex.product.view2.LiveNoticeView;
import com.galvovex.product.view2.MapPageView;
import com.galvovex.product.view2.TextColumnView;
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.beans.ColumnsResponse;
import com.galvovex.product.welcome.presenter.BasePresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListPresenter implements BasePresenter {
    private static final String TAG = NewsListPresenter.class.getSimpleName();

    private Context context;
    private MapPageView newsView;
    private ReaderApplication app;
    private Column column;
    /**
     * Zero-based page counter; 0 marks a first load or refresh, loadMore raises it, and it is sent
     * with each list request, with checkHasMore probing one page beyond it.
     */
    int pageIndex = 0;
    /**
     * fileId of the last article shown; it is set to the requested docID when each fetch starts,
     * then replaced by the last parsed article's fileId and pushed to the view.
     */
    public int lastDocId;
    private boolean isRefresh;
    /**
     * Chooses append versus replace in the list callback and whether modules are parsed; only
     * start, refreshNews and loadMore set it.
     */
    private boolean isLoadMore;
    /**
     * Insert modules from the latest first-page reply; ModuleCallback checks each bean's data in
     * this same list, so replacing it while module requests are still running changes what is
     * checked.
     */
    private ArrayList<InsertModuleBean> modules;
    private LiveNoticeView liveView;
    private TextColumnView listView;


    /**
     * liveView and listView are not set here, so setListView and setLiveView must be called before
     * loadSubColumns or loadLiveNotice, whose callbacks dereference them.
     */
    public NewsListPresenter(Context context, MapPageView newsView, Column column, int type, ReaderApplication app) {
        this.context = context;
        this.newsView = newsView;
        this.column = column;
        this.app = app;
    }

    /**
     * Loads the columns under this column through the shared cache manager, with "0" as the third
     * argument. A parse exception leaves result null, so bad JSON, missing columns and a failed
     * request all show the same failure text.
     */
    private void requestSubColumns() {
        CacheManagerHolder.getInstance().loadColumns(ReaderApplication.siteId + "", column.getColumnId() + "", "0", new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ColumnsResponse result = null;
                try {
                    result = JsonUtil.fromJson(s, ColumnsResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.columns != null) {
                    listView.showColumnUpdate(result.columns);
                } else {
                    listView.showText("三级栏目获取失败");
                }
            }

            @Override
            public void onFail(String msg) {
                listView.showText("三级栏目获取失败");
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Rebuilds the first-page article URL, with lastDocId and page both 0, to form the cache key,
     * then reads the fileId of the first cached article. A missing cache, absent list, empty array
     * or any JSON error gives 0.
     */
    public int getCachedFirstFileId() {
        String key = NewsListUrlHelper.buildArticlesUrl(app.apiUrl, column.getColumnId(), 0L, 0, 0, app.getAccount(), column);
        String content = CacheManager.getInstance(ReaderApplication.appContext).getAsString("news_list_" + key + "_siteID_" + ReaderApplication.siteId);
        try {
            if (!StringUtils.isBlank(content)) {
                if (content.contains("list")) {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray data = jsonObject.getJSONArray("list");
                    if (data != null && data.length() > 0) {
                        return data.getJSONObject(0).getInt("fileId");
                    }
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 重置页面及载入数据
     */
    @Override
    public void start() {
        // Unlike refreshNews, this passes loadMore false to fetchNewsList and shows no refreshing
        // indicator.
        isLoadMore = false;
        pageIndex = 0;
        fetchNewsList(0, 0, false);
    }

    /**
     * 载入子栏目 列
     */
    public void loadSubColumns() {
        requestSubColumns();
    }

    public void setListView(TextColumnView listView) {
        this.listView = listView;
    }

    /**
     * 加载更多数据
     */
    public void loadMore(int lastDocId) {
        // pageIndex is raised before the fetch so fetchNewsList sees a nonzero index and treats
        // the call as a non-refresh; after start, the first loadMore requests page 1 anchored at
        // the given fileId.
        pageIndex++;
        isLoadMore = true;
        loadNewsList(0, lastDocId);
    }


    public void setLiveView(LiveNoticeView liveView) {
        this.liveView = liveView;
    }

    public void refreshNews() {
        // Back to the first page as in start, so the result replaces the list; loadMore is passed
        // as true.
        isLoadMore = false;
        pageIndex = 0;
        newsView.showRefreshing();
        fetchNewsList(0, 0, true);
    }

    /**
     * Always passes loadMore true; the pageIndex and isLoadMore values already set decide how the
     * reply is shown.
     */
    public void loadNewsList(int status, int docId) {
        fetchNewsList(status, docId, true);
    }

    /**
     * docID becomes lastDocId, which non-214 columns send in the article URL along with pageIndex;
     * the loadMore flag goes only to NewsListService.loadNewsList.
     */
    public void fetchNewsList(int status, final int docID, boolean loadMore) {

        LogUtil.logInfo(TAG, TAG + "loadNewsListData--time");

        lastDocId = docID;
        // The first page is detected by pageIndex alone, so callers must set pageIndex before
        // calling: start and refreshNews set it to 0 and loadMore increments it first. A refresh then
        // picks the refresh request path and, for style 214, the recommendList endpoint.
        isRefresh = pageIndex == 0;

        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                newsView.hideLoading();

                // dataMap stays empty when the reply is blank, lacks "list" or fails to parse, and
                // the code after the try still runs on that empty map.
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                try {
                    if (!StringUtils.isBlank(s)) {
                        if (s.contains("list")) {
                            //JSONObject代表json对象
                            JSONObject jsonObject = new JSONObject(s);
                            //获取接口中的列表
                            String listNews = jsonObject.getString("list");
                            if (!StringUtils.isBlank(listNews)) {

                                // The list is passed on as its raw JSON text, with version fixed
                                // to "0" and hasMore to true; paging itself is decided by
                                // setHasMore calls elsewhere.
                                boolean hasMore = true;
                                //Map集合装入version,hasMore,articles三个属性
                                dataMap.put("version", "0");
                                dataMap.put("hasMore", hasMore);
                                dataMap.put("articles", listNews);

                            }
                            if (jsonObject.has("num")) {
                                // "num" is read as a string, and a non-numeric value throws; the
                                // catch below then skips the rest of the parse, though dataMap may
                                // already hold the articles.
                                int recommendCount = Integer.valueOf(jsonObject.getString("num"));
                                if (recommendCount > 0) {
                                    EventSubmitUtil.getInstance(app)
                                            .recordRecommendShow(column.getColumnName(), recommendCount);
                                }
                            } else {
                                dataMap.put("recommendCount", "0");
                            }

                            //把docList推荐列表中的文章存在pickList中
                            Set<Integer> pickFileList = new HashSet<>();
                            if (jsonObject.has("docList")) {
                                JSONArray docArr = jsonObject.getJSONArray("docList");
                                for (int i = 0; i < docArr.length(); i++) {
                                    pickFileList.add(docArr.getInt(i));
                                }
                            }

                            // Modules are parsed only for a first load; a load-more keeps them, so
                            // module views that arrive after it still find their list. A
                            // first-page response without "modules" keeps the previous list.
                            if (!isLoadMore) {
                                if (jsonObject.has("modules")) {
                                    Type type = new TypeToken<ArrayList<InsertModuleBean>>() {
                                    }.getType();
                                    String moduleStr = jsonObject.optString("modules");
                                    Gson gson = new Gson();
                                    modules = gson.fromJson(moduleStr, type);
                                }
                            }
                            ((ReaderApplication) context.getApplicationContext()).recommendDocIds.addAll(pickFileList);

                            if (column.getColumnStyle().equals("214")) {
                                // optBoolean yields false when the reply has no hasMore key, which
                                // ends paging for this column.
                                newsView.setHasMore(jsonObject.optBoolean("hasMore"));
                            }
                        }
                    }
                } catch (Exception e) {
                }

                ArrayList<HashMap<String, String>> dataList = ReaderHelper.parseArticles(dataMap);

                // Example: a page whose last article has fileId 1050 sets lastDocId to 1050, which
                // the view receives and checkHasMore uses as its anchor; an empty page keeps the
                // docID this fetch started with.
                int count = dataList.size();//获取列表总数
                //获取最后一条数据的fildId
                if (count > 0) {
                    HashMap<String, String> dic = dataList.get(count - 1);
                    if (dic != null && dic.containsKey("fileId")) {
                        lastDocId = Integer.parseInt(dic.get("fileId").toString());
                    }
                    newsView.setLastDocId(lastDocId);
                } else {
                    //数据为空，保留lastDocId原值
                    newsView.setLastDocId(lastDocId);
                }

                // Non-214 columns learn whether more exists from a separate probe request for the
                // next page.
                if (!column.getColumnStyle().equals("214")) {
                    checkHasMore(lastDocId);
                }

                LogUtil.logInfo(TAG, TAG + "-loadNewsListData-thisLastdocID:" + lastDocId);
                LogUtil.logInfo(TAG, TAG + "-loadNewsListData-isLoadMore:" + isLoadMore);
                // A load-more appends, and any other load replaces the list.
                if (isLoadMore) {
                    newsView.appendMaps(dataList);
                } else {
                    if (modules != null && modules.size() > 0) {
                        // Module requests start before the list is shown; ModuleCallback later
                        // calls showMapsWithModules with null in place of the list.
                        fetchModuleViews(modules);
                        newsView.showMaps(dataList);
                    } else {
                        newsView.showMaps(dataList);
                    }
                }
            }

            @Override
            public void onStart() {
                // The two flags are complements, telling the view whether this is a full reload or
                // a load-more.
                boolean isReLoad = !isLoadMore;
                newsView.showLoading(isReLoad, isLoadMore);
            }

            @Override
            public void onFail(String msg) {
                // A failure shows an error but leaves pageIndex as it was, so a failed loadMore
                // still counts its page.
                newsView.hideLoading();
                newsView.showError("");
            }
        };

        // For style 214, the first page (isRefresh) calls recommendList and later pages call
        // historyRecList, with params built from the column's full node name and pageIndex.
        if (column.getColumnStyle().equals("214")) {
            String urlParams;
            if (isRefresh) {
                //获取推荐列表接口
                urlParams = app.apiUrl + "recommendList";
            } else {
                //获取浏览历史列表接口
                urlParams = app.apiUrl + "historyRecList";
            }

            LogUtil.logInfo(TAG, TAG + "-loadNewsListData-urlParams:" + urlParams);
            HashMap<String, String> params = EventSubmitUtil.getInstance(app).buildListParams(column.getFullNodeName(), pageIndex);
            NewsListService.getInstance().loadRecommendList(isRefresh, urlParams, params, callback);
        } else {
            // Other columns encode column, lastDocId and pageIndex in the URL; for example, the
            // second page after fileId 1050 uses lastDocId 1050 and pageIndex 1.
            String urlParams = NewsListUrlHelper.buildArticlesUrl(app.apiUrl, column.getColumnId(), 0, lastDocId, pageIndex, app.getAccount(), column);
            LogUtil.logInfo(TAG, TAG + "-loadNewsListData-urlParams:" + urlParams);
            NewsListService.getInstance().loadNewsList(isRefresh, urlParams, callback, loadMore);
        }
    }

    /**
     * 获取插分析模块数据
     */
    private void fetchModuleViews(ArrayList<InsertModuleBean> modules) {
        // One moduleView request per bean, each with its own ModuleCallback; userID is added only
        // when the account's member has a non-blank user id.
        for (final InsertModuleBean bean : modules) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(app.apiUrl);
            buffer.append("moduleView");
            buffer.append("?id=").append(bean.moduleID);

            Account account = ReaderApplication.getInstance().getAccount();
            if (account != null && !StringUtils.isBlank(account.getMember().getUserid())) {
                buffer.append("&userID=").append(account.getMember().getUserid());
            }
            String url = buffer.toString();
            ModuleCallback callback = new ModuleCallback(bean);
            NewsListService.getInstance().loadModule(url, bean, callback);
        }
    }

    /**
     * 判断是否有更多
     */
    public void checkHasMore(int finalLastDocId) {
        // Probes page pageIndex + 1 anchored at the given fileId, and sets hasMore true only if
        // that probe yields at least one article; the probed articles are not shown. For style 214
        // nothing is requested.
        int nextPageIndex = pageIndex + 1;
        if (!column.getColumnStyle().equals("214")) {

            String urlParams = NewsListUrlHelper.buildArticlesUrl(app.apiUrl, column.getColumnId(), 0L, finalLastDocId, nextPageIndex, app.getAccount(), column);
            LogUtil.logInfo(TAG, TAG + "-loadNewsListData-urlParams:" + urlParams);
            NewsListService.getInstance().checkNextPage(urlParams, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    HashMap<String, Object> dataMap = new HashMap<String, Object>();
                    try {
                        if (!StringUtils.isBlank(s) && s.contains("list")) {
                            JSONObject jsonObject = new JSONObject(s);
                            String listNews = jsonObject.getString("list");
                            if (!StringUtils.isBlank(listNews)) {
                                boolean hasMore = true;
                                dataMap.put("version", "0");
                                dataMap.put("hasMore", hasMore);
                                dataMap.put("articles", listNews);

                            }
                        }
                    } catch (Exception e) {
                    }
                    ArrayList<HashMap<String, String>> dataList = ReaderHelper.parseArticles(dataMap);
                    // Any parse failure or blank reply leaves dataMap empty, which is read as no
                    // further page.
                    if (dataList.size() > 0) {
                        newsView.setHasMore(true);
                    } else {
                        newsView.setHasMore(false);
                    }
                }

                @Override
                public void onFail(String msg) {
                    // A failed probe both ends further paging and shows an error.
                    newsView.setHasMore(false);
                    newsView.showError("");
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    /**
     * 获取直播预告数据
     */
    public void loadLiveNotice(String api, String siteID) {
        // siteID is appended unencoded to the liveComing query.
        String url = api + "liveComing?siteID=" + siteID;
        NewsListService.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A blank reply or a null parse result leaves liveView untouched, while a failed
                // request passes null to it.
                if (!StringUtils.isBlank(s)) {
                    LiveNotivceModel.LiveNotivceResponse response = JsonUtil.fromJson(s, LiveNotivceModel.LiveNotivceResponse.class);
                    if (response != null) {
                        liveView.showLiveNotices((ArrayList) response.list);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                liveView.showLiveNotices(null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 模块请求的回调
     */
    class ModuleCallback implements ResponseCallback<InsertModuleBean> {
        public ModuleCallback(InsertModuleBean bean) {
        }

        /**
         * Ignores the bean passed in and rescans the shared modules list; the modules are shown
         * only when no bean has null data, so every success triggers a check, and the first one
         * that finds all beans filled shows them.
         */
        @Override
        public void onSuccess(InsertModuleBean data) {
            // 插分析模块获取完成
            boolean moduleComplete = true;
            for (InsertModuleBean bean : modules) {
                if (bean.data == null) {
                    moduleComplete = false;
                    break;
                }
            }
            if (moduleComplete) {
                newsView.showMapsWithModules(null, modules);
            }
        }

        /**
         * No check runs here, so only successful module loads can lead to showMapsWithModules.
         */
        @Override
        public void onFail(InsertModuleBean msg) {
        }

        @Override
        public void onStart() {
        }
    }
}
