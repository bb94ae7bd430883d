package com.melnevo.android.entity;

/**
 * A coupon of the user (from the coupon server): amount in yuan, validity, id, reserve fields
 * (reserve3 is its label) and status.
 */
public class Coupon {
	private double couponmoney;
	private String effectivetime;
	private String expiretime;
	private String id;
	private String reserve1;
	private String reserve2;
	private String reserve3;
	private String reserve4;
	private int status;
	private String tel;

	public double getCouponmoney() { return couponmoney; }
	public void setCouponmoney(double couponmoney) { this.couponmoney = couponmoney; }
	public void setEffectivetime(String effectivetime) { this.effectivetime = effectivetime; }
	public void setExpiretime(String expiretime) { this.expiretime = expiretime; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setReserve1(String reserve1) { this.reserve1 = reserve1; }
	public void setReserve2(String reserve2) { this.reserve2 = reserve2; }
	public String getReserve3() { return reserve3; }
	public void setReserve3(String reserve3) { this.reserve3 = reserve3; }
	public void setReserve4(String reserve4) { this.reserve4 = reserve4; }
	public void setStatus(int status) { this.status = status; }
	public void setTel(String tel) { this.tel = tel; }
}
