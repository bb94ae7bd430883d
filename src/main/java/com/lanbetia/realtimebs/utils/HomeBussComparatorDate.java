/*
 * Orders CommonlyBean rows by collect time, newest first.
 */
package com.lanbetia.realtimebs.utils;

import com.lanbetia.realtimebs.bean.CommonlyBean;

import java.util.Comparator;

/**
 * 首页常用列表的排序：最近收藏的在前
 */
public class HomeBussComparatorDate implements Comparator<CommonlyBean> {

    @Override
    public int compare(CommonlyBean o1, CommonlyBean o2) {
        // With o1=200 and o2=100 it returns -1, putting o1 first. Comparing the values directly
        // avoids the overflow that a long subtraction cast to int could produce.
        return o1.getTime() < o2.getTime() ? 1 : (o1.getTime() == o2.getTime() ? 0 : -1);
    }
}
