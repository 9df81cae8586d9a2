/*
 * Holds the HttpMethod enum, which names the HTTP verbs a request can use.
 */
package lorravan.com.componentlibrary.commonx.base.http.client;

/**
 * HTTP 请求
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }
}
