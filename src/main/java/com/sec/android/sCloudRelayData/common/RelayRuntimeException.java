/*
 * Unchecked exception that takes a message, a cause, or both, so callers need not declare it.
 */
package com.sec.android.sCloudRelayData.common;

public final class RelayRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RelayRuntimeException(String message) {
        super(message);
    }

    public RelayRuntimeException(Throwable cause) {
        super(cause);
    }

    public RelayRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
