/*
 * A read-only holder of three weather strings; the class has only getters, and each field stays
 * null until something sets it directly.
 */
package com.galvovex.product.bean;

/**
 * Today's weather of the location column. icon is the weather id that names the icon file,
 * temperature the low/high pair, e.g. "5/12".
 */
public class Weather {

    private String icon;
    private String weather;
    private String temperature;

    public String getIcon() {
        return icon;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}
