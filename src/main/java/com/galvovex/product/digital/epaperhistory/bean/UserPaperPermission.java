package com.galvovex.product.digital.epaperhistory.bean;

import java.util.List;

/**
 * The papers a user may read: the free ones and the ones paid for, each with the issue dates open
 * to the user.
 */
public class UserPaperPermission {
    public List<PaperPermissionBean> free;
    public List<PaperPermissionBean> chargeable;

    public static class PaperPermissionBean {
        public String paperName;
        /**
         * Issue dates, "yyyy-MM-dd".
         */
        public List<String> available_pd;
    }
}
