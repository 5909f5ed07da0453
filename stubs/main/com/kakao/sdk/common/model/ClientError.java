/*
 * Stand-in for com.kakao.sdk.common.model.ClientError of the Kakao SDK (not served): an error
 * raised on the device, with its cause.
 */
package com.kakao.sdk.common.model;

public class ClientError extends RuntimeException {
    private final ClientErrorCause reason;

    public ClientError(ClientErrorCause reason, String msg) {
        super(msg);
        this.reason = reason;
    }

    public ClientErrorCause getReason() {
        return reason;
    }
}
