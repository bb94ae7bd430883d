/*
 * An unchecked exception that carries an int device code with the message and appends that code in
 * hex to both getMessage and toString.
 */
package com.UnionPay.CUPSDUpi;

public class SDSCException extends RuntimeException
{
	private static final long serialVersionUID = -8940196742313994740L;

	private int reason;
    
    public SDSCException() {
       
    }
    
    public SDSCException(String message) {
    	super(message);
    }
    
    public SDSCException( String message, int errno) {
    	super(message);
    	this.reason = errno;
    }
    
    public final int getReason() {
    	return reason;
    }
   
    @Override
    public final String getMessage() {	
    	String     s = super.getMessage();

    	// Example: "SDSCConnectDev error" with reason 0x0f000001 gives "SDSCConnectDev error:
    	// 0xf000001\n", because toHexString drops leading zeros; reason 0 leaves the message
    	// unchanged.
    	if (reason != 0) 
            s +=  ": 0x"+ Integer.toHexString(reason)+"\n";
      			
    	return s;
    }
    	
 
    @Override
    public final String toString() {
     	
    	// Unlike Throwable.toString, omits the class name; a no-argument instance returns null
    	// here.
    	String     s = super.getMessage();
    
    	if (reason != 0) 
    		s += ": 0x"+ Integer.toHexString(reason)+"\n";
      			
        return s;
    }
    


}
