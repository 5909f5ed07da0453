/*
 * Holds one attendance record: a uid, a date string, and a status taking one of the four int
 * constants.
 */
package com.tellavex.model;

public class Attendance {
    public static final int NOT_LOGIN = 0;
    public static final int NOT_ATTEND = 1;
    public static final int ATTEND = 2;
    public static final int NOT_PREMIUM = 3;

    public @interface Status {}

    public int uid;

    public String date;

    @Status
    public int status;
}
