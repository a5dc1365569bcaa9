/*
 * A BaseView that shows either a result message or a list of strings.
 */
package com.galvovex.product.view2;

import com.galvovex.product.contract.base.BaseView;

import java.util.ArrayList;

public interface StringListView extends BaseView {
    void showResultMessage(String message);

    void showStringList(ArrayList<String> list);
}
