/*
 * Reads and writes whole files as UTF-8 text with java.nio Files, and reports failure by return
 * value rather than by exception.
 */
package com.zaldelia.sp.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** UTF-8 文本文件读写 */
public final class FileIOUtils {

    /** 读取失败为 null */
    public static String readFile2String(File file) {
        try {
            // The whole file is loaded into memory at once.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** 覆盖写入，需要时建立上级目录 */
    public static boolean writeFileFromString(File file, String content) {
        try {
            File parent = file.getParentFile();
            // The mkdirs result is not checked; a parent that could not be created surfaces as an
            // IOException from the write.
            if (parent != null) parent.mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.e("write failed:", file, e.getMessage());
            return false;
        }
    }
}
