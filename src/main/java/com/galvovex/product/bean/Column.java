/*
 * A Serializable column object; screens pass it to each other as the "column" Bundle extra.
 * Several getters and setters use names that differ from their fields: getColumnTopNum reads
 * topCount, isShowcolumn and setShowcolumn work on noShowcolumn, and the string setters convert
 * type and style between text and int. The style is stored as text but read as a number by
 * getColumnStyleIndex. Identity is the id alone, and both equals and hashCode follow it, so copies
 * with different names or styles still match in lists and hash sets.
 */
package com.galvovex.product.bean;

import java.io.Serializable;

/**
 * A news column as the server's getColumns reply describes it. Gson fills it by field name, so the
 * fields carry the reply's names (topCount, columnvalue, noShowcolumn, isForbidden). Two columns are
 * equal when their ids are, so lists parsed at different times can be matched with contains/remove.
 */
public class Column implements Serializable {

    /**
     * Public as well as reached through getters; equals reads the other column's field directly.
     */
    public int columnId;
    private String columnName;
    public String phoneIcon;
    private String padIcon;
    private String linkUrl;
    /** Number of top articles shown in the header of the column. */
    private int topCount;
    private int columnType;
    /** The style code, e.g. "205" (location column), "206" (web link), "214" (image column). */
    private String columnStyle = "0";
    private String columnvalue;
    /** true when the column is hidden. */
    private boolean noShowcolumn;
    private boolean isForbidden;
    private String description;
    private String fullNodeName;

    public Column() {
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getPhoneIcon() {
        return phoneIcon;
    }

    public void setPhoneIcon(String phoneIcon) {
        this.phoneIcon = phoneIcon;
    }

    public String getPadIcon() {
        return padIcon;
    }

    public void setPadIcon(String padIcon) {
        this.padIcon = padIcon;
    }

    /**
     * The column's picture in a list of columns: its phone icon.
     */
    public String getColumnImage() {
        // Returns the same field as getPhoneIcon.
        return phoneIcon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getColumnTopNum() {
        return topCount;
    }

    public void setColumnTopNum(int topCount) {
        this.topCount = topCount;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    /**
     * Takes the type as the reply writes it, e.g. "0".
     */
    public void setColumnType(String columnType) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text such as "" or
        // "2a", and columnType then keeps its old value.
        this.columnType = Integer.parseInt(columnType);
    }

    public String getColumnStyle() {
        return columnStyle;
    }

    /**
     * The style as a number, e.g. 206; the column screens are chosen by it.
     */
    public int getColumnStyleIndex() {
        // Parses on every call: "205" gives 205, while text that is not an integer makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(columnStyle);
    }

    public void setColumnStyle(String columnStyle) {
        this.columnStyle = columnStyle;
    }

    public void setColumnStyle(int columnStyle) {
        // Stores 214 as "214", so the int and string setters leave the field in the same form.
        this.columnStyle = String.valueOf(columnStyle);
    }

    public void setColumnValue(String columnvalue) {
        this.columnvalue = columnvalue;
    }

    /**
     * Filled from the reply's noShowcolumn: true means the column is hidden.
     */
    public boolean isShowcolumn() {
        return noShowcolumn;
    }

    public void setShowcolumn(boolean noShowcolumn) {
        // The argument goes into noShowcolumn unchanged, so passing true hides the column.
        this.noShowcolumn = noShowcolumn;
    }

    public void setForbidden(boolean isForbidden) {
        this.isForbidden = isForbidden;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFullNodeName() {
        return fullNodeName;
    }

    public void setFullNodeName(String fullNodeName) {
        this.fullNodeName = fullNodeName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false; a subclass of Column
        // compares by id as well.
        if (!(o instanceof Column)) {
            return false;
        }
        // Only the ids are compared; name, style and every other field are ignored.
        return columnId == ((Column) o).columnId;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so equal columns always share a hash, as HashMap and HashSet
        // require.
        return columnId;
    }

    @Override
    public String toString() {
        // Icons, description, columnvalue and isForbidden are left out of the text.
        return "Column{columnId=" + columnId + ", columnName=" + columnName + ", columnStyle=" + columnStyle
                + ", columnType=" + columnType + ", topCount=" + topCount + ", noShowcolumn=" + noShowcolumn
                + ", linkUrl=" + linkUrl + ", fullNodeName=" + fullNodeName + "}";
    }
}
