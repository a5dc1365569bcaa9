/*
 * Links the member account with QQ, WeChat and Sina Weibo through ShareSDK and the member-center
 * API. authorize either posts an unbind request directly or starts a platform's user-info action.
 * The platform answers through onComplete, onCancel or onError, and onComplete posts the bind
 * request using the account and requestTag that authorize stored in fields. Each API call has its
 * own ResponseCallback field. A successful bindDevice chains a column-permission request that may
 * cache a column id and post a sticky DeleteTag event.
 */
package com.galvovex.product.membercenter.presenter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.api.ApiUrls;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.api.UserSession.DeleteTag;
import com.galvovex.product.membercenter.view.AccountView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定账号与第三方相关
 */
public class ThirdPartyPresenter implements BasePresenter, PlatformActionListener {
    private static final String TAG = ThirdPartyPresenter.class.getSimpleName();
    private AccountView view;
    /**
     * requestTag and account are overwritten by each public call and read later by onComplete.
     * authorize must therefore run before the platform callback fires, and any newer call made in
     * between changes which account and tag the bind request uses.
     */
    String requestTag;
    private Account account;

    public ThirdPartyPresenter(AccountView view) {
        this.view = view;
    }

    /**
     * Both outcomes hide loading. A failure shows err as a message; only success reports a saved profile.
     */
    ResponseCallback<String> updateProfileCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String result) {
            view.showProfileResult("修改资料成功！");
            view.hideLoading();
        }


        @Override
        public void onFail(String err) {
            view.hideLoading();
            view.showMessage(err);
        }

        @Override
        public void onStart() {
            view.showLoading();
        }
    };
    /**
     * 绑定设备成功后获取栏目权限
     */
    ResponseCallback<String> bindDeviceCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String result) {
            // The permission lookup is called with -1 and runs only after the device bind
            // succeeds. Its callbacks do the hideLoading, so loading stays shown across both
            // requests.
            CacheManagerHolder.getInstance().getColumnPermission(-1, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // Only a code field equal to "0001" updates the cache and posts the sticky
                        // DeleteTag. Any other code, and invalid JSON, skip both but still hide
                        // loading and refresh the message column.
                        if (jobj.optString("code").equals("0001")) {
                            // The cache key ends with the current siteId, so each site keeps its
                            // own permission column id.
                            CacheManagerHolder.getInstance().cache.put("cache_Permission_Column_Id__siteID_" + ReaderApplication.siteId, jobj.optString("ColumnId"));
                            EventBus.getDefault().postSticky(new DeleteTag());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    view.hideLoading();
                    view.refreshMessageColumn();
                }

                @Override
                public void onFail(String err) {
                    LogUtil.logInfo(TAG, TAG + " Column Permission failed");
                    view.hideLoading();
                }

                @Override
                public void onStart() {
                }

            });
        }

        @Override
        public void onStart() {
            view.showLoading();
        }

        // A failed device bind still refreshes the message column, while a failed permission
        // lookup only hides loading.
        @Override
        public void onFail(String err) {
            view.refreshMessageColumn();
            view.hideLoading();
        }
    };

    /**
     * Success hands the raw response to showBindInfo without hiding loading; a failure hides
     * loading but shows no message.
     */
    ResponseCallback<String> bindInfoCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String response) {
            view.showBindInfo(response);
        }


        @Override
        public void onFail(String err) {
            view.hideLoading();
        }


        @Override
        public void onStart() {

        }
    };
    /**
     * unbindCallback and bindAccountCallback behave alike. On success they refresh the bind info
     * from the response, then show a confirmation. On failure they hide loading and show the
     * server text. Neither hides loading on success.
     */
    ResponseCallback<String> unbindCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String response) {
            view.showBindInfo(response);
            view.showMessage("解绑成功");
        }


        @Override
        public void onFail(String err) {
            view.hideLoading();
            view.showMessage(err);
        }


        @Override
        public void onStart() {

        }
    };

    ResponseCallback<String> bindAccountCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String response) {
            view.showBindInfo(response);
            view.showMessage("绑定成功");
        }


        @Override
        public void onFail(String err) {
            view.hideLoading();
            view.showMessage(err);
        }


        @Override
        public void onStart() {

        }
    };

    public void authorize(String type, Account account, boolean isUnbind, String oid, String requestTag) {
        this.requestTag = requestTag;
        this.account = account;
        // Loading is hidden first, so an unbind request runs without the indicator, while the bind
        // path switches it back on before opening a platform.
        view.hideLoading();
        if (isUnbind) {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", this.account.getMember().getUid());
            map.put("provider", type);
            map.put("oid", oid);
            MemberCenterService.getInstance().request(ApiUrls.getInstance().getUnbindUrl(), map, unbindCallback, this.requestTag);

        } else {
            view.showLoading();
            // Only these three type strings start authorization; any other type leaves loading
            // shown and sends no request.
            if (type.equals("tencent_QQ")) {
                startAuthorize(new QZone(), "isAuthorizeQQ");
            } else if (type.equals("tencent_wechat")) {
                startAuthorize(new Wechat(), "isAuthorizeWechat");
            } else if (type.equals("sina_weibo")) {
                startAuthorize(new SinaWeibo(), "isAuthorizeSina");
            }
        }
    }

    /**
     * 获取第三方账号绑定信息
     *
     * @param account
     * @param requestTag
     */
    public void loadBindInfo(Account account, String requestTag) {
        this.account = account;
        this.requestTag = requestTag;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", this.account.getMember().getUid());
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getBindInfoUrl(), paramsMap, bindInfoCallback, this.requestTag);
    }

    public void updateProfile(HashMap paramsMap, String requestTag) {
        this.requestTag = requestTag;
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getUpdateProfileUrl(), paramsMap, updateProfileCallback, this.requestTag);
    }

    public void bindDevice(Account account, String devId, String requestTag) {
        this.account = account;
        this.requestTag = requestTag;
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", this.account.getMember().getUid());
        map.put("devid", devId);
        map.put("token", this.account.getMember().getToken());
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getBindDeviceUrl(), map, bindDeviceCallback, this.requestTag);
    }

    private void startAuthorize(Platform plat, String status) {
        // Registering this presenter as the listener routes the user-info result back through
        // onComplete, onCancel or onError.
        plat.setPlatformActionListener(this);
        //关闭SSO授权
        plat.SSOSetting(false);
        //获取用户信息
        plat.showUser(null);
    }

    /**
     * 第三方授权完成后绑定账号
     *
     * @param platform
     * @param i
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        String provider = "";
        String nickname = "";
        // ShareSDK platform names are mapped to the same provider strings that authorize accepts.
        // QQ and WeChat read "nickname" from the returned map, and Weibo reads "name". A platform
        // outside these three keeps its ShareSDK name with an empty nickname. For any action other
        // than user info, provider and nickname stay "", yet the bind request below is still sent.
        if (i == Platform.ACTION_USER_INFOR) {
            String name = platform.getName();
            if (QZone.NAME.equals(platform.getName())) {
                name = "tencent_QQ";
                nickname = MapUtils.getString(hashMap, "nickname");
            } else if (SinaWeibo.NAME.equals(platform.getName())) {
                name = "sina_weibo";
                nickname = MapUtils.getString(hashMap, "name");
            } else if (Wechat.NAME.equals(platform.getName())) {
                name = "tencent_wechat";
                nickname = MapUtils.getString(hashMap, "nickname");
            }
            provider = name;

        }


        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", account.getMember().getUid());
        paramsMap.put("provider", provider);
        paramsMap.put("nickname", nickname);
        paramsMap.put("oid", platform.getDb().getUserId());
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getBindAccountUrl(), paramsMap, bindAccountCallback, requestTag);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancel and error update the view only for the user-info action, which is the only action
        // startAuthorize triggers; the stack trace is printed for every error.
        if (i == Platform.ACTION_USER_INFOR) {
            view.hideLoading();
            view.showMessage("授权取消");
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (i == Platform.ACTION_USER_INFOR) {
            view.hideLoading();
            view.showMessage("授权失败");
        }
        throwable.printStackTrace();
    }

    @Override
    public void start() {

    }
}
