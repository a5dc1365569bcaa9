/*
 * Receives a list of LiveNotivceModel notices to show.
 */
package com.galvovex.product.view2;

import com.galvovex.product.home.bean.LiveNotivceModel;

import java.util.ArrayList;

public interface LiveNoticeView {
    void showLiveNotices(ArrayList<LiveNotivceModel> notices);
}
