/*
 * Carries one followable author as a mutable holder: its fields are set one by one through the
 * setters, and only id and name can be read back through getters.
 */
package com.galvovex.product.newsdetail.bean;

import java.io.Serializable;

/**
 * An article author the reader can follow. Serializable so it can travel in a Bundle.
 */
public class FocusData implements Serializable {
    /**
     * The fields are package-private, so code in this package can read duty, description, url and
     * isSubAuthor directly; they have no getters.
     */
    int id;
    String duty;
    String description;
    String name;
    String url;
    // Whether the reader follows this author.
    boolean isSubAuthor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsSubAuthor(boolean isSubAuthor) {
        this.isSubAuthor = isSubAuthor;
    }
}
