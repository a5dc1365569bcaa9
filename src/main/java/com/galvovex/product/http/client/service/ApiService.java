/*
 * Declares the Retrofit calls that ServiceFactory implements; each call names its full address
 * through @Url, and each answers the body as a plain String.
 */
package com.galvovex.product.http.client.service;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Calls on any address: a plain GET, and the member centre's signed form POST.
 */
public interface ApiService {

    /**
     * A relative url is resolved against the factory's base URL, and a full address replaces it.
     */
    @GET
    Call<String> get(@Url String url);

    /**
     * The seven named fields are sent next to the entries of params in the same form body.
     */
    @FormUrlEncoded
    @POST
    Call<String> postWithSign(@Url String url, @FieldMap HashMap<String, Object> params,
                              @Field("keys") String keys, @Field("devid") String devid,
                              @Field("random") String random, @Field("timestamp") String timestamp,
                              @Field("token") String token, @Field("version") String version,
                              @Field("sign") String sign);
}
