/*
 * Describes one home-screen category: its id, its display name and its list of apps. The list is
 * typed as Object, so each consumer must cast the entries, and the list stays null until it is
 * set.
 */
package com.dalsanex.tongren.bean;

import java.util.List;

/**
 * 首页应用分类：categoryId 分类编号，cname 分类名，appList 该分类下的应用（交给 HomeTabFragment）
 */
public class HomeAppBean {

    private String categoryId;
    private String cname;
    private List<Object> appList;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public List<Object> getAppList() {
        return appList;
    }

    public void setAppList(List<Object> appList) {
        this.appList = appList;
    }
}
