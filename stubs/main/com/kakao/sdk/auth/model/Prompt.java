/*
 * Stand-in for com.kakao.sdk.auth.model.Prompt of the Kakao SDK (not served): the login prompt
 * the app asks for.
 */
package com.kakao.sdk.auth.model;

public enum Prompt {
    LOGIN
}
