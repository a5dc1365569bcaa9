/*
 * Loads one video article and its first comments and pushes the results to a DetailView. The
 * detail callback is built once in the constructor and used by start, which also sends a separate
 * comment request; the two replies can arrive in either order, and each calls hideLoading.
 * fastjson reads the video URL from the detail reply, and Gson maps its related list to
 * VideoRecommendBean, which is filtered before display. The whole reply is also handed to
 * NewsDetailResponse.objectFromData.
 */
package com.galvovex.product.newsdetail.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.comment.presenter.CommentPresenter;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.newsdetail.api.NewsApi;
import com.galvovex.product.newsdetail.bean.NewsDetailResponse;
import com.galvovex.product.newsdetail.bean.VideoRecommendBean;
import com.galvovex.product.newsdetail.contract.DetailPresenter;
import com.galvovex.product.newsdetail.view.DetailView;
import com.galvovex.product.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoPresenter implements DetailPresenter {
    DetailView detailView;
    /**
     * Detail-response handler used by start.
     */
    private ResponseCallback callback;
    private final int newsId;
    private ReaderApplication app;
    private int columnId;

    public VideoPresenter(DetailView detailView, int columnId, ReaderApplication app, int newsId) {
        this.detailView = detailView;
        this.columnId = columnId;
        this.app = app;
        this.newsId = newsId;
        callback = new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String videoUrl = null;
                    // The URL is taken from videos[0].videoarray[0].videoUrl; if any level is
                    // missing or empty, videoUrl stays null and showVideoUrl receives null.
                    if (jsonObject.containsKey("videos")) {
                        JSONArray videos = jsonObject.getJSONArray("videos");
                        if (videos.size() > 0) {
                            JSONObject video = videos.getJSONObject(0);
                            if (video.containsKey("videoarray")) {
                                JSONArray videoArray = video.getJSONArray("videoarray");
                                if (videoArray.size() > 0) {
                                    JSONObject videoEntry = videoArray.getJSONObject(0);
                                    if (videoEntry.containsKey("videoUrl")) {
                                        videoUrl = videoEntry.getString("videoUrl");
                                    }
                                }
                            }
                        }
                    }
                    // Recommendations are shown only when a related field is present, and they are
                    // sent before the detail itself.
                    if (jsonObject.get("related") != null) {
                        Type listType = new TypeToken<ArrayList<VideoRecommendBean>>() {
                        }.getType();
                        String relatedJson = jsonObject.getString("related");
                        List<VideoRecommendBean> results = new Gson().fromJson(relatedJson, listType);

                        detailView.showRecommendations(filterVideos(results));
                    }
                    createDummyComments();
                    // Views are updated in this order: loading hidden, then the video URL, then
                    // the parsed detail.
                    detailView.hideLoading();
                    detailView.showVideoUrl(videoUrl);
                    detailView.showDetail(NewsDetailResponse.objectFromData(response));

                } catch (Exception e) {
                    // Any exception, for example from a reply that is not a JSON object, is only
                    // logged, and only when it has a message. The view is not told, so hideLoading
                    // and the later calls in the try block are skipped if the failure comes before
                    // them.
                    if (!TextUtils.isEmpty(e.getMessage())) LogUtil.logDebug("VideoPresenterImpl", e.getMessage());
                }

            }
            @Override
            public void onStart() {
                detailView.showLoading();
            }
            @Override
            public void onFail(String str) {
                detailView.hideLoading();
                detailView.showError(str);

            }
        };
    }


    /**
     * Sends the detail request and the comment request together; a user who is not logged in is
     * sent as uid 0, while a logged-in user's uid comes from the account.
     */
    @Override
    public void start() {
        NewsApi.getInstance().loadVideoDetail(ReaderApplication.getInstance().serverUrl, newsId, columnId, callback);
        String uid = ReaderApplication.isLogin ? app.getAccount().getMember().getUid() : "0";
        loadComments(CommentPresenter.buildRequestUrl(newsId,0, uid, 0, 3, 0));
    }

    /**
     * 筛选视屏
     *
     * @param results
     * @return
     */
    private List<VideoRecommendBean> filterVideos(List<VideoRecommendBean> results) {
        // Keeps only entries whose articleType is 2, in their original order; an empty input gives
        // an empty list.
        List<VideoRecommendBean> videoRecommendBeen = new ArrayList<>();
        //过滤出视屏
        for (VideoRecommendBean videoRecommendBean : results) {
            if (videoRecommendBean.articleType == 2) {
                videoRecommendBeen.add(videoRecommendBean);
            }
        }
        return videoRecommendBeen;
    }

    private List<Comment> createDummyComments() {
        ArrayList<Comment> dummyComments = new ArrayList<>();
        Comment dummyComment = new Comment();
        dummyComment.id = 1;
        dummyComment.setContent("我是评论内容！！");
        dummyComments.add(dummyComment);
        //这只是为了测试
        dummyComments.add(dummyComment);
        dummyComments.add(dummyComment);
        dummyComments.add(dummyComment);
        dummyComments.add(dummyComment);
        dummyComments.add(dummyComment);
        dummyComments.add(dummyComment);


        return dummyComments;
    }

    /**
     * Requests the comment URL built in start, then shows the parsed comments before hiding the
     * loading indicator; a successful reply that arrives while detailView is null is ignored.
     */
    public void loadComments(String url) {
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (detailView != null) {
                    ArrayList<Comment> comments = CommentPresenter.parseComments(response);
                    detailView.showComments(comments);
                    detailView.hideLoading();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(String str) {
                detailView.hideLoading();
                detailView.showError(str);
            }
        });

    }


}
