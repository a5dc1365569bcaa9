/*
 * Hosts a WebView whose pages are reached through the sign-on server. loadUrl registers with
 * EventBus and opens initialUrl wrapped by buildSsoUrl with the current account; SsoWebViewClient
 * then takes over every navigation. A link containing redirect.app leaves its query in
 * pendingQuery, which loadSsoUrl completes at once when logged in, or after NewLoginActivity leads
 * to an account event in refreshLoginInfo. currentUrl tracks the last page so login and logout
 * events can reload it with the new identity.
 */
package com.galvovex.product.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.base.BaseLazyFragment;
import com.galvovex.product.base.WebViewBaseFragment;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.util.LogUtil;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Web page tab opened through the single sign-on server (the welfare mall, style 224, argument
 * "url"): the page is asked for with the reader's token, and links to "redirect.app" sign the
 * reader in there, asking for a login first when there is none.
 */
public class HomeSSOWebViewFragment extends WebViewBaseFragment {
    @Bind(R.id.pro_newslist)
    MaterialProgressBar proNewslist;

    @Bind(R.id.fl_home_webview)
    FrameLayout flHomeWebview;

    @Bind(R.id.imgbtn_webview_back)
    ImageButton imgbtnWebviewBack;

    @Bind(R.id.url)
    TextView urlText;



    private String initialUrl; //初始化的URL
    private String currentUrl;  //当前动态的URL


    @Override
    protected void parseArguments(Bundle bundle) {
        initialUrl = bundle.getString("url");
        int columnId = bundle.containsKey("thisAttID") ? bundle.getInt("thisAttID") : 0;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_webview_fragment;
    }

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();

        webView.getSettings().setSavePassword(false);

        // webView is inherited; adding it to flHomeWebview puts it on screen.
        webView.setWebViewClient(new SsoWebViewClient());

        webView.setWebChromeClient(new ProgressChromeClient());

        flHomeWebview.addView(webView);

    }

    @Override
    protected void onUserVisible() {}

    @Override
    protected void onUserInvisible() {}

    @Override
    protected void loadUrl() {

        // Registration comes before currentUrl is set, so a sticky account event handed over
        // during registration finds currentUrl blank and leaves loading to the lines below.
        EventBus.getDefault().register(this);

        currentUrl = buildSsoUrl(initialUrl, getAccount());

        webView.loadUrl(currentUrl);
    }


    /**
     * Query of the last intercepted redirect link, starting with "?"; empty or null means no login
     * is waiting.
     */
    String pendingQuery = "";

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshLoginInfo(UserSession.AccountBean accountBean) {

        // A logout posts a null account: the page is then opened again without a login.
        if (StringUtils.isBlank(pendingQuery) || accountBean.account == null) {
            // Reloads the current page with the new identity; nothing happens before the first
            // load has set currentUrl.
            if (!StringUtils.isBlank(currentUrl)) {
                // On the sign-on page itself, the page to return to is the tab's own address.
                String page = currentUrl.startsWith(getSsoAddress()) ? initialUrl : currentUrl;
                currentUrl = buildSsoUrl(page, accountBean.account);
                webView.loadUrl(currentUrl);
            }
        } else {
            // A redirect is waiting, so it is finished with the account that just arrived.
            loadSsoUrl(accountBean.account);
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void loginout(UserSession.RefreshTag refreshTag) {

        // History is cleared so back cannot return to pages opened under the old login.
        webView.clearHistory();

        currentUrl = buildSsoUrl(initialUrl, null);

        webView.loadUrl(currentUrl);
    }


    private void loadSsoUrl(Account account) {
        if (!StringUtils.isBlank(pendingQuery)) {

            // pendingQuery starts with "?", so the login parameters follow it, e.g. ?a=1 becomes
            // login?a=1&token=…&devid=…&uid=….
            currentUrl = getSsoAddress() + "login" + pendingQuery + "&token=" + account.getMember().getToken() + "&devid=" + application.deviceId + "&uid=" + account.getMember().getUid();
            webView.loadUrl(currentUrl);

        }
        // Cleared after use so later account events reload the page instead of repeating the
        // redirect.
        pendingQuery = null;
    }

    /** The single sign-on server (the setting sso_address), ending with "/". */
    private String getSsoAddress() {
        return getString(R.string.sso_address);
    }

    private String buildSsoUrl(String url, Account account) {
        String token = "", uid = "";
        if (account != null) {
            token = account.getMember().getToken();
            uid = account.getMember().getUid();
        }

        // With no account token and uid are empty, e.g.
        // simpleLogin?code=wz&devid=D&token=&uid=&redirectUrl=page for device id D; the target
        // page is appended as given.
        String httpRequestUrl = getSsoAddress() + "simpleLogin?code=wz&devid=" + application.deviceId + "&token=" + token + "&uid=" + uid + "&redirectUrl=" + url;

        // 日志中不输出token
        LogUtil.logInfo("HomeSSOWebViewFragment", httpRequestUrl.replace("&token=" + token, "&token=***"));

        return httpRequestUrl;
    }

    @OnClick({ R.id.imgbtn_webview_back})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imgbtn_webview_back:
                // Goes back while history exists; once it runs out the button hides itself.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    imgbtnWebviewBack.setVisibility(View.GONE);
                }
                break;

        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the register call in loadUrl.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                proNewslist.setVisibility(View.GONE);
            } else {
                proNewslist.setVisibility(View.VISIBLE);
            }
        }
    }

    private class SsoWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The back button follows the history after each page.
            imgbtnWebviewBack.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            currentUrl = url;
            urlText.setText(currentUrl);

            LogUtil.logInfo(BaseLazyFragment.className, BaseLazyFragment.className + "-shouldOverrideUrlLoading-url-" + currentUrl);

            // Links ending in .apk go to another app through a VIEW intent instead of loading
            // here.
            if (currentUrl.endsWith(".apk")) {
                Uri uri = Uri.parse(currentUrl);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            } else if (currentUrl.contains("redirect.app")) {

                // Keeps everything from the first "?" on, e.g. …redirect.app?a=1 gives ?a=1.
                pendingQuery = currentUrl.substring(currentUrl.indexOf("?"));

                if (ReaderApplication.isLogin) {
                    loadSsoUrl(getAccount());
                } else {
                    // Without a login the link waits in pendingQuery until an account event
                    // reaches refreshLoginInfo.
                    Intent intent = new Intent(getActivity(), NewLoginActivity.class);
                    startActivity(intent);
                }

            } else if (currentUrl.startsWith("http://")
                    || currentUrl.startsWith("https://")) {
                webView.loadUrl(currentUrl);
            }
            // Always true, so the WebView never navigates on its own: http and https pages are
            // loaded again explicitly and other schemes are dropped.
            return true;
        }

    }


}
