/*
 * Runs a blocking GET on the calling thread and reads the whole response as UTF-8 text. Callers
 * get either the full body or an empty builder, and the connection is disconnected in either case.
 */
package com.peldeno.neolife.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests for the server calls.
 */
public class HttpUtil {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Returns the response body, or an empty builder when the request fails; never null.
     */
    public static StringBuilder request(String url) {
        StringBuilder data = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            // The read timeout limits each wait for data, not the total time of the download.
            connection.setReadTimeout(TIMEOUT_MS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so the lines are joined back to back.
                data.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Clears anything read before a failure, so a broken transfer gives an empty result
            // rather than a truncated one.
            data.setLength(0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return data;
    }
}
