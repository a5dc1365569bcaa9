package com.galvovex.product.newsdetail.view;

import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.contract.base.BaseView;
import com.galvovex.product.newsdetail.bean.NewsDetailResponse;
import com.galvovex.product.newsdetail.bean.VideoRecommendBean;

import java.util.List;

/**
 * Filled by VideoPresenter from its detail and comment replies. showVideoUrl may receive null when
 * the reply has no video URL.
 */
public interface DetailView extends BaseView {
    /**
     * 显示评论
     *
     * @param comments
     */
    void showComments(List<Comment> comments);

    /**
     * Shows the video newsId (a recommendation) in this screen instead.
     *
     * @param newsId
     * @param imageUrl
     */
    void openRecommendation(int newsId, String imageUrl);

    /**
     * 显示推荐视屏
     *
     * @param results
     */
    void showRecommendations(List<VideoRecommendBean> results);

    /**
     * 显示视频url
     *
     * @param imageUrl
     */
    void showVideoUrl(String imageUrl);

    /**
     * 显示详情
     *
     * @param objectFromData
     */
    void showDetail(NewsDetailResponse objectFromData);
}
