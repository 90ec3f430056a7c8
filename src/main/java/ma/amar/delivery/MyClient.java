package ma.amar.delivery;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Posts to the app's server: a relative url ("api.php", "logger.php") is appended to the base
 * address, which the system property amar.server sets (http://localhost:8080/ by default).
 */
public class MyClient {
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static String baseUrl() {
        return System.getProperty("amar.server", "http://localhost:8080/");
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(baseUrl() + url, params, handler);
    }
}
