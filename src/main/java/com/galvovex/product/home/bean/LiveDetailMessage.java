/*
 * One-field EventBus payload: subscribers registered for LiveDetailMessage get the live room's
 * state in livingResponse.
 */
package com.galvovex.product.home.bean;

import com.galvovex.product.newsdetail.bean.LivingResponse;

/**
 * EventBus message carrying the latest state of a live room.
 */
public class LiveDetailMessage {

    public LivingResponse livingResponse;

    public LiveDetailMessage(LivingResponse livingResponse) {
        this.livingResponse = livingResponse;
    }
}
