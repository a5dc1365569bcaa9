/*
 * A BaseView given module data in three forms: a map from Integer to lists of string maps, a
 * Column list, and an InsertModuleBean list.
 */
package com.galvovex.product.view2;

import com.galvovex.product.bean.Column;
import com.galvovex.product.contract.base.BaseView;
import com.galvovex.product.home.bean.InsertModuleBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface ModuleView extends BaseView {
    void showModuleMap(HashMap<Integer, ArrayList<HashMap<String, String>>> result);

    void showColumnModules(ArrayList<Column> columns);

    void showInsertModules(ArrayList<InsertModuleBean> modules);
}
