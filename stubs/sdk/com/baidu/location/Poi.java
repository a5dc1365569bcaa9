// Stand-in for Baidu location's Poi (com.baidu.location): a point of interest near a fix.
package com.baidu.location;

/**
 * A point of interest: id, name and rank.
 */
public class Poi {

    private final String id;
    private final String name;
    private final double rank;

    Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
