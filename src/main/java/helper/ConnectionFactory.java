/*
 * Adapts jsoup's connection to the app's own Connection interface. create wraps a fresh jsoup
 * connection for the URL. Each setter forwards to jsoup and returns the wrapper so calls chain,
 * and get fetches and parses the page.
 */
package helper;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import net.jalvovia.Connection;
import net.jalvovia.HttpStatusException;
import net.jalvovia.UnsupportedMimeTypeException;

/**
 * Builds {@link Connection}s over jsoup's connection.
 */
public class ConnectionFactory {

    public static Connection create(String url) {
        return new JsoupConnection(Jsoup.connect(url));
    }

    private static final class JsoupConnection implements Connection {

        private final org.jsoup.Connection connection;

        JsoupConnection(org.jsoup.Connection connection) {
            this.connection = connection;
        }

        @Override
        public Connection setUrl(String url) {
            connection.url(url);
            return this;
        }

        @Override
        public Connection setUserAgent(String userAgent) {
            connection.userAgent(userAgent);
            return this;
        }

        @Override
        public Connection setTimeout(int millis) {
            connection.timeout(millis);
            return this;
        }

        @Override
        public Connection setReferrer(String ref) {
            connection.referrer(ref);
            return this;
        }

        @Override
        public Document get() throws IOException {
            // Status and MIME-type failures are rethrown as the app's exception types with the
            // same message, status code or MIME type, and URL; other IOExceptions, such as
            // timeouts, pass through as jsoup threw them.
            try {
                return connection.get();
            } catch (org.jsoup.HttpStatusException e) {
                throw new HttpStatusException(e.getMessage(), e.getStatusCode(), e.getUrl());
            } catch (org.jsoup.UnsupportedMimeTypeException e) {
                throw new UnsupportedMimeTypeException(e.getMessage(), e.getMimeType(), e.getUrl());
            }
        }
    }
}
