/*
 * Gson fills data from the reply's "data" object. Each field of UserInfoData is bound to the JSON
 * key of its own name, so renaming a field leaves the mapping unchanged.
 */
package com.sollario.teacher.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of get_user_profile.json: one user's profile, looked up by jid (ContactApi).
 */
public class UserInfo extends ResponeBase {

	@SerializedName("data")
	public UserInfoData data;

	public static class UserInfoData {
		@SerializedName("id")
		public long id;
		@SerializedName("login_name")
		public String login_name;
		@SerializedName("child_id")
		public long child_id;
		@SerializedName("name")
		public String name;
		@SerializedName("user_role")
		public int user_role;
		@SerializedName("gender")
		public String gender;
		/**
		 * Parsed as a JSON number, so a text date here fails to parse.
		 */
		@SerializedName("last_upd_date")
		public long last_upd_date;
		@SerializedName("is_valid")
		public String is_valid;
	}
}
