/*
 * Data holder filled from JSON, with no logic beyond the showMore() getter. data stays empty until
 * a separate moduleView reply fills its list text.
 */
package com.galvovex.product.home.bean;

/**
 * A module inserted into a news list (the "modules" of a recommend-list reply, or the "module" of
 * an article row). type: 0 精选 (articles of targetColumn), 1 号外 (recommended columns), 2 questions,
 * 3 ask-government, 4 activities. data is filled by the moduleView reply; its list is the JSON text
 * of the module's items.
 */
public class InsertModuleBean {

    public int moduleID;
    public int type;
    public String name;
    public String mark;
    /** The index in the list where the module's row goes. */
    public int position;
    /** Comma-separated ids of the items the user already subscribes to or follows, e.g. "12,34". */
    public String subIDs;
    /** true when the module shows its "more" link. */
    public boolean showMore;
    public Data data;
    public TargetColumn targetColumn;

    /**
     * Returns the field as it stands; a method and a field may share a name in Java.
     */
    public boolean showMore() {
        return showMore;
    }

    /**
     * The module's items; list is the JSON array of them as text.
     */
    public static class Data {
        /**
         * Not parsed here; the text stays JSON until something reads it.
         */
        public String list;
    }

    /**
     * The column the module's "more" link opens.
     */
    public static class TargetColumn {
        public int id;
        public int style;
        public String icon;
    }
}
