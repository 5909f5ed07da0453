/*
 * Read-only snapshot of one reward state: current level, title, image paths, distance progress,
 * mileage, attendance data, three capsule statuses, a game count and a message, plus a list of
 * RewardLevel entries. RewardLevel repeats most of the per-level fields, but not process_distance
 * or the attendance and capsule fields. Each entry in reward_level_list therefore carries its own
 * images, distance total and reward mileage. Neither class has setters or constructors, so field
 * values can arrive only through reflection.
 */
package com.tellavex.model;

import java.util.List;

public class Reward {

    private String game_url;
    private String home_bg_path;
    private String home_ch_path;
    private String home_badge_path;
    private String home_reward_path;
    private int level;
    private String title;
    private String lv_cmp_path;
    /**
     * Read together with total_distance. Nothing here keeps it between 0 and the total, and a
     * total of 0 makes a ratio such as 30/0 undefined, so readers computing progress must guard
     * it.
     */
    private int process_distance;
    private int total_distance;
    private String lv_proc_path;
    private String lv_incmp_path;
    private String reward_ch_path;
    private String reward_bg_path;
    private String attendance_str;
    private int reward_mileage;
    private int attendance_cnt;
    private int mileage;
    /**
     * Null unless it is filled. The getter returns this same reference, so callers see the held
     * list, and any change they make changes it too.
     */
    private List<RewardLevel> reward_level_list;
    private int status;
    /**
     * Three independent status ints; no constants in this class define their values.
     */
    private int capsule1_status;
    private int capsule2_status;
    private int capsule3_status;
    private int game_cnt;
    /** 오늘 출석 여부 */
    private boolean attendance_success;
    private String msg;

    public String getGame_url() {
        return game_url;
    }

    public String getHome_bg_path() {
        return home_bg_path;
    }

    public String getHome_ch_path() {
        return home_ch_path;
    }

    public String getHome_badge_path() {
        return home_badge_path;
    }

    public String getHome_reward_path() {
        return home_reward_path;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getLv_cmp_path() {
        return lv_cmp_path;
    }

    public int getProcess_distance() {
        return process_distance;
    }

    public int getTotal_distance() {
        return total_distance;
    }

    public String getLv_proc_path() {
        return lv_proc_path;
    }

    public String getLv_incmp_path() {
        return lv_incmp_path;
    }

    public String getReward_ch_path() {
        return reward_ch_path;
    }

    public String getReward_bg_path() {
        return reward_bg_path;
    }

    public String getAttendance_str() {
        return attendance_str;
    }

    public int getReward_mileage() {
        return reward_mileage;
    }

    public int getAttendance_cnt() {
        return attendance_cnt;
    }

    public int getMileage() {
        return mileage;
    }

    public List<RewardLevel> getReward_level_list() {
        return reward_level_list;
    }

    public int getStatus() {
        return status;
    }

    public int getCapsule1_status() {
        return capsule1_status;
    }

    public int getCapsule2_status() {
        return capsule2_status;
    }

    public int getCapsule3_status() {
        return capsule3_status;
    }

    public int getGame_cnt() {
        return game_cnt;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The primitive default of false applies when the field is never filled, so a missing value
     * reads as false.
     */
    public boolean isAttendance_success() {
        return attendance_success;
    }

    /**
     * Per-level entry of reward_level_list. Its title, home_badge_path and reward_bg_path fields
     * have no getter.
     */
    public static class RewardLevel {

        private String game_url;
        private String home_bg_path;
        private String home_ch_path;
        private String home_badge_path;
        private String home_reward_path;
        private int level;
        private String title;
        private String lv_cmp_path;
        private int total_distance;
        private String lv_proc_path;
        private String lv_incmp_path;
        private String reward_ch_path;
        private String reward_bg_path;
        private int reward_mileage;

        public String getGame_url() {
            return game_url;
        }

        public String getHome_bg_path() {
            return home_bg_path;
        }

        public String getHome_ch_path() {
            return home_ch_path;
        }

        public String getHome_reward_path() {
            return home_reward_path;
        }

        public int getLevel() {
            return level;
        }

        public String getLv_cmp_path() {
            return lv_cmp_path;
        }

        public int getTotal_distance() {
            return total_distance;
        }

        public String getLv_proc_path() {
            return lv_proc_path;
        }

        public String getLv_incmp_path() {
            return lv_incmp_path;
        }

        public String getReward_ch_path() {
            return reward_ch_path;
        }

        public int getReward_mileage() {
            return reward_mileage;
        }
    }
}
