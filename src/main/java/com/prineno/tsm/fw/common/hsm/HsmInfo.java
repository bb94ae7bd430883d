/*
 * Plain holder for one HSM's IP, port, type and group number. The constructor sets them, and
 * getters and setters read or replace them without checking any value.
 */
package com.prineno.tsm.fw.common.hsm;

public class HsmInfo
{
    protected String m_sIP;
    protected int m_nPort;
    protected int m_nType;
    protected int m_nGroup;

    public HsmInfo(String sIP, int nPort, int nType, int nGroup)
    {
        m_nGroup = nGroup;
        m_nPort = nPort;
        m_nType = nType;
        m_sIP = sIP;
    }

    public String getM_sIP()
    {
        return m_sIP;
    }

    public int getM_nPort()
    {
        return m_nPort;
    }

    public int getM_nType()
    {
        return m_nType;
    }

    public void setM_sIP(String m_sIP)
    {
        this.m_sIP = m_sIP;
    }

    public void setM_nPort(int m_nPort)
    {
        this.m_nPort = m_nPort;
    }

    public void setM_nType(int m_nType)
    {
        this.m_nType = m_nType;
    }

    public int getM_nGroup()
    {
        return m_nGroup;
    }

    public void setM_nGroup(int m_nGroup)
    {
        this.m_nGroup = m_nGroup;
    }
}
