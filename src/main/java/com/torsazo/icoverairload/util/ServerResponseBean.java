package com.torsazo.icoverairload.util;

/**
 * Parsed answer of the load server, kept by XMLUtils.g_ResponseBean. Nothing in the app fills or
 * reads a member of it.
 */
public class ServerResponseBean {
}
