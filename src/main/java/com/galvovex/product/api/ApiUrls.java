/*
 * Builds the addresses that the member-centre and personal-list screens request, and creates the
 * Retrofit calls that fetch them. Member-centre addresses append a fixed path to
 * ReaderApplication's memberCenterUrl. Several getters simply return another getter's address.
 * List addresses append a query string of page, user and siteID to serverUrl and log the result.
 * requestCall wraps an address in a GET. postSignedRequest uses the nested Signer to list the
 * parameter keys, derive a per-request secret from devid, a random nonce, the time, token and
 * version, sign every parameter with it, and post all of these together. Neither method starts the
 * call; the caller enqueues it.
 */
package com.galvovex.product.api;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.http.client.service.ApiService;
import com.galvovex.product.http.client.service.ServiceFactory;
import com.galvovex.product.util.EncryptUtils;
import com.galvovex.product.util.LogUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import retrofit2.Call;

public class ApiUrls {
    /**
     * Read and written under double-checked locking. volatile makes the fully built instance
     * visible to threads that skip the synchronized block.
     */
    private static volatile ApiUrls instance;
    private static final String TAG = "ApiUrls";
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    /**
     * This runs once, when the class is initialised. The application instance and its resources
     * must therefore already exist the first time ApiUrls is touched.
     */
    private static String rootUrl = ReaderApplication.getInstance().getResources().getString(R.string.app_global_address);

    private ApiUrls() {
    }

    public static ApiUrls getInstance() {
        if (instance == null) {
            synchronized (ApiUrls.class) {
                if (instance == null) {
                    instance = new ApiUrls();

                    // The service is first created here, inside the lock. requestCall and
                    // postSignedRequest each replace it with a new one before use.
                    apiService = ServiceFactory.createService(ApiService.class);
                }
            }
        }
        return instance;
    }

    //修改手机号
    public String getChangePhoneUrl() {
        // memberCenterUrl is read on every call, so a changed base applies to the next address
        // built. Each member-centre path starts with '/', so a base ending in '/' would produce a
        // double slash.
        return ReaderApplication.getInstance().memberCenterUrl + "/changePhone";
    }




