/*
 * A checked exception with an optional message. Despite its name, it extends Exception, not
 * IllegalStateException.
 */
package com.nortalor.spidersolitaire;

public class MyIllegalStateException extends Exception {
    private static final long serialVersionUID = 1L;

    public MyIllegalStateException() {
    }

    public MyIllegalStateException(String message) {
        super(message);
    }

}
