// Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served): a small proxy on 127.0.0.1 that streams
// a url to the player while it saves a copy; once the copy is whole, the player gets the file instead.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private final File dir;
    private final ServerSocket server;

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        try {
            server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("视频缓存代理启动失败", e);
        }
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    daemon(() -> serve(client));
                }
            } catch (IOException e) {
                Log.e(TAG, "代理已停止", e);
            }
        });
    }

    /**
     * The cached file's uri when the url is wholly cached, else the proxy address that caches it
     * while it plays.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        return "http://127.0.0.1:" + server.getLocalPort() + "/" + Uri.encode(url);
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, md5))
                    + (ext == null || ext.isEmpty() ? "" : "." + ext));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Answers one GET: from the cache file when there is one, else from the original url, saved
     * to a temp file on the way that becomes the cache file when it is complete. The download goes
     * on to the end even if the player hangs up.
     */
    private void serve(Socket socket) {
        File tmp = null;
        try (Socket client = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            String path = in.readLine().split(" ")[1];
            String line;
            do {
                line = in.readLine(); // 跳过请求头
            } while (line != null && !line.isEmpty());
            String url = Uri.decode(path.substring(1));
            File file = cacheFile(url);
            OutputStream out = client.getOutputStream();
            if (file.exists()) {
                head(out, 200, file.length(), null);
                copy(new FileInputStream(file), out, null);
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            if (code != 200) {
                head(out, code, 0, null);
                return;
            }
            long length = conn.getContentLengthLong();
            head(out, 200, length, conn.getContentType());
            tmp = File.createTempFile(file.getName(), ".part", dir);
            long size = copy(conn.getInputStream(), out, new FileOutputStream(tmp));
            if ((length < 0 || size == length) && !tmp.renameTo(file)) {
                Log.e(TAG, "缓存文件保存失败: " + file);
            }
        } catch (Exception e) {
            Log.e(TAG, "代理请求失败", e);
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    private static void head(OutputStream out, int code, long length, String type) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n")
                + (length < 0 ? "" : "Content-Length: " + length + "\r\n")
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Copies src to the player and, when given, to file. Returns the bytes read. A player that
     * hangs up ends a copy from the cache, but not a download.
     */
    private static long copy(InputStream src, OutputStream player, OutputStream file) throws IOException {
        long size = 0;
        try (InputStream in = src; OutputStream saved = file) {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) != -1; size += n) {
                if (saved != null) {
                    saved.write(buf, 0, n);
                }
                if (player != null) {
                    try {
                        player.write(buf, 0, n);
                    } catch (IOException e) {
                        if (saved == null) {
                            throw e;
                        }
                        player = null;
                    }
                }
            }
        }
        return size;
    }
}
