package com.sollario.teacher.oprate;

/**
 * Receives the file path of a picture picked from the gallery by the host activity.
 */
public interface IPictureSelectable {
	public void activityResult(String path);
}
