/*
 * Holds one comment with its nested replies, which are Comment objects too, its image attachments
 * and an optional quoted parent. Only content and countPraise have setters; the adapter raises
 * countPraise in place after a praise.
 */
package com.galvovex.product.comment.bean;

import java.util.ArrayList;

/**
 * One comment of a comment list reply. Gson fills it by field name.
 */
public class Comment {

    /**
     * Public as well as read through getId; the praise request and LocalCommentStore lookups use
     * this id.
     */
    public int id;
    String userName;
    String content;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    String created;
    String userIcon;
    int countPraise;
    /**
     * Replies shown under the comment; null when the reply has none.
     */
    ArrayList<Comment> topDiscuss;
    ArrayList<Attachment> attachments;
    /**
     * The quoted parent comment; parentTime is blank when there is none.
     */
    public Info info;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public int getCountPraise() {
        return countPraise;
    }

    public void setCountPraise(int countPraise) {
        this.countPraise = countPraise;
    }

    public ArrayList<Comment> getTopDiscuss() {
        return topDiscuss;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * An image attached to the comment.
     */
    public static class Attachment {
        public String url;
    }

    /**
     * The quoted parent's time, author, text and images, as plain public fields.
     */
    public static class Info {
        public String parentTime;
        public String parentUser;
        public String parentContent;
        public ArrayList<ParentAtts> parentAtts;
    }

    /**
     * An image attached to the quoted parent comment.
     */
    public static class ParentAtts {
        public String url;
    }
}
