package com.prineno.tsm.fw.common.domain;

/**
 * 领域服务标记接口（HsmGroupService、HsmScriptService 实现）
 */
public interface IDomainService {
}
