package lorravan.com.componentlibrary.unit;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET downloads.
 */
public class HTTPService {

    private static final HTTPService instance = new HTTPService();

    public static HTTPService getInstance() {
        return instance;
    }

    /**
     * The response body of a GET, or null when the server cannot be reached or does not answer
     * 200. Must not run on the main thread.
     */
    public InputStream getStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
