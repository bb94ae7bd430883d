package com.melnevo.android.entity;

/**
 * A pay channel of the checkout grid (code, name, type = channel id) or a bound bank card
 * (code = card number, name = bank, pass = tail label, type = card type).
 */
public class Card {
	private String code;
	private String name;
	private String type;
	private String pass;
	private String bindStateZlpay;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getPass() { return pass; }
	public void setPass(String pass) { this.pass = pass; }
	public String getBindStateZlpay() { return bindStateZlpay; }
	public void setBindStateZlpay(String bindStateZlpay) { this.bindStateZlpay = bindStateZlpay; }
}
