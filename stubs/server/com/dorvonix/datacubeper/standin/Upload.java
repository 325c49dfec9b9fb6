// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

/** A file part of a multipart request. */
public class Upload {
    public final String filename;
    public final byte[] bytes;

    public Upload(String filename, byte[] bytes) {
        this.filename = filename;
        this.bytes = bytes;
    }
}
