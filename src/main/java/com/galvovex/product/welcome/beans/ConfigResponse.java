/*
 * Holds the start-up configuration once objectFromData has parsed it from JSON, whether a fresh
 * reply or the cached text. Gson sets the private fields by reflection, which is why the class has
 * getters only. Each nested type is filled the same way from its nested JSON object. A key missing
 * from the JSON leaves its field at the Java default: 0 for the ints, false for showAnonymous, and
 * null for the strings, lists and nested objects. Callers of getArticle, getSiteConfig and the
 * other object getters must therefore handle null.
 */
package com.galvovex.product.welcome.beans;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;

/**
 * The app configuration the server sends at start-up (getConfig), also kept as the cached config
 * (cache_config_appID_&lt;appId&gt;). Gson fills it by field name. It carries the splash page
 * (pageType 0 image, 1 web page; pageTime in seconds; article is the ad article the splash opens),
 * the site's addresses and share addresses, and the site settings for comments and questions.
 */
public class ConfigResponse {

    /**
     * The int fields need JSON numbers or numeric text; any other value makes Gson throw
     * JsonSyntaxException, so objectFromData returns null for the whole config.
     */
    private int pageType;
    private int pageTime;
    private String picUrlBig;
    private String picUrlMiddle;
    private String picSmall;
    private String pageUrl;
    /**
     * Null when the reply carries no article object.
     */
    private ArticleEntity article;
    private String template;
    private String version;
    private String ssoUrl;
    private String rootUrl;
    private String amucUrl;
    private String weatherUrl;
    private String activityUrl;
    private String articleShare;
    private String specialShare;
    private String liveShare;
    private String subjectShare;
    private String activityShare;
    private String baoliaoGroupId;
    private String paikeGroupId;
    private String qaShare;
    private String picShare;
    private String videoShare;
    private String phoneNo;
    private int siteID;
    /** E-paper periods, numeric text. */
    private String paperPeriods;
    /** Numeric text; absent means 0. */
    private String canRead;
    /**
     * Null when the reply has no siteConfig object; its discuss and qa can each be null in the
     * same way.
     */
    private SiteConfig siteConfig;

    /**
     * Parses a reply or the cached config; null for null text or text that does not parse.
     */
    public static ConfigResponse objectFromData(String str) {
        try {
            // Gson maps each JSON key to the field of the same name, nested objects included; keys
            // with no matching field are ignored.
            return new Gson().fromJson(str, ConfigResponse.class);
        } catch (JsonSyntaxException e) {
            // Only malformed JSON is caught here; the caller gets null just as for null text and
            // cannot tell the two cases apart.
            e.printStackTrace();
            return null;
        }
    }

    public int getPageType() {
        return pageType;
    }

    public int getPageTime() {
        return pageTime;
    }

    public String getPicUrlBig() {
        return picUrlBig;
    }

    public String getPicUrlMiddle() {
        return picUrlMiddle;
    }

    public String getPicSmall() {
        return picSmall;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public ArticleEntity getArticle() {
        return article;
    }

    public String getTemplate() {
        return template;
    }

    public String getVersion() {
        return version;
    }

    public String getSsoUrl() {
        return ssoUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getAmucUrl() {
        return amucUrl;
    }

    public String getWeatherUrl() {
        return weatherUrl;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getArticleShare() {
        return articleShare;
    }

    public String getSpecialShare() {
        return specialShare;
    }

    public String getLiveShare() {
        return liveShare;
    }

    public String getSubjectShare() {
        return subjectShare;
    }

    public String getActivityShare() {
        return activityShare;
    }

    public String getBaoliaoGroupId() {
        return baoliaoGroupId;
    }

    public String getPaikeGroupId() {
        return paikeGroupId;
    }

    public String getQaShare() {
        return qaShare;
    }

    public String getPicShare() {
        return picShare;
    }

    public String getVideoShare() {
        return videoShare;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getSiteID() {
        return siteID;
    }

    /**
     * The raw text as sent; nothing here parses it into a number.
     */
    public String getPaperPeriods() {
        return paperPeriods;
    }

    /**
     * Returns null when the key is absent; the caller is the one who reads that as 0.
     */
    public String getCanRead() {
        return canRead;
    }

    public SiteConfig getSiteConfig() {
        return siteConfig;
    }

    /**
     * The article the splash ad opens; passed in bundles, so Serializable.
     */
    public static class ArticleEntity implements Serializable {
        /**
         * Both stay 0 when the article object lacks them.
         */
        private int fileId;
        private int articleType;

        public int getFileId() {
            return fileId;
        }

        public int getArticleType() {
            return articleType;
        }
    }

    /**
     * Site settings for comments (discuss) and questions (qa).
     */
    public static class SiteConfig {
        private Discuss discuss;
        private Qa qa;

        public Discuss getDiscuss() {
            return discuss;
        }

        public Qa getQa() {
            return qa;
        }
    }

    /**
     * How comments are audited, and whether anonymous comments are offered.
     */
    public static class Discuss {
        private String auditType;
        /**
         * False when the key is missing.
         */
        private boolean showAnonymous;

        public String getAuditType() {
            return auditType;
        }

        public boolean isShowAnonymous() {
            return showAnonymous;
        }
    }

    /**
     * Question form limits (numeric text, characters) and the parties a question can be put to.
     */
    public static class Qa {
        /**
         * Public and named exactly as the JSON keys, so Gson fills them directly; they stay text
         * and the caller parses the number.
         */
        public String wordcount_title;
        public String wordcount_content;
        /**
         * Null when the reply has no askTo array.
         */
        private List<String> askTo;

        public List<String> getAskTo() {
            return askTo;
        }
    }
}
