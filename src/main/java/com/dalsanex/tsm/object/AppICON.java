/*
 * Same fields as AppResource; only the class name tells this element apart.
 */
package com.dalsanex.tsm.object;

/**
 * The AppICON element of an App: version attribute and text.
 */
public class AppICON extends AppResource {
    private static final long serialVersionUID = 1L;
}
