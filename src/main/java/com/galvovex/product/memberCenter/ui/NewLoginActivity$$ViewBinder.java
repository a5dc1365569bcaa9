/*
 * Connects NewLoginActivity's layout to its fields and its click handler. bind looks up sixteen
 * views in the source by resource id and stores each one in the matching target field. unbind sets
 * those same sixteen fields back to null. Nine of the views also get a listener that passes every
 * tap to target.onClick, which then switches on the view id. bind has to run after the layout
 * exists and before any code reads these fields.
 */
package com.galvovex.product.memberCenter.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvovex.product.R;
import com.galvovex.product.widget.TypefaceButton;
import com.galvovex.product.widget.TypefaceEditText;

/**
 * Generic over T, so a subclass of NewLoginActivity can use this binder too. The fields it writes
 * are package-visible, which is what lets this class assign them directly.
 */
public class NewLoginActivity$$ViewBinder<T extends NewLoginActivity> implements ButterKnife.ViewBinder<T> {
    
    /**
     * findRequiredView fails when the id is absent from source, and castView fails when the view
     * is not of the field's type. The quoted text names the field or method in that error. Lookups
     * run in declaration order, so a failure stops every later field from being bound.
     */
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View)finder.findRequiredView(source, R.id.edt_login_phone, "field \'edtLoginPhone\'");
        target.edtLoginPhone = (TypefaceEditText)finder.castView(view, R.id.edt_login_phone, "field \'edtLoginPhone\'");
        view = (View)finder.findRequiredView(source, R.id.edt_login_password, "field \'edtLoginPassword\'");
        target.edtLoginPassword = (TypefaceEditText)finder.castView(view, R.id.edt_login_password, "field \'edtLoginPassword\'");
        // The forget-password view and the split view are declared as plain View fields, so they
        // are assigned without a castView type check.
        view = (View)finder.findRequiredView(source, R.id.newlogin_forget_password, "field \'newloginForgetPassword\' and method \'onClick\'");
        target.newloginForgetPassword = view;
        // DebouncingOnClickListener drops a tap that arrives before the previous tap has been
        // handled. This keeps a quick double tap from running onClick twice, for example starting
        // two logins at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        // The checkbox image serves as the protocol toggle. Its taps go to the same onClick as the
        // buttons, which flips protocolAccepted.
        view = (View)finder.findRequiredView(source, R.id.img_checkbox, "field \'imgCheckbox\' and method \'onClick\'");
        target.imgCheckbox = (ImageView)finder.castView(view, R.id.img_checkbox, "field \'imgCheckbox\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        // The protocol label gets no listener. Only tv_protocol_html below opens the agreement
        // page.
        view = (View)finder.findRequiredView(source, R.id.tv_login_userprotocol_text, "field \'tvLoginUserprotocolText\'");
        target.tvLoginUserprotocolText = (TextView)finder.castView(view, R.id.tv_login_userprotocol_text, "field \'tvLoginUserprotocolText\'");
        view = (View)finder.findRequiredView(source, R.id.tv_protocol_html, "field \'tvProtocolHtml\' and method \'onClick\'");
        target.tvProtocolHtml = (TextView)finder.castView(view, R.id.tv_protocol_html, "field \'tvProtocolHtml\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.privacy_text, "field \'tvPrivacyPolicy\' and method \'onClick\'");
        target.tvPrivacyPolicy = (TextView)finder.castView(view, R.id.privacy_text, "field \'tvPrivacyPolicy\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.btn_regist2, "field \'btnRegist\' and method \'onClick\'");
        target.btnRegist = (TextView)finder.castView(view, R.id.btn_regist2, "field \'btnRegist\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.btn_login, "field \'btnLogin\' and method \'onClick\'");
        target.btnLogin = (TypefaceButton)finder.castView(view, R.id.btn_login, "field \'btnLogin\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        // thirdlogin_info and ll_thirdlogin have no listeners. At runtime the activity either
        // hides the first or fills the second with generated platform buttons.
        view = (View)finder.findRequiredView(source, R.id.thirdlogin_info, "field \'thirdLogin_info\'");
        target.thirdLogin_info = (LinearLayout)finder.castView(view, R.id.thirdlogin_info, "field \'thirdLogin_info\'");
        view = (View)finder.findRequiredView(source, R.id.ll_thirdlogin, "field \'thirdLoginLayout\'");
        target.thirdLoginLayout = (LinearLayout)finder.castView(view, R.id.ll_thirdlogin, "field \'thirdLoginLayout\'");
        // These three fixed rows forward to onClick, which starts authorization through the QZone,
        // Wechat or SinaWeibo platform.
        view = (View)finder.findRequiredView(source, R.id.ll_newlogin_qq, "field \'llNewloginQq\' and method \'onClick\'");
        target.llNewloginQq = (LinearLayout)finder.castView(view, R.id.ll_newlogin_qq, "field \'llNewloginQq\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.ll_newlogin_wx, "field \'llNewloginWx\' and method \'onClick\'");
        target.llNewloginWx = (LinearLayout)finder.castView(view, R.id.ll_newlogin_wx, "field \'llNewloginWx\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.ll_newlogin_wb, "field \'llNewloginWb\' and method \'onClick\'");
        target.llNewloginWb = (LinearLayout)finder.castView(view, R.id.ll_newlogin_wb, "field \'llNewloginWb\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.home_mainview_split, "field \'split\'");
        target.split = view;
        view = (View)finder.findRequiredView(source, R.id.tv_home_title, "field \'title\'");
        target.title = (TextView)finder.castView(view, R.id.tv_home_title, "field \'title\'");
    }

    /**
     * Clears every field that bind set, in the same order, so the activity stops holding the
     * views. The listeners set on the views are not removed here.
     */
    public void unbind(T target) {
        target.edtLoginPhone = null;
        target.edtLoginPassword = null;
        target.newloginForgetPassword = null;
        target.imgCheckbox = null;
        target.tvLoginUserprotocolText = null;
        target.tvProtocolHtml = null;
        target.tvPrivacyPolicy = null;
        target.btnRegist = null;
        target.btnLogin = null;
        target.thirdLogin_info = null;
        target.thirdLoginLayout = null;
        target.llNewloginQq = null;
        target.llNewloginWx = null;
        target.llNewloginWb = null;
        target.split = null;
        target.title = null;
    }
}
