/*
 * A BaseActivity screen that supplies its layout and title, fills the version label in initViews,
 * and answers a tap on the icon.
 */
package com.galvovex.product.memberCenter.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;

/**
 * About the app: its icon, name and version (the package's versionName). The icon opens the app's
 * cover as the start screen shows it (CoverNewsActivity).
 */
public class AboutActivity extends BaseActivity {

    @Bind(R.id.about_version)
    TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected String getTitleText() {
        return "关于我们";
    }

    @Override
    protected void initViews() {
        // Starts empty so that the label is still set when the lookup fails. The checked
        // NameNotFoundException must be caught.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName is null when the package sets none. Without this test, string joining would
        // put the text "null" in the label.
        versionText.setText("版本 " + (version == null ? "" : version));
    }

    @OnClick(R.id.about_icon)
    public void onClick(View view) {
        // Opens a new screen on top of this one; this screen stays in the back stack.
        startActivity(new Intent(this, CoverNewsActivity.class));
    }
}
