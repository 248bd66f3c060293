package com.sollario.teacher.util;

import com.sollario.teacher.model.ContactBean.ContactData.ContactRecord;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter (see filledData in the contact screens): A to Z, with "#"
 * (names not starting with a letter) last. Records without a letter sort with "#".
 */
public class PinyinComparator implements Comparator<ContactRecord> {

	@Override
	public int compare(ContactRecord o1, ContactRecord o2) {
		String l1 = letter(o1);
		String l2 = letter(o2);
		if (l1.equals(l2)) {
			return 0;
		}
		if ("#".equals(l1)) {
			return 1;
		}
		if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}

	private static String letter(ContactRecord r) {
		return (r == null || r.sortLetters == null || r.sortLetters.length() == 0) ? "#" : r.sortLetters;
	}
}
