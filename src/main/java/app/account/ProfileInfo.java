/*
 * Reads one profile from a JSON string, falling back between alternative keys for each name. Only
 * "profile_uuid" is required: if it is missing, or the string is not valid JSON, the exception is
 * swallowed, every field keeps its empty default and all five flags stay false. The flags turn
 * true together only after every field has been read.
 */
package app.account;

import org.json.JSONObject;

/**
 * One profile of the account, read from an entry of the "keychain_profiles" list. An empty or
 * unreadable entry gives a profile that is not found (found/isValid/valid/isActive/loggedIn false).
 */
public class ProfileInfo {
	public boolean found;
	public boolean isValid;
	public boolean valid;
	public boolean isActive;
	public boolean loggedIn;

	public String profileUuid = "";
	public String name = "";
	public String firstName = "";
	public String lastName = "";
	public String givenName = "";
	public String surName = "";
	public String gender = "";
	public String birthday = "";
	public String character = "";
	public String createdTime = "";
	public String nickname = "";
	public String kakaoId = "";
	public String attendanceDate = "";
	public String attendanceTime = "";
	public int attendanceScore;

	public ProfileInfo(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			profileUuid = obj.getString("profile_uuid");
			// The fallback chains run both ways. For example, {"given_name":"A"} gives firstName
			// "A" and givenName "A". With no "name" key, the name is first and last joined and
			// trimmed, so "A " becomes "A".
			firstName = obj.optString("first_name", obj.optString("given_name"));
			lastName = obj.optString("last_name", obj.optString("sur_name"));
			givenName = obj.optString("given_name", firstName);
			surName = obj.optString("sur_name", lastName);
			name = obj.optString("name", (firstName + " " + lastName).trim());
			nickname = obj.optString("nickname", name);
			gender = obj.optString("gender");
			birthday = obj.optString("birthday");
			character = obj.optString("character");
			createdTime = obj.optString("create_time");
			kakaoId = obj.optString("kakao_id");
			attendanceTime = obj.optString("attendance_time");
			// optInt gives 0 when the score is missing.
			attendanceScore = obj.optInt("attendance_score");
			// "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd"
			attendanceDate = attendanceTime.length() >= 10 ? attendanceTime.substring(0, 10) : attendanceTime;
			found = isValid = valid = isActive = loggedIn = true;
		} catch (Exception e) {
		}
	}
}
