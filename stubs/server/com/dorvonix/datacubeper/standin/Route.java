// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

/** Handles one path; returns the response body (JSON text, usually built with {@link Json}). */
public interface Route {
    String handle(Req req) throws Exception;
}
