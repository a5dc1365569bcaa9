/*
 * Gson target for a reply's code and error. isSuccess compares text, so a missing code counts as
 * failure and never throws.
 */
package com.galvovex.product.memberCenter.beans;

/**
 * The common part of a member-centre reply: code "1" is success, error the reason otherwise.
 */
public class ResultBean {

    public String code;
    public String error;

    public boolean isSuccess() {
        return "1".equals(code);
    }
}
