/*
 * Read-only result holding a status code and a level-up flag.
 */
package com.tellavex.model;

public class EarnMileage {
    private int status;
    private boolean levelup;

    public int getStatus() {
        return status;
    }

    public boolean isLevelup() {
        return levelup;
    }
}
