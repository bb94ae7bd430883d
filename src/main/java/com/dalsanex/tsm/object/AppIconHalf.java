/*
 * Inherits version and text from AppResource without changes.
 */
package com.dalsanex.tsm.object;

/**
 * The AppIconHalf element of an App: version attribute and text.
 */
public class AppIconHalf extends AppResource {
    private static final long serialVersionUID = 1L;
}
