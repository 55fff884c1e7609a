package com.norberex.boiler;

/**
 * Exception thrown when a boiler attribute is invalid.
 */
public class BoilerPropertyParseException extends Exception {

    /**
     * Sets the details message of the exception to null.
     */
    public BoilerPropertyParseException() {

    }

    /**
     * Defines a details message.
     * @param msg Exception details.
     */
    public BoilerPropertyParseException(String msg) {
        // Passes msg to Exception so getMessage() returns it.
        super(msg);
    }

}
