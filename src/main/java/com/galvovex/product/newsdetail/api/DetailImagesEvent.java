/*
 * Carries an article's id, title, images, tapped index and detail reply to the image viewer, which
 * reads it as a sticky event.
 */
package com.galvovex.product.newsdetail.api;

import com.galvovex.product.newsdetail.bean.NewsDetailResponse;

import java.util.ArrayList;

/**
 * Hands an article's images to the image viewer: posted when an image in the article page is
 * tapped, just before the viewer is started.
 */
public class DetailImagesEvent {
    /**
     * The viewer takes the event only while its own id is 0, and then adopts this one.
     */
    public int newsId;
    // True when the images come from an article's detail page.
    public boolean fromDetail;
    public String title;
    // Index in images of the tapped image.
    public int position;
    public ArrayList<NewsDetailResponse.ImagesBean.ImagearrayBean> images;
    public int sourceCode;
    /**
     * May be null; the viewer then keeps its own praise count and share URL.
     */
    public NewsDetailResponse detailResponse;

    public DetailImagesEvent(int newsId, boolean fromDetail, String title, int position,
                             ArrayList<NewsDetailResponse.ImagesBean.ImagearrayBean> images,
                             int sourceCode, NewsDetailResponse detailResponse) {
        this.newsId = newsId;
        this.fromDetail = fromDetail;
        this.title = title;
        this.position = position;
        this.images = images;
        this.sourceCode = sourceCode;
        this.detailResponse = detailResponse;
    }
}
