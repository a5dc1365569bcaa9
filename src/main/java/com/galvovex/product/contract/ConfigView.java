/*
 * Declares a view contract that adds a showConfig callback receiving a ConfigResponse.
 */
package com.galvovex.product.contract;

import com.galvovex.product.contract.base.BaseView;
import com.galvovex.product.welcome.beans.ConfigResponse;

// 视图接口的定义及功能
public interface ConfigView extends BaseView {
    void showConfig(ConfigResponse configResponse);
}
