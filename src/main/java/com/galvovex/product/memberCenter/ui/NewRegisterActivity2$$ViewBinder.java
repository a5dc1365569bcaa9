/*
 * Connects a NewRegisterActivity2 to its layout. bind looks up each view by resource id in source,
 * casts it to the field's declared type and stores it on the target. For the five clickable views
 * it also installs a listener that forwards to target.onClick. unbind clears the same sixteen
 * fields again, so any field added to one method must also be added to the other, or the target
 * will keep a view after teardown.
 */
package com.galvovex.product.memberCenter.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class NewRegisterActivity2$$ViewBinder<T extends NewRegisterActivity2> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an exception that names the description string when an id is
     * absent from source. A layout missing any of these ids therefore fails at bind time instead
     * of leaving a field null.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The lookup and the cast each get their own description. When a click handler is bound as
        // well, the lookup text names both the field and the method, so a missing-id message
        // points at everything that depends on that id.
        view = finder.findRequiredView(source, com.galvovex.product.R.id.edt_regist_pwd_one, "field 'edtRegistPwdOne'");
        target.edtRegistPwdOne = finder.castView(view, com.galvovex.product.R.id.edt_regist_pwd_one, "field 'edtRegistPwdOne'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.edt_regist_pwd_two, "field 'edtRegistPwdTwo'");
        target.edtRegistPwdTwo = finder.castView(view, com.galvovex.product.R.id.edt_regist_pwd_two, "field 'edtRegistPwdTwo'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.btn_regist2, "field 'btnRegist2' and method 'onClick'");
        target.btnRegist2 = finder.castView(view, com.galvovex.product.R.id.btn_regist2, "field 'btnRegist2'");
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // dispatched, so a double tap produces a single onClick. The clicked view is passed
        // through unchanged, and onClick switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, com.galvovex.product.R.id.regist_phone, "field 'registPhone'");
        target.registPhone = finder.castView(view, com.galvovex.product.R.id.regist_phone, "field 'registPhone'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.register_sms_code, "field 'registerSmsCode'");
        target.registerSmsCode = finder.castView(view, com.galvovex.product.R.id.register_sms_code, "field 'registerSmsCode'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.register_username, "field 'registerUsername'");
        target.registerUsername = finder.castView(view, com.galvovex.product.R.id.register_username, "field 'registerUsername'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.register_nickname, "field 'registerNickname'");
        target.registerNickname = finder.castView(view, com.galvovex.product.R.id.register_nickname, "field 'registerNickname'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.register_region, "field 'registerRegion'");
        target.registerRegion = finder.castView(view, com.galvovex.product.R.id.register_region, "field 'registerRegion'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.register_org, "field 'registerOrg'");
        target.registerOrg = finder.castView(view, com.galvovex.product.R.id.register_org, "field 'registerOrg'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.register_position, "field 'registerPosition'");
        target.registerPosition = finder.castView(view, com.galvovex.product.R.id.register_position, "field 'registerPosition'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.regist_get_sms, "field 'registGetSms' and method 'onClick'");
        target.registGetSms = finder.castView(view, com.galvovex.product.R.id.regist_get_sms, "field 'registGetSms'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        // The split view is stored without a cast because its field is declared as a plain View.
        view = finder.findRequiredView(source, com.galvovex.product.R.id.home_mainview_split, "field 'split'");
        target.split = view;
        view = finder.findRequiredView(source, com.galvovex.product.R.id.tv_home_title, "field 'title'");
        target.title = finder.castView(view, com.galvovex.product.R.id.tv_home_title, "field 'title'");
        view = finder.findRequiredView(source, com.galvovex.product.R.id.btn_login, "field 'btn_login' and method 'onClick'");
        target.btn_login = finder.castView(view, com.galvovex.product.R.id.btn_login, "field 'btn_login'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, com.galvovex.product.R.id.tv_protocol_html, "field 'tvProtocolHtml' and method 'onClick'");
        target.tvProtocolHtml = finder.castView(view, com.galvovex.product.R.id.tv_protocol_html, "field 'tvProtocolHtml'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, com.galvovex.product.R.id.privacy_text, "field 'tvPrivacyPolicy' and method 'onClick'");
        target.tvPrivacyPolicy = finder.castView(view, com.galvovex.product.R.id.privacy_text, "field 'tvPrivacyPolicy'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Only the fields are cleared. The click listeners set in bind stay on their views, and those
     * listeners still capture the target until the views themselves are released.
     */
    @Override public void unbind(T target) {
        target.edtRegistPwdOne = null;
        target.edtRegistPwdTwo = null;
        target.btnRegist2 = null;
        target.registPhone = null;
        target.registerSmsCode = null;
        target.registerUsername = null;
        target.registerNickname = null;
        target.registerRegion = null;
        target.registerOrg = null;
        target.registerPosition = null;
        target.registGetSms = null;
        target.split = null;
        target.title = null;
        target.btn_login = null;
        target.tvProtocolHtml = null;
        target.tvPrivacyPolicy = null;
    }
}
