/*
 * Builds a response object from one XML message by running two independent parses over the whole
 * string, one for the message header and one for the SEAppInfo part.
 */
package com.dalsanex.tsm.object;

public class RootAppInfoGet {

    private MsgHeader msgHeader;
    private SEAppInfo seAppInfo;

    public RootAppInfoGet getParsedInstance(String message)
    {

        msgHeader = new MsgHeader();
        // The field takes the return value, so a failed header parse leaves msgHeader null while
        // this method still returns this.
        msgHeader = msgHeader.getParsedInstance(message);

        seAppInfo = new SEAppInfo();
        seAppInfo = seAppInfo.getParsedInstance(message);
		return this;
	}

    @Override
    public String toString() {
        return "RootAppInfoGet [msgHeader=" + msgHeader + ", seAppInfo="
                + seAppInfo + "]";
    }
    

    public MsgHeader getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(MsgHeader msgHeader) {
        this.msgHeader = msgHeader;
    }

    public SEAppInfo getSeAppInfo() {
        return seAppInfo;
    }

    public void setSeAppInfo(SEAppInfo seAppInfo) {
        this.seAppInfo = seAppInfo;
    }
}