    //用户登录
    public String getLoginUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/login";
    }

    public String getModifyUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/modify";
    }


    //注册
    public String getRegisterUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/register";
    }

    //绑定三方账号
    public String getBindUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/bind";
    }

    //第三方登录
    public String getLoginByOtherUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/loginByOther";
    }

    //解绑三方登录
    public String getUnbindUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/unbind";
    }

    public String getBindFromOtherUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/bindFromOther";
    }

    //注销登录
    public String getLogoutUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/logout";
    }

    //忘记密码
    public String getForgetPasswordUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/forgetPassword";
    }

    //更新密码
    public String getUpdatePasswordUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/updatePassword";
    }

    //开户
    public String getOpenAccountsUrl() {
        return ReaderApplication.getInstance().memberCenterUrl + "/openAccounts";
    }

    /**
     * Phone and password login; the same address as getLoginUrl.
     */
    public String getAccountLoginUrl() {
        return getLoginUrl();
    }

    /**
     * Third-party login; the same address as getLoginByOtherUrl.
     */
    public String getOtherLoginUrl() {
        return getLoginByOtherUrl();
    }

    /**
     * Binds a third-party account to the user; the same address as getBindUrl.
     */
    public String getBindAccountUrl() {
        return getBindUrl();
    }

    /**
     * Lists the third-party accounts bound to uid; the same address as getOpenAccountsUrl.
     */
    public String getBindInfoUrl() {
        return getOpenAccountsUrl();
    }

    /**
     * Saves nickname, sex and birthday; the same address as getModifyUrl.
     */
    public String getUpdateProfileUrl() {
        return getModifyUrl();
    }

    /**
     * Releases this device's login (uid, devid, token); the same address as getLogoutUrl.
     */
    public String getBindDeviceUrl() {
        return getLogoutUrl();
    }

    /**
     * Changes the bound phone; the same address as getChangePhoneUrl.
     */
    public String getBindPhoneUrl() {
        return getChangePhoneUrl();
    }

    /**
     * Changes the password; the same address as getUpdatePasswordUrl.
     */
    public String getChangePasswordUrl() {
        return getUpdatePasswordUrl();
    }

    //我的活动列表
    public String getMyActivityUrl(int page, String userID) {
        // serverUrl is joined to the path with no separator, so it must end with '/'. Page 2 and
        // user u1 give <serverUrl>myActivityList?page=2&userID=u1&siteID=<siteId>. Values are
        // inserted without URL encoding.
        String activityUrl = ReaderApplication.getInstance().serverUrl + "myActivityList?page=" + page + "&userID=" + userID + "&siteID=" + ReaderApplication.siteId;

        LogUtil.logVerbose(TAG, "-getMyActivityUrl- " + activityUrl);
        return activityUrl;
    }

    //我的评论列表
    public String getMyDiscussUrl(int page, String userID) {
        String discussUrl = ReaderApplication.getInstance().serverUrl + "myDiscuss?userID=" + userID + "&siteID=" + ReaderApplication.siteId + "&page=" + page;
        LogUtil.logInfo(TAG, TAG + "-loadingData-" + discussUrl);
        return discussUrl;
    }

    //消息列表
    public String getMessageUrl(int page) {
        String messageUrl = ReaderApplication.getInstance().serverUrl + "message?page=" + page + "&siteID=" + ReaderApplication.siteId;
        LogUtil.logInfo(TAG, TAG + "-loadingData-" + messageUrl);
        return messageUrl;
    }

    //我的提问
    public String getMyQaUrl(int page, String userId) {
        String myQaUrl = ReaderApplication.getInstance().serverUrl + "myQA?page=" + page + "&userID=" + userId + "&siteID="
                + ReaderApplication.siteId;

        LogUtil.logInfo(TAG, TAG + "-getMyAskGovUrl-" + myQaUrl);
        return myQaUrl;
    }

    //我的提问
    public String getMyQuestionUrl(int start, String siteId, String readerId, int lastFileId) {
        // The page size is fixed at 20, and paging uses both start and lastFileId. Unlike the
        // other list addresses, the site comes from the siteId argument, not from
        // ReaderApplication.siteId.
        String questionUrl = ReaderApplication.getInstance().serverUrl + "myQuestion?siteID="
                + siteId
                + "&userID="
                + readerId
                + "&start="
                + start + "&count=" + 20 + "&lastFileId="
                + lastFileId;
        LogUtil.logInfo(TAG, TAG + "-loadingData-"
                + questionUrl);
        return questionUrl;
    }

    /**
     * 我的收藏接口
     */
    public String getMyFavUrl(int page, String userID) {
        // This address spells the site key siteId, while the other list addresses use siteID.
        String favUrl = ReaderApplication.getInstance().serverUrl + "myFav?page=" + page + "&siteId=" + ReaderApplication.siteId + "&userID=" + userID;
        LogUtil.logInfo(TAG, TAG + "-loadingData-" + favUrl);
        return favUrl;
    }

    /**
     * 我的评论回复接口
     */
    public String getMyDiscussReplyUrl(int page, String userID) {
        String replyUrl = ReaderApplication.getInstance().serverUrl + "myDiscussReply?page=" + page + "&siteID=" + ReaderApplication.siteId + "&userID=" + userID;
        LogUtil.logInfo(TAG, TAG + "-loadingData-" + replyUrl);
        return replyUrl;
    }

    /**
     * 我关注作者接口
     */
    public String getMyAuthorViewUrl(int page, String id) {
        // The caller's id is sent under the key id, not userID.
        String authorViewUrl = ReaderApplication.getInstance().serverUrl + "myAuthorView?page=" + page + "&siteID=" + ReaderApplication.siteId + "&id=" + id;
        LogUtil.logInfo(TAG, TAG + "-loadingData-" + authorViewUrl);
        return authorViewUrl;
    }

    /**
     * 上传用户头像
     */
    public String getUploadPortraitUrl(String uid) {
        LogUtil.logDebug("devlog", ReaderApplication.getInstance().serverUrl + "amuc/api/member/uploadPortrait?" + "uid=" + uid);
        // The upload address sits under serverUrl, with uid as the only query value. The same
        // string is built twice, once for the log and once for the return.
        return ReaderApplication.getInstance().serverUrl + "amuc/api/member/uploadPortrait?" + "uid=" + uid;
    }

    /**
     * Shared by all calls and replaced on every request, so the field holds whichever service was
     * created last.
     */
    private static ApiService apiService;

    /**
     * Returns an unstarted GET Call for a complete address; the caller must enqueue or execute it.
     */
    public Call requestCall(String url) {
        apiService = ServiceFactory.createService(ApiService.class);
        return apiService.get(url);
    }

    /**
     * Worked example: params {uid=5, devid=d1}, no token, version v. keys becomes devid,uid. The
     * secret is md5 of devid=d1&random=<nonce>&timestamp=<millis>&token=&version=v. sign is md5 of
     * devid=d1&uid=5&secret=<that secret>. Keys must be Strings, because Signer casts each one.
     */
    public Call postSignedRequest(String url, HashMap params, String version) {
        String keys = Signer.joinKeys(params);
        String devid = "";
        // devid and token are taken from params when present. Otherwise they are signed and sent
        // as empty strings.
        if (params.containsKey("devid"))
            devid = params.get("devid").toString();
        // A fresh nonce and a millisecond timestamp make the signature differ between requests
        // that have identical parameters.
        String random = String.valueOf(NONCE_RANDOM.nextDouble());
        String timestamp = String.valueOf(System.currentTimeMillis());
        String token = "";
        if (params.containsKey("token"))
            token = params.get("token").toString();
        String sign = Signer.signParams(params, Signer.md5Secret(devid, random, timestamp, token, version));
        apiService = ServiceFactory.createService(ApiService.class);
        // Every value that went into the signature is passed to postWithSign alongside the
        // parameters and sign itself.
        return apiService.postWithSign(url, params, keys, devid, random, timestamp, token, version, sign);
    }

    static class Signer {

        //获取所有参数的key，且按照字典序进行顺序
        public static String joinKeys(HashMap params) {
            // TreeMap orders the keys by String natural order, so {uid, token, devid} gives
            // devid,token,uid whatever the HashMap order. A null key would make the TreeMap
            // constructor throw.
            StringBuffer keys = new StringBuffer();
            TreeMap<String, String> paramSet = new TreeMap<String, String>(params);
            Iterator iter = paramSet.keySet().iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                keys.append(key).append(",");
            }

            String paramStr = keys.toString();

            // Only an empty map leaves no trailing comma, and it yields an empty string.
            if (paramStr.endsWith(","))
                paramStr = paramStr.substring(0, paramStr.length() - 1);
            else
                paramStr = "";

            return paramStr;
        }

        //对原加密字符串md5加密
        public static String md5Secret(String devid, String random, String timestamp, String token, String version) {

            // The field order and labels are fixed, and empty values still appear (for example,
            // token= with nothing after it). Changing the order or any label changes the digest.
            StringBuffer buffer = new StringBuffer();
            String secret = buffer.append("devid=").
                    append(devid).
                    append("&random=").
                    append(random).
                    append("&timestamp=").
                    append(timestamp).
                    append("&token=").
                    append(token).
                    append("&version=").
                    append(version).toString();

            return EncryptUtils.md5(secret);
        }

        public static String signParams(HashMap params, String secret) {

            // Values are appended through StringBuffer.append(Object), so a null value appears as
            // the text null. Each pair ends with '&' and secret is the last pair, so {a=1, b=2}
            // with secret s hashes a=1&b=2&secret=s.
            StringBuffer buffer = new StringBuffer();
            //对所有请求参数按照字典序排序
            TreeMap<String, Object> paramSet = new TreeMap<String, Object>(params);
            //遍历排序的字典,并拼接"key=value"格式
            for (String key : paramSet.keySet()) {
                buffer.append(key).append("=").append(paramSet.get(key)).append("&");
            }

            //整个参数的最后拼接上加密后的字符串
            buffer.append("secret=").append(secret);

            return EncryptUtils.md5(buffer.toString());
        }
    }
}
