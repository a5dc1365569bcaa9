/*
 * Mirrors the getLiveList reply so that Gson can fill it by field name: one MainEntity for the
 * room, a list of MainEntity for the feed items, and the counts. The room and its items share the
 * MainEntity type, so some fields matter to only one of them, e.g. config to the room and
 * attachments to items. LivingPresenter takes the fileId of the list's first entry as the newest
 * item, and it sends the whole reply over the EventBus.
 */
package com.galvovex.product.newsdetail.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room reply: main describes the room, list holds one page of its feed items, counts the
 * room's visits.
 */
public class LivingResponse {

    /**
     * Null when the reply has no main object; LivingPresenter then posts nothing on the EventBus.
     */
    MainEntity main;
    /**
     * LivingPresenter reads get(0) as the newest feed item. Null when the reply has no list, as
     * Gson leaves absent fields unset.
     */
    ArrayList<MainEntity> list;
    CountsBean counts;

    public MainEntity getMain() {
        return main;
    }

    public ArrayList<MainEntity> getList() {
        return list;
    }

    public CountsBean getCounts() {
        return counts;
    }

    public static class MainEntity {
        /**
         * LivingPresenter compares the first item's fileId between polls to notice newer items.
         */
        int fileId;
        int status;
        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        String startTime;
        String content;
        String title;
        String publishtime;
        ConfigEntity config;
        /**
         * The pictures of a feed item.
         */
        ArrayList<AttachmentEntity> attachments;

        public int getFileId() {
            return fileId;
        }

        public int getStatus() {
            return status;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getPublishtime() {
            return publishtime;
        }

        public ConfigEntity getConfig() {
            return config;
        }

        public ArrayList<AttachmentEntity> getAttachments() {
            return attachments;
        }
    }

    public static class AttachmentEntity {
        String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * The room's banner image and its video lines, first line first.
     */
    public static class ConfigEntity {
        String appBanner;
        /**
         * Null when the reply carries no videos, so callers check before picking the first line.
         */
        List<VideoEntity> videos;

        public String getAppBanner() {
            return appBanner;
        }

        public List<VideoEntity> getVideos() {
            return videos;
        }
    }

    /**
     * One video line: its live stream, its playback, and the stream's status ("0" when not live).
     */
    public static class VideoEntity {
        String appLiveUrl;
        String appPlaybackUrl;
        /**
         * Kept as text, so it is compared as the string "0", not as the number 0.
         */
        String currentStatus;

        public String getAppLiveUrl() {
            return appLiveUrl;
        }

        public String getAppPlaybackUrl() {
            return appPlaybackUrl;
        }

        public String getCurrentStatus() {
            return currentStatus;
        }
    }
}
