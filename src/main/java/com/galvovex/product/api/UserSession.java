/*
 * Holds the signed-in user's name and id in static fields. It also groups small value classes that
 * carry page numbers, keywords, flags, counts, beans, or an int pair with an object between
 * callers. The constructor writes the statics, so building a UserSession changes the values that
 * every other reader of the class sees. The empty Tag classes carry no data; only their type tells
 * a receiver what is meant.
 */
package com.galvovex.product.api;

import com.galvovex.product.bean.Column;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.question.bean.QuestionListBean;

public class UserSession {
    /**
     * Static and shared by every instance; the last UserSession constructed decides both values.
     */
    public static String userName;
    public static int userId;

    /**
     * Assigns the static fields through this. new UserSession(5, "a") followed by new
     * UserSession(7, "b") leaves userId 7 and userName b for all readers.
     */
    public UserSession(int userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * EventPayload, DataPayload and ResultPayload hold the same two ints and object; a receiver
     * can tell them apart only by their class.
     */
    public static class EventPayload {
        public int first;
        public int second;
        public Object payload;

        public EventPayload(int first, int second, Object payload) {
            this.first = first;
            this.second = second;
            this.payload = payload;
        }
    }

    public static class DataPayload {
        public int first;
        public int second;
        public Object payload;

        public DataPayload(int first, int second, Object payload) {
            this.first = first;
            this.second = second;
            this.payload = payload;
        }
    }

    public static class ResultPayload {
        public int first;
        public int second;
        public Object payload;

        public ResultPayload(int first, int second, Object payload) {
            this.first = first;
            this.second = second;
            this.payload = payload;
        }
    }

    public static class FlagBean {
        public boolean flag;

        public FlagBean(boolean flag) {
            this.flag = flag;
        }
    }

    public static class FlagMessageBean {
        public boolean enabled;
        public String message;

        public FlagMessageBean(boolean enabled, String message) {
            this.enabled = enabled;
            this.message = message;
        }
    }

    public static class CountBean {
        public int count;

        public CountBean(int count) {
            this.count = count;
        }
    }

    /**
     * Has no constructor taking a value, so checked starts false until it is set.
     */
    public static class CheckBean {
        public boolean checked;
    }

    /**
     * Has no fields; an instance signals by its type alone, as do the other Tag classes below.
     */
    public static class RefreshTag {
    }

    public static class ClearTag {
    }

    public static class DeleteTag {
    }

    public static class ResetTag {
    }

    public static class LoadTag {
    }

    public static class ExitTag {
    }

    /**
     * Stores page as index and keeps keyword in the bean. PageBean, SiteBean and QuestionBean do
     * the same.
     */
    public static class IndexBean {
        public int index;
        public String keyword;

        public IndexBean(int page, String keyword) {
            this.index = page;
            this.keyword = keyword;
        }
    }

    public static class PageBean {
        public int page;
        public String keyword;

        public PageBean(int page, String keyword) {
            this.page = page;
            this.keyword = keyword;
        }
    }

    public static class SiteBean {
        public int siteId;
        public String keyword;

        public SiteBean(int siteId, String keyword) {
            this.siteId = siteId;
            this.keyword = keyword;
        }
    }

    public static class QuestionIdBean {
        public int id;

        public QuestionIdBean(int qaId, QuestionListBean item) {
            this.id = qaId;
        }
    }

    public static class QuestionBean {
        public QuestionListBean bean;
        public String keyword;

        public QuestionBean(QuestionListBean item, String keyword) {
            this.bean = item;
            this.keyword = keyword;
        }
    }

    public static class ColumnBean {
        public Column column;

        public ColumnBean(Column column) {
            this.column = column;
        }
    }

    public static class AccountBean {
        public Account account;

        public AccountBean(Account account) {
            this.account = account;
        }
    }
}
