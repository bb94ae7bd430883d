/*
 * Read-only from outside: city has a getter and no setter.
 */
package com.draledor.entity;

/**
 * 支持城市列表（00030021 的 city_list）的一项：城市名。
 */
public class City {
    private String city;

    public String getCity() {
        return city;
    }
}
