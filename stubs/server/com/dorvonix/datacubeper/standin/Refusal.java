// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

/** Thrown by a handler to refuse a request: the server answers {"respCode":code,"respDesc":desc}. */
public class Refusal extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final String code;

    public Refusal(String desc) { this("0001", desc); }

    public Refusal(String code, String desc) {
        super(desc);
        this.code = code;
    }
}
