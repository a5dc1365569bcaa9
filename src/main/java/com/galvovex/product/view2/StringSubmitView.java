/*
 * A BaseView whose submitForm takes five strings in a fixed order.
 */
package com.galvovex.product.view2;

import com.galvovex.product.contract.base.BaseView;

public interface StringSubmitView extends BaseView {
    void submitForm(String first, String second, String third, String fourth, String fifth);
}
