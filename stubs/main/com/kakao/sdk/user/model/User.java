/*
 * Stand-in for com.kakao.sdk.user.model.User of the Kakao SDK (not served): the signed-in Kakao
 * user, of which the app reads the id.
 */
package com.kakao.sdk.user.model;

public class User {
    private final Long id;

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
