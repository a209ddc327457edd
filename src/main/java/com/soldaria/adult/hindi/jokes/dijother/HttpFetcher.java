package com.soldaria.adult.hindi.jokes.dijother;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a reply body as UTF-8 text. A failed request (an error status, a refused connection or
 * any other exception) gives "", which the start screen takes as the cue to try the alternate
 * address.
 */
public class HttpFetcher {

    public String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    return "";
                }
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                input.close();
                return new String(body.toByteArray(), "UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String download(String url) {
        return fetch(url);
    }
}
