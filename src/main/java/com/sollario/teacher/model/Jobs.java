package com.sollario.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item handed to UploadAffixServer: a homework, a notice or class post, an answer or a
 * comment. filePath is the attachment uploaded first (a zip of photos or a voice file); the other
 * fields are posted with the file id that the upload returns.
 */
public class Jobs implements Parcelable {

	public int clzId;
	public int subjectId;
	public int mediaId;
	public int user_id;
	/** The question id of an answer. Question ids are long (AnswerBean.id). */
	public long jobsId;
	public String content;
	/** Finish date, yyyy-MM-dd. */
	public String endDate;
	public String filePath;
	/** Sent as type_dsid: "2" notice, "3" class post. */
	public String type;
	public String name;
	/** Voice length in milliseconds. */
	public long playLen;

	public Jobs() {
	}

	private Jobs(Parcel in) {
		clzId = in.readInt();
		subjectId = in.readInt();
		mediaId = in.readInt();
		user_id = in.readInt();
		jobsId = in.readLong();
		content = in.readString();
		endDate = in.readString();
		filePath = in.readString();
		type = in.readString();
		name = in.readString();
		playLen = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(clzId);
		dest.writeInt(subjectId);
		dest.writeInt(mediaId);
		dest.writeInt(user_id);
		dest.writeLong(jobsId);
		dest.writeString(content);
		dest.writeString(endDate);
		dest.writeString(filePath);
		dest.writeString(type);
		dest.writeString(name);
		dest.writeLong(playLen);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Jobs> CREATOR = new Parcelable.Creator<Jobs>() {
		@Override
		public Jobs createFromParcel(Parcel source) {
			return new Jobs(source);
		}

		@Override
		public Jobs[] newArray(int size) {
			return new Jobs[size];
		}
	};
}
