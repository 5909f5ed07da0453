/*
 * Read-only reward-game result with status, mileage, game count, reward mileage and an image URL.
 * Only status has a setter, which lets callers overwrite the code they received.
 */
package com.tellavex.model;

public class RewardGame {
    private int status;
    private int mileage;
    private int game_cnt; //게임 횟수
    private int game_reward_mileage;

    public int getGame_cnt() {
        return game_cnt;
    }

    public int getGame_reward_mileage() {
        return game_reward_mileage;
    }

    public String getImage_url() {
        return image_url;
    }

    private String image_url;

    public int getMileage() {
        return mileage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
