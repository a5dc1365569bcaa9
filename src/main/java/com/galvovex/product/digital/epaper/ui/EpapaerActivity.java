/*
 * Hosts an EpaperFragment full screen with no title bar, telling it through the isActivity
 * argument that it runs in its own activity.
 */
package com.galvovex.product.digital.epaper.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.galvovex.product.R;
import com.galvovex.product.digital.BaseFragmentActivity;
import com.galvovex.product.util.LogUtil;

public class EpapaerActivity extends BaseFragmentActivity implements EpaperFragment.Listener{
    private String tag = "EpapaerActivity";
    private EpaperFragment fragment;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes even when super.onBackPressed only popped a fragment back-stack entry, so one
        // back press always leaves this screen.
        finish();
        LogUtil.logInfo(tag,"onBackPressed");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_epaper);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = new EpaperFragment();

        Bundle bundle = new Bundle();
        // EpaperFragment reads this flag in onCreate; with true it shows its back button, and
        // without the argument it defaults to false.
        bundle.putBoolean("isActivity", true);
        fragment.setArguments(bundle);

        LogUtil.logInfo(tag,"onCreate:epaperFragment: "+fragment);
        // After a recreation the fragment manager has put back the fragment it saved.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.fragment_content,fragment).commit();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo(tag,"onDestroy");
        super.onDestroy();
    }

}
