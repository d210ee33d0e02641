/*
 * Performs the config client's two HTTP exchanges over HttpURLConnection. postJson sends a UTF-8
 * JSON body and reads the whole reply into a string, and download streams the reply into a file.
 * Both open their connection through open, check the status through response and move bytes with
 * copy. Each call disconnects its own connection and keeps no state.
 */
package app.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP for the config client: posts the check-update JSON and downloads config files. */
public final class HttpClient {

    /**
     * The limit applies to connecting and to each single read, so a stalled transfer fails after
     * 10 seconds with no data.
     */
    private static final int TIMEOUT_MS = 10_000;

    /** Posts a JSON body and answers the response body; any status but 200 throws. */
    public String postJson(String url, String json) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body must be fully written and closed before response reads the status code,
            // since reading the status sends the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = response(connection)) {
                copy(in, body);
            }
            // The reply is decoded as UTF-8 whatever charset the server names.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** Downloads url into target; any status but 200 throws. */
    public void download(String url, File target) throws IOException {
        HttpURLConnection connection = open(url);
        // The target file is opened only after response has accepted the status, so a rejected
        // status leaves it untouched. A failure partway through the copy leaves part of the data
        // in the file.
        try (InputStream in = response(connection); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * No request method is set here, so download makes a GET.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static InputStream response(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // Other 2xx codes such as 204 are also rejected.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " from " + connection.getURL());
        }
        return connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read can return fewer bytes than the buffer holds, so only the first n bytes are
        // written. It returns -1 only at the end of the stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
