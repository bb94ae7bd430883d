/*
 * Thin pass-through; path and line go unchanged to the draledor class.
 */
package com.dalsanex.tsm.util;

/**
 * 文件日志：在文件末尾追加一行(同 draledor FilesUtil)
 */
public class FilesUtil {

    public static void writeFileSdcardFile(String path, String line) {
        com.draledor.util.FilesUtil.writeFileSdcardFile(path, line);
    }
}
