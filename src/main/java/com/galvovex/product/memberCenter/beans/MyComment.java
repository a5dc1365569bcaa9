/*
 * Parses the myDiscuss and myDiscussReply replies with Gson into a MyComment that holds ListEntity
 * rows. Reply rows carry an Info with the parent comment's text, and rows whose JSON has no info
 * object leave it null.
 */
package com.galvovex.product.memberCenter.beans;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of myDiscuss and myDiscussReply: one page of the user's comments, or of the replies to
 * them.
 */
public class MyComment {

    /**
     * Declared as ArrayList so that Gson builds that type. It stays null when the reply has no
     * list key.
     */
    private ArrayList<ListEntity> list;

    public static MyComment objectFromData(String str) {
        // Unlike Account.objectFromData, this does not catch JsonSyntaxException, so a malformed
        // reply throws to the caller. Null text gives null.
        return new Gson().fromJson(str, MyComment.class);
    }

    /**
     * The page's comments; an ArrayList, as the callers cast it.
     */
    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One comment of the page: its text and time, who wrote it, the commented item (id, type,
     * title), and (for a reply) the comment it answers under info.
     */
    public static class ListEntity {
        private int newsId;
        private String articleType;
        private String content;
        private String created;
        private String userName;
        private String articleTitle;
        /**
         * Null for a row without an info object, so test getInfo() before calling
         * getParentContent().
         */
        private Info info;

        public int getNewsId() {
            return newsId;
        }

        public String getArticleType() {
            return articleType;
        }

        public String getContent() {
            return content;
        }

        public String getCreated() {
            return created;
        }

        public String getUserName() {
            return userName;
        }

        public String getArticleTitle() {
            return articleTitle;
        }

        public Info getInfo() {
            return info;
        }
    }

    /**
     * The comment a reply answers.
     */
    public static class Info {
        private String parentContent;

        public String getParentContent() {
            return parentContent;
        }
    }
}
