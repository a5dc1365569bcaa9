/*
 * Converts between JSON text and the app's bean types through one shared Gson instance. Methods
 * that return generic lists build their target type with an anonymous TypeToken subclass. That
 * keeps the element type that erasure would otherwise drop, so Gson produces lists of beans rather
 * than of generic maps.
 */
package com.galvovex.product.util;

import com.galvovex.product.askgov.bean.AskGovBean;
import com.galvovex.product.bean.Column;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.newsdetail.bean.FocusData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 这里面只放置涉及Bean类型的解析和Json的互相转换。
 */
public class JsonUtil {

    /**
     * Shared by every method, since one Gson instance can be reused across calls.
     */
    static Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static String toJsonMapList(ArrayList<HashMap<String, String>> mapList) {
        Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType();
        return gson.toJson(mapList, type);
    }

    public static ArrayList<Comment.Attachment> parseAttachments(String attachmentsStr) {
        Type type = new TypeToken<ArrayList<Comment.Attachment>>() {
        }.getType();
        // Null input gives null; malformed JSON makes Gson throw JsonSyntaxException, which these
        // methods do not catch.
        return gson.fromJson(attachmentsStr, type);
    }


    public static ArrayList<FocusData> parseFocusData(String focusInfoStr) {
        Type type = new TypeToken<ArrayList<FocusData>>() {
        }.getType();
        return gson.fromJson(focusInfoStr, type);
    }

    public static ArrayList<Column> parseColumns(String columnsStr) {
        Type type = new TypeToken<ArrayList<Column>>() {
        }.getType();
        return gson.fromJson(columnsStr, type);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String columnsToJson(ArrayList<Column> cacheableColumns) {
        Type type = new TypeToken<ArrayList<Column>>() {}.getType();
        return gson.toJson(cacheableColumns, type);
    }

    public static ArrayList<AskGovBean> parseAskGovBeans(String jsonMyAsk) {
        Type type = new TypeToken<ArrayList<AskGovBean>>() {
        }.getType();
        return gson.fromJson(jsonMyAsk, type);
    }

    /**
     * Returns Object, so the caller casts to the type it passed in.
     */
    public static Object parseWithType(String respStr, Type type) {
        return gson.fromJson(respStr, type);
    }

    public static ArrayList<Map<String,String>> parseMapList(String jsonDataStr) {
        Type type = new TypeToken<ArrayList<Map<String,String>>>() {
        }.getType();
        return gson.fromJson(jsonDataStr, type);
    }
}
