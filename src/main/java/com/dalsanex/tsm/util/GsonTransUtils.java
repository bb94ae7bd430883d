package com.dalsanex.tsm.util;

import com.draledor.util.TransUtil;

/**
 * Same Gson helpers as com.draledor.util.TransUtil (transToBean, transToJsonStr).
 */
public class GsonTransUtils extends TransUtil {
}
