/* Back-end stand-in: one HTTP request as the handlers read it. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    private final HttpExchange exchange;
    private final byte[] body;
    private Map<String, String> form;
    Map<String, String> pathParams = new LinkedHashMap<>();

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        body = out.toByteArray();
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public String path(String name) {
        return pathParams.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] bytes() {
        return body;
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (an empty one when the body is empty). */
    public JSONObject json() {
        String text = body().trim();
        return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
    }

    /** A query parameter, else a form field of an url-encoded body. */
    public String param(String name) {
        String value = parse(exchange.getRequestURI().getRawQuery()).get(name);
        if (value != null) {
            return value;
        }
        if (form == null) {
            String type = header("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(body()) : new LinkedHashMap<>();
        }
        return form.get(name);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
