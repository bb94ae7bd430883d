package com.draledor.entity;

/**
 * 支持城市列表（00030021 的 city_list）的一项。
 * No caller reads a field (the list adapter is missing), so the fields are not known.
 */
public class City {
}
