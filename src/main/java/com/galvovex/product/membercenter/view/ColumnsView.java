/*
 * Callbacks for the member-centre tab: loading state, the column list to show, the body of the
 * score lookup, and account changes after login or logout.
 */
package com.galvovex.product.membercenter.view;

import com.galvovex.product.bean.Column;
import com.galvovex.product.memberCenter.beans.Account;

import java.util.ArrayList;

/**
 * The member-centre tab driven by ColumnsPresenter.
 */
public interface ColumnsView {

    void showLoading();

    void hideLoading();

    void showColumns(ArrayList<Column> columns);

    /**
     * Raw body of the score lookup, or null when there is none.
     */
    void showScoreColumn(String score);

    /**
     * The logged-in account changed; null means logged out.
     */
    void onAccountChanged(Account account);
}
