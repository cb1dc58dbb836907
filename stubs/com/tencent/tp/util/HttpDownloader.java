package com.tencent.tp.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the TP SDK's downloader: GETs the URL with HttpURLConnection into the local file and
 * tells the listener the bytes done of the expected size (of the answer's length when that is 0).
 */
public class HttpDownloader {
    public static void download(String url, String localPath, int expectedSize, ProgressListener listener)
            throws IOException, InterruptedException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            int total = expectedSize > 0 ? expectedSize : connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(localPath);
            try {
                byte[] buf = new byte[4096];
                int done = 0;
                for (int n; (n = in.read(buf)) > 0;) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException("download of " + url + " interrupted");
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
