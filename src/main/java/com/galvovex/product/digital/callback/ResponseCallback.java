/*
 * Each request gets its own implementation; the e-paper fragments leave onStart empty and drop
 * replies for an issue no longer asked for.
 */
package com.galvovex.product.digital.callback;

/**
 * Result of an asynchronous request: onStart when it begins, then onSuccess or onFail.
 * T is the type of the delivered data; a failure carries the same type (an error text, a raw body,
 * or null).
 */
public interface ResponseCallback<T> {

    void onStart();

    void onSuccess(T t);

    void onFail(T t);
}
