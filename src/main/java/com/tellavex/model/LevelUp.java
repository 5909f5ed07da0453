/*
 * Read-only result with a status, mileage, reward mileage and a level URL. Only level_url is
 * public, so it can also be written directly.
 */
package com.tellavex.model;

public class LevelUp {
    private int mileage;
    private int reward_mileage;
    public String level_url;
    private int status;

    public String getLevel_url() {
        return level_url;
    }

    public int getMileage() {
        return mileage;
    }

    public int getReward_mileage() {
        return reward_mileage;
    }

    public int getStatus() {
        return status;
    }
}
