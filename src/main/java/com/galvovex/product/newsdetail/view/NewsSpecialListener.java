package com.galvovex.product.newsdetail.view;

/**
 * The view of a special topic screen (NewsSpecialActivity). Nothing calls into it yet.
 */
public interface NewsSpecialListener {
}
