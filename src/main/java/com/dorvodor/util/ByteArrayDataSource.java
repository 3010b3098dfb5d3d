/*
 * A read-only DataSource over a byte array, built from bytes directly or from a string encoded
 * with a named charset; each getInputStream call opens a new stream over the same array, and
 * writing is refused.
 */
package com.dorvodor.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

/**
 * Read-only DataSource backed by an in-memory byte array.
 */
public class ByteArrayDataSource implements DataSource {

    private byte[] data;
    private String contentType;

    /**
     * @throws IllegalArgumentException if the encoding is unsupported.
     */
    public ByteArrayDataSource(String data, String encoding, String contentType) {
        try {
            this.data = data.getBytes(encoding);
            this.contentType = contentType;
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked IllegalArgumentException, keeping the
            // original cause.
            throw new IllegalArgumentException("unsupported encoding " + encoding, e);
        }
    }

    public ByteArrayDataSource(byte[] data, String contentType) {
        // The array is stored as given, not copied, so later caller changes show in streams opened
        // afterwards.
        this.data = data;
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() throws IOException {
        // A null array, possible only through the byte[] constructor, fails here rather than at
        // construction.
        if (data == null) {
            throw new IOException("data was null");
        }
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException("not implemented");
    }

    public String getName() {
        return getClass().getName();
    }

}
