/*
 * Identical in shape to the other AppResource subclasses; only the type differs.
 */
package com.dalsanex.tsm.object;

/**
 * The AppIconSmall element of an App: version attribute and text.
 */
public class AppIconSmall extends AppResource {
    private static final long serialVersionUID = 1L;
}
