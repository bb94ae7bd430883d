/*
 * Splits a fixed-layout string into five text fields and joins them back. getKeyEntity
 * concatenates them in the order the constructor cut them, so for an entity whose fields have not
 * been changed it returns the original string; the setters replace one field in between.
 */
package com.draledor.hce.alg;

public class KeyEntity {
	
	private String offlinesn;
	private String random;
	private String version;
	private String flag;
	private String enkey;
  
	public KeyEntity(){
		
	}
	
	/**
	 * Input must be at least 16 characters or substring throws. Characters 0-3 go to offlinesn,
	 * 4-11 to random, 12-13 to version, 14-15 to flag, and everything from 16 on (possibly empty)
	 * to enkey.
	 */
	public KeyEntity(String sData){
		  offlinesn = sData.substring(0, 4);
		  random = sData.substring(4, 12);
		  version = sData.substring(12, 14);
		  flag = sData.substring(14, 16);
		  enkey = sData.substring(16);
	}
	
	public String getKeyEntity(){
		return offlinesn + random + version + flag+ enkey;
	}
	
	public void finalize() throws Throwable { }
	
	public String getenkey(){
		return enkey;
	}

	public void setenkey( String newVal){
		enkey = newVal;
	}

	public String getofflinesn(){
		return offlinesn;
	}

	public void setofflinesn( String newVal){
		offlinesn = newVal;
	}

	public String getrandom(){
		return random;
	}

	public void setrandom( String newVal){
		random = newVal;
	}

	public boolean Init( String oldKeyMoney){
        return false;
    }

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
