/*
 * Holds the parsed article for the detail screens. objectFromData turns the getArticleContent
 * JSON, as FavoritePresenter reads it from the cache, into an instance using a fresh Gson each
 * time. Fields absent from the reply stay null or 0. Fields typed Object or List<Object> must be
 * cast by the caller.
 */
package com.galvovex.product.newsdetail.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The article detail reply. Gson fills it by field name; subtitle and author are left as Gson
 * parses them (author arrives as a LinkedTreeMap with id, duty, description, name and url).
 */
public class NewsDetailResponse {

    public String title;
    public String content;
    public String publishtime;
    public String shareUrl;
    public Object subtitle;
    public int countClick;
    public int countPraise;
    public List<ImagesBean> images;
    public List<Object> audios;
    /**
     * 1 when comments are closed for this article, 0 otherwise.
     */
    public int discussClosed;
    public Object author;
    /**
     * Unlike the other fields it is not public, so code outside the package reads it through
     * getRelated.
     */
    List<RelatedEntity> related;

    public static NewsDetailResponse objectFromData(String str) {
        // Gson throws JsonSyntaxException on malformed text; FavoritePresenter catches it and
        // reports onFailure.
        return new Gson().fromJson(str, NewsDetailResponse.class);
    }

    public List<RelatedEntity> getRelated() {
        return related;
    }

    /**
     * One image group of the article; its imagearray holds the images in page order.
     */
    public static class ImagesBean {
        public ArrayList<ImagearrayBean> imagearray;

        public static class ImagearrayBean {
            public String imageUrl;
        }
    }

    /**
     * A related article. articleType 4 is a link (relUrl), 1 a gallery, anything else an article.
     */
    public static class RelatedEntity {
        int relId;
        int articleType;
        String relUrl;
        String title;

        public int getRelId() {
            return relId;
        }

        public int getArticleType() {
            return articleType;
        }

        public String getRelUrl() {
            return relUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
