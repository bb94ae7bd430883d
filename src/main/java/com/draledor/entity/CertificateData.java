/*
 * Setter only: nothing here reads cloudCardMsg back, and an unset list stays null.
 */
package com.draledor.entity;

import java.util.List;

/**
 * 全部云卡配置，以 JSON 交给网页
 */
public class CertificateData {
    private List<CloudCardConfig> cloudCardMsg;

    public void setCloudCardMsg(List<CloudCardConfig> cloudCardMsg) {
        this.cloudCardMsg = cloudCardMsg;
    }
}
