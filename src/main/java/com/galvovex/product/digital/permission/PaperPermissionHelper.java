/*
 * Decides whether a user may read a paper's issue and, when access is needed, offers a dialog to
 * activate or buy it. hasPermission matches a paper name and publish date against a
 * UserPaperPermission's free list and then its chargeable list. showPurchaseDialog fills a
 * ChoiceDialog whose two buttons open activation and purchase pages for the logged-in member.
 */
package com.galvovex.product.digital.permission;

import android.app.Activity;
import android.content.DialogInterface;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.digital.epaperhistory.bean.UserPaperPermission;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.view.dialog.ChoiceDialog;

import java.util.List;

public class PaperPermissionHelper {

    public static boolean hasPermission(UserPaperPermission permissionBeans, String paperName, String publishDateStr) {
        // A date without a dash is taken as yyyyMMdd and rewritten as yyyy-MM-dd before it is
        // compared with available_pd; a dashless string shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        if (!publishDateStr.contains("-")) {
            publishDateStr = new StringBuffer().append(publishDateStr.substring(0, 4))
                    .append("-").append(publishDateStr.substring(4, 6)).append("-")
                    .append(publishDateStr.substring(6, 8)).toString();
        }
        if (permissionBeans.free != null && permissionBeans.free.size() > 0)
            for (UserPaperPermission.PaperPermissionBean bean : permissionBeans.free) {
                // A bean matches only on an exact paper name and a contained date; free entries
                // are checked before chargeable ones, and the first match returns true.
                if (bean.paperName.equals(paperName)) {
                    if (bean.available_pd.contains(publishDateStr)) {
                        return true;
                    }
                }
            }
        if (permissionBeans.chargeable != null && permissionBeans.chargeable.size() > 0)
            for (UserPaperPermission.PaperPermissionBean bean : permissionBeans.chargeable) {
                if (bean.paperName.equals(paperName)) {
                    if (bean.available_pd.contains(publishDateStr)) {
                        return true;
                    }
                }
            }
        return false;
    }

    public static void showPurchaseDialog(final ChoiceDialog dlg, final Activity cxt) {
        // Reuses the given dialog or builds a new one for the activity.
        ChoiceDialog dialog = dlg;
        if (dlg == null) {
            dialog = new ChoiceDialog(cxt);
        }
        final ReaderApplication application = ReaderApplication.getInstance();
        final Account account = application.getAccount();
        // Both buttons need the member's uid, so without an account only a toast is shown and no
        // dialog appears.
        if (account == null || account.getMember() == null) {
            ToastUtils.show(cxt, "没有账号信息无法激活或购买");
            return;
        }

        dialog.setMessage("此报卡需付费后才能阅读");
        dialog.setPositiveButton("激活报卡", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Column column = new Column();
                column.setColumnName("购买套餐");
                column.setLinkUrl(ReaderApplication.getInstance().baseUrl + "colfees/activateApp.html?uid=" + account.getMember().getUid());
                column.setColumnStyle(206);
                ColumnUtils.openColumn(cxt, column, application);
                // The dialog is cancelled only after the page has been opened.
                dialog.cancel();
            }
        });
        dialog.setNegativeButton("购买套餐", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Column column = new Column();
                column.setColumnName("购买套餐");
                column.setLinkUrl(application.baseUrl + "colfees/choiceOrderApp.html?uid=" + account.getMember().getUid());
                column.setColumnStyle(206);
                ColumnUtils.openColumn(cxt, column, application);
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

}
