/*
 * Stand-in for com.kakao.sdk.common.model.ClientErrorCause of the Kakao SDK (not served).
 */
package com.kakao.sdk.common.model;

public enum ClientErrorCause {
    Cancelled,
    TokenNotFound
}
