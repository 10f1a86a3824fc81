package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.jsoup.nodes.Document;

import body.RequestBody;

/**
 * HTTP connection whose result is parsed into a {@link Document}.
 */
public interface Connection {
    /**
     * Set the request URL to fetch.
     * @param url URL to connect to
     * @return this connection
     */
    Connection setUrl(String url);

    /**
     * Set the request user-agent header.
     * @param userAgent user-agent to use
     * @return this connection
     */
    Connection setUserAgent(String userAgent);

    /**
     * Set the connection and read timeouts.
     * @param millis timeout value
     * @return this connection
     */
    Connection setTimeout(int millis);

    /**
     Set the request referrer (aka "referer") header.
     @param ref the referring URL
     @return this Connection, for chaining
     */
    Connection setReferrer(String ref);

    /**
     * Execute the request as a GET, and parse the result.
     * @return parsed Document
     * @throws IOException on error
     */
    Document get() throws IOException;

    /**
     * Http request method enum
     */
    enum Method {
        /**
         * Only POST, PUT and PATCH carry a request body; GET and DELETE do not.
         */
        GET(false), POST(true), PUT(true), DELETE(false), PATCH(true);

        public final boolean bodyAllowed;

        Method(boolean bodyAllowed) {

            this.bodyAllowed = bodyAllowed;
        }

        /**
         * Check if this HTTP method has/needs a request body
         * @return if body needed
         */
        public final boolean hasBody() {
            // True for POST, PUT and PATCH; false for GET and DELETE.
            return bodyAllowed;
        }
    }

    /**
     * Common methods for Requests and Responses
     */
    interface Base<T extends Base> {
        /**
         * Get the URL
         * @return URL
         */
        URL getUrl();

        /**
         * Get the request method
         * @return method
         */
        Method getMethod();

        /**
         * Set a request cookie
         * @param key cookie name
         * @param value cookie value
         * @return this Base, for chaining
         */
        T addCookie(String key, String value);

        /**
         * Get the cookie map
         * @return cookie map
         */
        Map<String, String> getCookies();

        /**
         * Set a request/response header value
         * @param key header name
         * @param value header value
         * @return this Base, for chaining
         */
        T addHeader(String key, String value);

        /**
         * Get all of the request/response headers
         * @return headers
         */
        Map<String, String> getHeaders();

        /**
         * Set the request method
         * @param method HTTP request method
         * @return this Base, for chaining
         */
        T setMethod(Method method);

        /**
         * Replaces the request URL and returns this Base, for chaining.
         */
        T setUrl(URL url);
    }

    /**
     * HTTP connection request.
     */
    interface Request extends Base<Request> {
        /**
         * Set the connection and read timeouts.
         * @param millis timeout value
         * @return this request
         */
        Request setTimeout(int millis);

        /**
         Get the request timeout value.
         @return the timeout
         */
        int getTimeout();

        /**
         * Sets the body sent with methods whose hasBody() is true.
         */
        Request setRequestBody(RequestBody requestBody);
        boolean isMultipart();

        boolean isFollowRedirects();

        String getPostDataCharset();

        boolean isIgnoreHttpErrors();

        boolean isIgnoreContentType();

        /**
         * Form fields sent with the request; each one is either a plain key/value or a stream.
         */
        Collection<FormPart> getData();

        int getMaxRedirects();

        RequestBody getRequestBody();
    }

    /**
     * HTTP connection response.
     */
    interface Response extends Base<Response> {
        /**
         * Parse the body of the response as a Document
         * @return the parsed Document
         */
        Document parse();
    }

    /**
     * One form field. When hasInputStream() is true, the content comes from getInputStream()
     * rather than value().
     */
    interface FormPart {
        String key();
        String value();
        boolean hasInputStream();

        InputStream getInputStream();
    }
}
