package net.jalvovia;

import java.io.IOException;

/**
 * Exception carrying an unsupported mime type and the request URL.
 */
public class UnsupportedMimeTypeException extends IOException {
    public String mimeType;
    public String url;

    /**
     * mimeType is the content type the response actually reported, kept alongside its URL.
     */
    public UnsupportedMimeTypeException(String message, String mimeType, String url) {
        super(message);
        this.mimeType = mimeType;
        this.url = url;
    }

    @Override
    public String toString() {
        return super.toString() + ". Mimetype=" + mimeType + ", URL=" + url;
    }
}
