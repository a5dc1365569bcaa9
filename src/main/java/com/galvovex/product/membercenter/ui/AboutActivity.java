package com.galvovex.product.memberCenter.ui;

import android.content.pm.PackageManager;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;

/**
 * About the app: its icon, name and version (the package's versionName).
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
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText("版本 " + (version == null ? "" : version));
    }
}
