/*
 * Builds a new Retrofit instance on each call, on ReaderApplication.serverUrl with the scalars
 * converter, and returns an implementation of the given call interface, such as ApiService.
 */
package com.galvovex.product.http.client.service;

import com.galvovex.product.ReaderApplication;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Makes Retrofit services whose calls take their whole address (@Url) and answer the body as text.
 */
public class ServiceFactory {

    public static <T> T createService(Class<T> serviceClass) {
        // Nothing is shared between calls. baseUrl throws IllegalArgumentException when serverUrl
        // is not a valid URL ending in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ReaderApplication.serverUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
