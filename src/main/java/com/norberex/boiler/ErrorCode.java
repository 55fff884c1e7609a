package com.norberex.boiler;

/**
 * Describes error types returned by boiler model objects.
 */
public enum ErrorCode {

    /**
     * Operation completed successfully.
     */
    SUCCESS,

    /**
     * Operation was canceled.
     */
    CANCELED,

    /**
     * Access is denied to perform the requested operation.
     */
    PERMISSION_DENIED,

    /**
     * Connection to the server failed.
     */
    CONNECTION_ERROR,

    /**
     * Task timed out.
     */
    TIMED_OUT,

    /**
     * Parameters supplied for the request are not valid.
     */
    INVALID_PARAMETERS,

    /**
     * Unable to process the request.
     */
    UNABLE_TO_PROCESS,

    /**
     * The server returned an error while performing the request.
     */
    SERVER_ERROR,

    /**
     * Any other error.
     */
    OTHER_ERROR

}
