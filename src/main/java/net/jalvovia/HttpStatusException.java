package net.jalvovia;

import java.io.IOException;

/**
 * Exception carrying an HTTP status code and the request URL.
 */
public class HttpStatusException extends IOException {
    /**
     * The status code and URL are kept as fields so a caller can tell failures apart without
     * parsing the message.
     */
    public int statusCode;
    public String url;

    public HttpStatusException(String message, int statusCode, String url) {
        super(message);
        this.statusCode = statusCode;
        this.url = url;
    }

    @Override
    public String toString() {
        return super.toString() + ". Status=" + statusCode + ", URL=" + url;
    }
}
