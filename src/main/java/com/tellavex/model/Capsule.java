/*
 * Read-only holder for a status code, capsule game and capsule mileage counts, current mileage, a
 * game count and a game URL. No setter or constructor sets these fields.
 */
package com.tellavex.model;

public class Capsule {

    private int status;
    private int capsule_game;
    private int capsule_mileage;
    private int mileage;
    private int game_cnt;
    private String game_url;

    public int getStatus() {
        return status;
    }

    public int getCapsule_game() {
        return capsule_game;
    }

    public int getCapsule_mileage() {
        return capsule_mileage;
    }

    public int getMileage() {
        return mileage;
    }

    public int getGame_cnt() {
        return game_cnt;
    }

    public String getGame_url() {
        return game_url;
    }
}
