/*
 * View contract for the live list screen: receives a page of living data and can reveal a new-data
 * button.
 */
package com.galvovex.product.newsdetail.view;

import com.galvovex.product.contract.base.BaseView;
import com.galvovex.product.newsdetail.bean.LivingResponse;

public interface LivingView extends BaseView {

    /**
     * 显示直播图集
     * @param livingResponse
     */
    void showLiving(LivingResponse livingResponse);
    void showNewDataButton();
}
