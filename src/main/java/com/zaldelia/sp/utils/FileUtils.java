/*
 * Two helpers: one takes the last path segment of a URL, the other hashes a file's contents with
 * MD5 into a lowercase hex string.
 */
package com.zaldelia.sp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtils {

    /** 地址的最后一段，不含查询参数 */
    public static String getFileName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 文件 MD5 的十六进制串，读取失败为 "" */
    public static String getFileMD5ToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte is printed as two lowercase hex digits, so a successful result is
                // always 32 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
