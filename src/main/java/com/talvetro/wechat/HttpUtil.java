/*
 * Blocking HTTP GET helper that returns the response body decoded as UTF-8, or null on any
 * failure. httpGet opens the connection and rejects non-200 statuses by throwing into its own
 * catch. It hands body reading to readStream, which buffers the whole stream in memory before
 * decoding.
 */
package com.talvetro.wechat;

import android.accounts.NetworkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {

    public static String httpGet(String uri) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) (new URL(uri)).openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(5000);
            con.setConnectTimeout(10000);

            int responseCode = con.getResponseCode();
            // Any status other than 200 is thrown so the shared catch below logs it and the method
            // falls through to return null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new NetworkErrorException("response status is " + responseCode);
            }

            return readStreamUtf8(con.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    private static String readStream(InputStream is, String charsetName) {
        if (is == null) {
            return "";
        }

        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream(1024);
            byte[] data = new byte[1024];
            int read = is.read(data);
            while (read > 0) {
                out.write(data, 0, read);
                read = is.read(data);
            }
            return out.toString(charsetName);
        } catch (IOException e) {
            // Read errors give an empty string, unlike httpGet's null, so callers must treat both
            // as failure.
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {  }
            }
            try {
                is.close();
            } catch (IOException e) {  }
        }
    }

    private static String readStreamUtf8(InputStream is) {
        return readStream(is, "UTF-8");
    }
}
