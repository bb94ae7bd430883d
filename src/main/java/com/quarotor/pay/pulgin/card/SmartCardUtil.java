/*
 * Keeps one shared SmartCardTransMgr per channel kind (SIM, SD, IC) in static fields, so code that
 * stores a handler and code that later needs it reach the same instance; each getter returns null
 * until its setter has run.
 */
package com.quarotor.pay.pulgin.card;

public class SmartCardUtil
{
  private static SmartCardTransMgr SIMHandler = null;
  private static SmartCardTransMgr SDHandler = null;
  private static SmartCardTransMgr ICHandler = null;

  public static SmartCardTransMgr getSIMHandler() {
    return SIMHandler;
  }

  public static void setSIMHandler(SmartCardTransMgr sIMHandler) {
    SIMHandler = sIMHandler;
  }

  public static SmartCardTransMgr getSDHandler() {
    return SDHandler;
  }

  public static void setSDHandler(SmartCardTransMgr sDHandler) {
    SDHandler = sDHandler;
  }

  public static SmartCardTransMgr getICHandler() {
    return ICHandler;
  }

  public static void setICHandler(SmartCardTransMgr iCHandler) {
    ICHandler = iCHandler;
  }
}
