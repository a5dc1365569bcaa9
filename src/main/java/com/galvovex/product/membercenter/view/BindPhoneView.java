/*
 * Single callback reporting the phone change, as a success flag plus message text.
 */
package com.galvovex.product.membercenter.view;

/**
 * The change-phone screen: gets the raw reply body on success, the error text on failure.
 */
public interface BindPhoneView {

    void onBindPhoneResult(boolean success, String message);
}
