/*
 * Maps one row of an xUtils table so that headline abstracts can be saved and read back: an
 * integer key and the abstract text.
 */
package com.dalsanex.tongren.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 首页资讯（xUtils 表 ConsultationBean，作滚动新闻的缓存）
 */
@Table(name = "ConsultationBean")
public class ConsultationBean {

    /**
     * Key filled by the database (autoGen), so a new object keeps 0 here until the row is stored.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "informationAbstract")
    private String informationAbstract;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInformationAbstract() {
        return informationAbstract;
    }

    public void setInformationAbstract(String informationAbstract) {
        this.informationAbstract = informationAbstract;
    }
}
