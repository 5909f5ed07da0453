/*
 * Mutable pair of process and total distance ints with plain accessors. Nothing checks that
 * process_distance stays within total_distance.
 */
package com.tellavex.model;

public class RewardTranslate {

    private int process_distance;
    private int total_distance;

    public int getProcess_distance() {
        return process_distance;
    }

    public int getTotal_distance() {
        return total_distance;
    }

    public void setProcess_distance(int process_distance) {
        this.process_distance = process_distance;
    }

    public void setTotal_distance(int total_distance) {
        this.total_distance = total_distance;
    }
}
