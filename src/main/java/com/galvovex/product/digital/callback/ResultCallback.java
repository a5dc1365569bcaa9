package com.galvovex.product.digital.callback;

/**
 * Marks a presenter that reports a request's result of type T to its view; it adds no methods.
 */
public interface ResultCallback<T> {
}
