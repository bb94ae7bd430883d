/*
 * Adds nothing of its own; it makes the inherited helpers available under this package.
 */
package com.dalsanex.buscard.nfc;

public class StrUtil extends com.draledor.util.StrUtil {
}
