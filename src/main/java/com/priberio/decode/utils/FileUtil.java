/*
 * Makes sure a directory and a file inside it exist, and returns the File in either case.
 */
package com.priberio.decode.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * 在目录path下建文件name（目录不存在时先建目录），已有的文件原样返回
     */
    public static File createFile(String path, String name) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            // Any failure here, including a directory that mkdirs could not create, surfaces as an
            // IOException.
            file.createNewFile();
        }
        return file;
    }
}
