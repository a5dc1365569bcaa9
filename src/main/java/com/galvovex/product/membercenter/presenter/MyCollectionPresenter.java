/*
 * Supplies BaseListPresenter with the user's collections, reshaping each reply before the base
 * class sees it. loadPage requests a page for the inherited uid. onSuccess turns each
 * MyCollection.Item into a HashMap row and then hands the rows to the base handling.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.memberCenter.beans.MyCollection;
import com.galvovex.product.membercenter.view.ListLoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's collections, a page at a time, as the rows CollectAdapter shows ("theTitle",
 * "theIcon"), with the article they open ("fileId", "articleType").
 */
public class MyCollectionPresenter extends BaseListPresenter {

    public MyCollectionPresenter(Context context, ListLoadView view, ReaderApplication application) {
        super(context, view, application);
    }

    @Override
    protected void loadPage(int page) {
        MemberCenterService.getInstance().getMyCollections(page, uid, this);
    }

    @Override
    public void onSuccess(List list) {
        // A null list stays null for the base presenter, so its handling of a missing reply still
        // applies; an empty list gives an empty row list.
        ArrayList<HashMap<String, String>> rows = null;
        if (list != null) {
            rows = new ArrayList<HashMap<String, String>>();
            for (Object entry : list) {
                // Each entry must be a MyCollection.Item; anything else throws ClassCastException.
                MyCollection.Item item = (MyCollection.Item) entry;
                HashMap<String, String> row = new HashMap<String, String>();
                row.put("theTitle", item.title);
                row.put("theIcon", item.picSmall);
                // Stored as text because rows hold only strings; e.g. 1024 becomes "1024", and
                // MyCollectionFragment reads it back with MapUtils.getInt.
                row.put("fileId", String.valueOf(item.fileId));
                row.put("articleType", item.articleType);
                rows.add(row);
            }
        }
        super.onSuccess(rows);
    }
}
