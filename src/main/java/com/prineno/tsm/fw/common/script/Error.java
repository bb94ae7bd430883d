/*
 * Maps numeric script error codes to message text through a static map shared by all instances.
 * Constructing an Error creates and fills a new map, GetErrorString builds one on first use, and
 * codes with no entry get "unKnown error!".
 */
package com.prineno.tsm.fw.common.script;

import java.util.HashMap;
import java.util.Map;

public class Error
{
  public Error()
  {
    m_map = new HashMap<Long, String>();
    LoadScriptError();
  }
  
  
  public void LoadScriptError()
  {
    if(m_map == null)
    {
      return;
    }
    Long nErrorNo;
    
    nErrorNo = 10001000L;
    m_map.put(nErrorNo, "Load Script error!");
    
    nErrorNo = 10001001L;
    m_map.put(nErrorNo, "Script Parse error!");
    
    nErrorNo = 10001002L;
    m_map.put(nErrorNo, "Can not find Script!");
    
    nErrorNo = 10001003L;
    m_map.put(nErrorNo, "Script name is empty!");
    
  }
  
  public static String GetErrorString(Long nErrorNo)
  {
    if(m_map == null)
    {
      new Error();
    }
    String sMsg = m_map.get(nErrorNo);
    if(sMsg == null || sMsg.isEmpty())
    {
      sMsg = "unKnown error!";
    }
    return sMsg;
  }
  
  static Map<Long, String> m_map = null;
}
