// Stand-in for the Ayla Networks SDK's AylaError: the error that the stand-in cloud hands to an
// ErrorListener, with its type and message. No network.
package com.aylanetworks.aylasdk.error;

public class AylaError extends Exception {
    /**
     * The project maps these by ordinal (AylaAction.toErrorCode), so the order must not change.
     */
    public enum ErrorType {
        AylaError,
        AuthError,
        NetworkError,
        JsonError,
        ServerError,
        Timeout,
        InvalidArgument,
        Precondition,
        AppPermission,
        Internal,
        OperationIncompleteError
    }

    private final ErrorType errorType;

    public AylaError(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
