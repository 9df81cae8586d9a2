/* Back-end stand-in: the answer to one HTTP request. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Response {
    private final HttpExchange exchange;
    private int status = 200;
    private byte[] body = new byte[0];
    private String type = "text/plain; charset=utf-8";
    private boolean sent;

    Response(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public Response status(int status) {
        this.status = status;
        return this;
    }

    public Response header(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
        return this;
    }

    /** The value as JSON; an object met twice is written out twice (no "$ref"), as the app's parsers expect. */
    public Response json(Object value) {
        return bytes(JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    public Response text(String text) {
        return bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    public Response bytes(byte[] data, String contentType) {
        this.body = data;
        this.type = contentType;
        return this;
    }

    void finish() throws IOException {
        if (sent) {
            return;
        }
        sent = true;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
