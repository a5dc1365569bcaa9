/*
 * Reports reading behaviour to two analytics channels. The first is an AnalyticsSdk instance, used
 * only while analyticsEnabled is true. The second is the static SHWAnalytics.recordEvent, whose
 * overload useFlagForEvents chooses. Callers get the singleton through getInstance, whose first
 * call configures AnalyticsSdk and builds the instance. Each record method logs and then submits
 * to the channels it uses; for SHWAnalytics it builds a parameter map with buildParams, which
 * reads the current account, the static pageUrl and application resources at call time. getUserId
 * supplies the user id to both channels, and buildListParams, queryValue and fetchKeywords serve
 * recommendation list and keyword lookups.
 */
package com.galvovex.product.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;

import com.galvovex.mobile.common.VerUpdateHelper;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.sdk.AnalyticsSdk;
import com.shuwen.analytics.SHWAnalytics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class EventSubmitUtil {

    /**
     * Application used for the account, resources, device id and screen size; it is replaced on
     * every getInstance call, not only the first.
     */
    private static ReaderApplication app;

    /**
     * Lazily created singleton; getInstance builds it once and returns the same object afterwards.
     */
    private static EventSubmitUtil instance;

    /**
     * While false, the AnalyticsSdk instance is never built, and every method that would use it
     * logs instead, so the null analytics field is never dereferenced.
     */
    private static boolean analyticsEnabled = true;
    /**
     * When true, every SHWAnalytics call uses the three-argument recordEvent overload with true;
     * otherwise it uses the two-argument one.
     */
    private static boolean useFlagForEvents = true;

    /**
     * Null when analyticsEnabled is false.
     */
    AnalyticsSdk analytics;
    /**
     * Set by callers and read by buildParams each time an event is built; a null value is sent as
     * the text "null" because it is concatenated with an empty string.
     */
    public static String pageUrl;

    private EventSubmitUtil(ReaderApplication app) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "init");
        if (analyticsEnabled) {
            this.app = app;
            TelephonyManager tm = (TelephonyManager) this.app.getSystemService(Context.TELEPHONY_SERVICE);
            // The static context, ids and gateway of AnalyticsSdk are assigned before the instance
            // is created below, so they are already in place when it is built.
            AnalyticsSdk.context = this.app;
            AnalyticsSdk.appId = "YOUR_APP_ID";
            AnalyticsSdk.devId = "YOUR_DEV_ID";
            AnalyticsSdk.gateway = this.app.getString(R.string.analytics_gateway);
            analytics = new AnalyticsSdk();
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
    }

    /**
     * Every call overwrites the static app even when the singleton exists, so buildParams and
     * getUserId use the application from the most recent call; the constructor runs only on the
     * first call.
     */
    public static EventSubmitUtil getInstance(ReaderApplication app) {
        EventSubmitUtil.app = app;
        if (instance == null)
            instance = new EventSubmitUtil(EventSubmitUtil.app);
        return instance;
    }

    /**
     * Builds the SHWAnalytics parameter map. commentsContent and videoUrl are optional, and each
     * adds keys only when non-null: leave, forward, praise and click events carry the nine base
     * keys, comment events add targetURL and comment, and video events add videoUrl.
     */
    private ArrayMap<String, String> buildParams(String fileId, String commentsContent, String videoUrl) {
        String userGender = "";
        String userAge = "";

        Account account = app.getAccount();
        if (account != null && account.getMember() != null) {
            userGender = account.getMember().getSex();
            // Sex code "1" maps to 男 and "2" to 女; any other code, including null, leaves the
            // field empty.
            if ("1".equals(userGender)) {
                userGender = "男";
            } else if ("2".equals(userGender)) {
                userGender = "女";
            } else {
                userGender = "";
            }
            String userBirthday = account.getMember().getBirthday();
            if (!StringUtil.isEmpty(userBirthday)) {
                Calendar cal = Calendar.getInstance();
                int currYear = cal.get(Calendar.YEAR);
                String year="" ;
                try {
                    // Age is the current year minus the first four characters read as an integer;
                    // a birthday shorter than four characters or with a non-numeric prefix throws,
                    // is caught, and leaves age empty.
                    year = userBirthday.substring(0, 4);
                    userAge = "" + (currYear - Integer.parseInt(year));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // getUserId's "-1" marker for a missing account becomes an empty userid here, while
        // buildListParams and the AnalyticsSdk calls pass "-1" through unchanged.
        String userId = this.getUserId().equals("-1") ? "" : this.getUserId();
        ArrayMap<String, String> parameters = new ArrayMap<String, String>();
        parameters.put("userid", userId);
        parameters.put("sex", userGender);
        parameters.put("profession", "");
        parameters.put("age", userAge);
        parameters.put("ip", ReaderApplication.ipAddress);
        parameters.put("targetID", fileId);
        parameters.put("url", "" + pageUrl);
        parameters.put("organization", app.getResources().getString(R.string.organization));
        parameters.put("applicationID", app.getResources().getString(R.string.applicationID));

        if (commentsContent != null) {
            parameters.put("targetURL", "" + pageUrl);
            parameters.put("comment", commentsContent);
        }

        if (videoUrl != null) {
            parameters.put("videoUrl", "" + videoUrl);
        }

        return parameters;
    }

    /**
     * 大数据：文章返回事件
     */
    public void recordLeave(String articleId, String articleColumn) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "返回事件");
        if (analyticsEnabled) {
            // The "~" argument is the same string that the other submit calls pass and that
            // buildListParams sends as its separator.
            analytics.submitLeaveEvent(getUserId(), articleColumn, articleId, "~");
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
        if (useFlagForEvents) {
            SHWAnalytics.recordEvent("leave", this.buildParams(articleId, null, null), true);
        } else {
            SHWAnalytics.recordEvent("leave", this.buildParams(articleId, null, null));
        }
    }

    /**
     * 大数据：文章分享事件
     */
    public void recordForward(String articleId, String articleColumn) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "文章分享事件：" + "fileId：" + articleId + "columnName" + articleColumn);
        if (analyticsEnabled) {
            analytics.submitShareEvent(getUserId(), articleColumn, articleId, "~");
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
        if (useFlagForEvents) {
            SHWAnalytics.recordEvent("forward", this.buildParams(articleId, null, null), true);
        } else {
            SHWAnalytics.recordEvent("forward", this.buildParams(articleId, null, null));
        }
    }

    /**
     * 大数据：文章浏览事件
     */
    public void recordView(String articleId, String articleColumn) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "文章浏览事件：" + "fileId：" + articleId + "columnName" + articleColumn);
        // Views reach only AnalyticsSdk; unlike leave, forward, click and comment events, no
        // SHWAnalytics event is recorded.
        if (analyticsEnabled) {
            analytics.submitViewEvent(getUserId(), articleColumn, articleId, "~");
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
    }

    /**
     * 大数据：列表视频播放事件
     */
    public void recordVideoPlay(String articleId, String videoUrl) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "列表视频播放事件：" + "fileId：" + articleId);
        // Video plays, like praises, go only to SHWAnalytics, so they are recorded even when
        // analyticsEnabled is false.
        if (useFlagForEvents) {
            SHWAnalytics.recordEvent("playVideo", this.buildParams(articleId, null, videoUrl), true);
        } else {
            SHWAnalytics.recordEvent("playVideo", this.buildParams(articleId, null, videoUrl));
        }
    }

    /**
     * 大数据：应用 关闭 事件
     */
    public void recordAppClose() {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "提交应用 关闭 事件");
        if (analyticsEnabled) {
            // App close is sent only to AnalyticsSdk.
            analytics.submitAppCloseEvent(getUserId());
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
    }

    /**
     * Returns "-1" when there is no account. If getMember() returns null, the resulting exception
     * is caught and "-1" is kept; otherwise the member's uid is returned as is.
     */
    private String getUserId() {
        Account account = app.getAccount();
        String userId = "-1";
        if (account == null) {
            userId = "-1";
        } else {
            try {
                userId = account.getMember().getUid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    /**
     * 大数据：文章点赞事件
     */
    public void recordPraise(String articleId) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "点赞事件：" + "fileId：" + articleId);
        if (useFlagForEvents) {
            SHWAnalytics.recordEvent("praise", this.buildParams(articleId, null, null), true);
        } else {
            SHWAnalytics.recordEvent("praise", this.buildParams(articleId, null, null));
        }
    }

    /**
     * 大数据：文章点击事件
     */
    public void recordClick(String articleId, String articleColumn, boolean newsDetail) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "文章点击事件");
        if (analyticsEnabled) {
            // Detail-page clicks pass the same bid string that buildListParams and queryValue use;
            // other clicks pass an empty one.
            String leader = newsDetail ? "YOUR_BID" : "";
            analytics.submitClickEvent(getUserId(), articleColumn, articleId, leader, "testa", "~");
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
        if (useFlagForEvents) {
            // On the SHWAnalytics side, click events are named "comeIn".
            SHWAnalytics.recordEvent("comeIn", this.buildParams(articleId, null, null), true);
        } else {
            SHWAnalytics.recordEvent("comeIn", this.buildParams(articleId, null, null));
        }
    }

    /**
     * 获取设备型号
     */
    private String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 大数据：文章评论事件
     */
    public void recordComment(String articleId, String articleColumn, String commentsContent) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "文章评论事件：" + "fileId：" + articleId + "columnName" + articleColumn);
        if (analyticsEnabled) {
            analytics.submitCommentEvent(getUserId(), articleColumn, articleId, "~");
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
        if (useFlagForEvents) {
            // Only comment events pass commentsContent, which adds targetURL and comment to the
            // map.
            SHWAnalytics.recordEvent("comment", this.buildParams(articleId, commentsContent, null), true);
        } else {
            SHWAnalytics.recordEvent("comment", this.buildParams(articleId, commentsContent, null));
        }
    }

    /**
     * 大数据：拼列表接口工具方法
     */
    public HashMap<String, String> buildListParams(String articleColumn, int nextPage) {
        // Request parameters for a page of 20 recommended items: count is fixed at 20 and start is
        // nextPage times 20, so nextPage 0 starts at 0 and nextPage 2 at 40. t is the current time
        // in milliseconds, uid keeps the "-1" marker for users without an account, and appid is
        // the static AnalyticsSdk.appId set in the constructor.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("appid", AnalyticsSdk.appId);
        parameters.put("dev", app.deviceId);
        parameters.put("t", "" + System.currentTimeMillis());
        parameters.put("uid", this.getUserId());
        parameters.put("aid", "");
        parameters.put("bid", "YOUR_BID");
        parameters.put("cname", articleColumn);
        parameters.put("separator", "~");
        parameters.put("rule", "");
        parameters.put("rule_view", "true");
        parameters.put("param_view", "true");
        parameters.put("row", "0");
        parameters.put("attrs", "aid,title");
        parameters.put("debug", "false");
        parameters.put("count", "20");
        parameters.put("siteID", "" + ReaderApplication.siteId);
        parameters.put("start", "" + nextPage * 20);
        return parameters;
    }

    /**
     * 大数据：应用初始化事件
     */
    public void recordAppInit() {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "提交应用初始化事件");
        if (analyticsEnabled) {
            // The OS version, screen size, model and device id are only logged; the submitted
            // event carries the user id and the current version name, passed twice.
            String osv = Build.VERSION.RELEASE;
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "osv:" + osv);
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "w:" + app.screenWidth);
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "h:" + app.screenHeight);
            String type = this.getDeviceModel();
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "type:" + type);
            String devId = app.deviceId;
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "devId:" + devId);
            PackageInfo pi = VerUpdateHelper.getVersionCur(app);
            String ver = pi.versionName;
            analytics.submitAppInitEvent(getUserId(), ver, ver);
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
    }

    /**
     * 大数据：文章收藏事件
     */
    public void recordCollect(String articleId, String articleColumn) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "文章收藏事件：" + "fileId：" + articleId + "columnName" + articleColumn);
        if (analyticsEnabled) {
            analytics.submitCollectEvent(getUserId(), articleColumn, articleId, "~");
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
    }

    /**
     * 大数据：栏目点击事件
     */
    public void recordColumnClick(String columnId) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "栏目点击事件：" + columnId);
        if (analyticsEnabled) {
            analytics.submitColumnClickEvent(getUserId(), columnId, "~");
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
    }

    /**
     * 大数据：获取大数据查询关键字
     */
    public String queryValue(String keywords, String articleColumn) {
        String result = "";
        if (analyticsEnabled) {
            // Returns an empty string when analytics is disabled, otherwise whatever the SDK
            // returns.
            result = analytics.queryValue(getUserId(), keywords, "YOUR_BID", articleColumn);
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
        return result;
    }

    /**
     * 大数据：推荐展示事件
     */
    public void recordRecommendShow(String articleId, int position) {
        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "推荐展示事件：" + articleId);
        if (analyticsEnabled) {
            // position is sent as its decimal string; the remaining arguments are fixed values.
            analytics.submitRecommendShowEvent(getUserId(), articleId, "", "YOUR_BID", position + "", "testa", "~", "false");
        } else {
            LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
        }
    }

    /**
     * 大数据：大数据获取关键字主入口
     */
    public HashMap<String, Object> fetchKeywords(String articleId) {
        // Parses the keyword response in two stages. The outer JSON's "Data" field is read as text
        // and parsed again as an object, and each of its keys is copied into the map. For a
        // response {"Data":{"a":1}} the map holds a=1. An empty or "null" response or Data yields
        // an empty map, and a parse error is caught, returning the keys copied so far.
        HashMap<String, Object> keywordMap = new HashMap<>();
        try {
            String str = "";
            if (analyticsEnabled) {
                str = analytics.getKeywords(AnalyticsSdk.appId, "YOUR_BID", false);
                LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "getkeywords: str:" + str);
                if (!StringUtil.isEmpty(str) && !str.equals("null")) {
                    JSONObject jsonData = new JSONObject(str);
                    if (jsonData.length() > 0) {
                        String data = jsonData.optString("Data");
                        LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "getkeywords: data:" + data);
                        if (!StringUtil.isEmpty(data) && !data.equals("null")) {
                            JSONObject jsonObj = new JSONObject(data);
                            if (jsonObj.length() > 0) {
                                Iterator it = jsonObj.keys();
                                while (it.hasNext()) {
                                    String key = it.next().toString();
                                    // Values keep their org.json types, so nested objects arrive
                                    // as JSONObject and arrays as JSONArray.
                                    keywordMap.put(key, jsonObj.get(key));
                                }
                            }
                        }
                    }
                }
            } else {
                LogUtil.logInfo(EventSubmitUtil.class.getSimpleName(), "大数据已禁用");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keywordMap;
    }
}
