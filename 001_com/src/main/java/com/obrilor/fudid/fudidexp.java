package com.obrilor.fudid;

/**
 * A fudid that can't be parsed.
 */
public class fudidexp extends Exception {
    private static final long serialVersionUID = 1L;

    public fudidexp(String msg) {
        super(msg);
    }
}
