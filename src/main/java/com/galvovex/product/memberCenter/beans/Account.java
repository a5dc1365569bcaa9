/*
 * Maps the member-centre JSON reply onto private fields through Gson. objectFromData turns text
 * into an Account whose nested MemberEntity and Value mirror the reply's member and value objects.
 * The same text serves as the cached login, and MemberEntity's setters let callers change profile
 * fields on a parsed copy.
 */
package com.galvovex.product.memberCenter.beans;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The member-centre reply to a login, registration or profile change, also kept as the cached
 * login (login_siteID_&lt;siteId&gt;). code "1" is success; member holds the signed-in user, value
 * the third-party state (isOpen 1: the account still has to be bound to a phone).
 */
public class Account {

    private String code;
    private String msg;
    /**
     * Gson sets this only when the JSON has a key of exactly this name; otherwise it stays false.
     */
    private boolean isThirdPartyLogin;
    private MemberEntity member;
    private Value value;

    /**
     * Parses a reply or the cached login; null for null text or text that does not parse.
     */
    public static Account objectFromData(String str) {
        try {
            // Gson fills fields by name without calling any setter. Keys missing from the text
            // leave fields null, 0 or false, and keys without a field are ignored.
            return new Gson().fromJson(str, Account.class);
        } catch (JsonSyntaxException e) {
            // The trace goes to the log and the caller gets null, so every caller must test the
            // result before using a getter.
            e.printStackTrace();
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * true when the user signed in through QQ, WeChat or Weibo.
     */
    public boolean getIsThirdPartyLogin() {
        return isThirdPartyLogin;
    }

    public MemberEntity getMember() {
        return member;
    }

    public Value getValue() {
        return value;
    }

    /**
     * The signed-in user. uid is the member-centre id (numeric text), userid the news-server user
     * id; sex is "1" (male) or "2" (female).
     */
    public static class MemberEntity {
        /**
         * Every field is a String. Gson also accepts a JSON number for a String field and keeps
         * its text, so a uid or score sent as a number still parses.
         */
        private String uid;
        private String userid;
        private String token;
        private String username;
        private String nickname;
        private String email;
        private String birthday;
        private String phone;
        private String sex;
        private String score;
        private String head;

        public String getUid() {
            return uid;
        }

        public String getUserid() {
            return userid;
        }

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Only the profile fields have setters. uid, userid, token, username, email and score
         * change only when a new reply is parsed.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getEmail() {
            return email;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getScore() {
            return score;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }
    }

    /**
     * isOpen 1 means a third-party login has no phone account yet; uid and phone are those of the
     * account the reply is about.
     */
    public static class Value {
        /**
         * An int, so both a JSON number 1 and the numeric text "1" parse. A reply without isOpen
         * leaves it 0.
         */
        private int isOpen;
        private String uid;
        private String phone;

        /**
         * Returns the raw flag, not a boolean. Only the value 1 carries the meaning given above.
         */
        public int isOpen() {
            return isOpen;
        }

        public String getUid() {
            return uid;
        }

        public String getPhone() {
            return phone;
        }
    }
}
