/*
 * Plain Gson target: the two fields keep their capitalised names because Gson maps JSON keys to
 * field names as written, so renaming either field leaves it null after parsing.
 */
package com.dalsanex.tongren.cpf;

/**
 * Reply of the pass_through interface (parsed with Gson by PassThroughData): ResponseCode "00"
 * means success, and PassThrough then holds the Base64 TSM reply message.
 */
public class PassThroughResponse {
	private String ResponseCode;
	private String PassThrough;

	public String getResponseCode() {
		return ResponseCode;
	}

	public void setResponseCode(String responseCode) {
		ResponseCode = responseCode;
	}

	public String getPassThrough() {
		return PassThrough;
	}

	public void setPassThrough(String passThrough) {
		PassThrough = passThrough;
	}
}
