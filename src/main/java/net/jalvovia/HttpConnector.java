package net.jalvovia;

import helper.ConnectionFactory;

/**
 * Entry point for creating {@link Connection} objects. Use {@link #connect(String)}.
 */
public class HttpConnector {

    /**
     * Create a new HTTP connection object to the specified URL.
     * @param url URL to connect to
     * @return the HTTP connection
     */
    public static Connection connect(String url) {
        // Creation is delegated to ConnectionFactory; this class holds no state.
        return ConnectionFactory.create(url);
    }
}
