package com.synenia.importexport;

/**
 * Exception for errors that occur by export.
 *
 */
public class ExportException extends Exception {

    /**
     * Constructor.
     */
    public ExportException() {
        // Creates an exception with neither message nor cause.
        super();
    }

    /**
     * Constructor.
     *
     * @param message error message
     * @param cause wrapped exception
     */
    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     *
     * @param message error message
     */
    public ExportException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * 
     * @param cause wrapped exception 
     */
    public ExportException(Throwable cause) {
        // Throwable sets the message to cause.toString(), or to null when cause is null.
        super(cause);
    }

}
