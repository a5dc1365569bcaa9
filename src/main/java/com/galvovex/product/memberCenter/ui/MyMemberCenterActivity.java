/*
 * Hosts one member-centre list chosen by the integer extra "mctype". The type must be read in
 * initExtras before getTitleText and initViews use it, because both decide from it. Only the value
 * 4 is handled: it names the screen and places a MyCollectionFragment in member_center_content.
 */
package com.galvovex.product.memberCenter.ui;

import android.os.Bundle;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.memberCenter.ui.fragments.MyCollectionFragment;

/**
 * One of the member's own lists, chosen by the extra "mctype": 4 shows the collections (我的收藏).
 */
public class MyMemberCenterActivity extends BaseActivity {

    private int mctype;

    @Override
    protected void initExtras(Bundle extras) {
        // A missing extra reads as 0, which matches no list, so no fragment is added and the title
        // text is null.
        mctype = extras.getInt("mctype");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_member_center_activity;
    }

    @Override
    protected String getTitleText() {
        return mctype == 4 ? "我的收藏" : null;
    }

    @Override
    protected void initViews() {
        // A screen created again gets its list back from the fragment manager.
        if (mctype == 4 && getSupportFragmentManager().findFragmentById(R.id.member_center_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.member_center_content, new MyCollectionFragment())
                    .commit();
        }
    }
}
