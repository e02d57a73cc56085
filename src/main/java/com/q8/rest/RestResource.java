package com.q8.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Base of the REST resources: GETs a path under the base address. The whole body is read before
 * it is handed on, so a handler never gets a truncated one. A failed request, an IOException or an
 * answer other than HTTP 200, ends with an unchecked exception carrying the cause.
 */
abstract class RestResource {
    private final String baseUrl;

    RestResource(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Hands the body of the answer to the handler and closes the stream afterwards.
     */
    void get(String path, DataHandler handler) {
        InputStream stream = new ByteArrayInputStream(fetch(path));
        try {
            handler.handle(stream);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Returns the body of the answer as UTF-8 text.
     */
    String getString(String path) {
        return new String(fetch(path), StandardCharsets.UTF_8);
    }

    private byte[] fetch(String path) {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(baseUrl + path));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(response.getStatusLine().toString());
            }
            return EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            throw new RuntimeException("GET " + baseUrl + path + " failed", e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
