package com.sollario.teacher.model;

/**
 * One row of the attachment chooser: an icon and its label.
 */
public class AffixBean {

	public int iconId;
	public String name;
}
