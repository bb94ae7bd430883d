/*
 * A distinct subclass, so this icon size has its own type; it has no extra fields.
 */
package com.dalsanex.tsm.object;

/**
 * The AppIconFull element of an App: version attribute and text.
 */
public class AppIconFull extends AppResource {
    private static final long serialVersionUID = 1L;
}
