package com.sollario.teacher.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMPPHelper {

	/** An emoji token in a message, e.g. "[微笑]". */
	private static final Pattern EMOJI_TOKEN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static Map<String, Integer> sEmojiIds;

	/**
	 * The user part of a JID: "13800000001@im.example/AndroidClient" gives "13800000001". A string
	 * without '@' is returned as it is, null gives null.
	 */
	public static String splitJidAndServer(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		if (at >= 0) {
			return jid.substring(0, at);
		}
		int slash = jid.indexOf('/');
		return slash >= 0 ? jid.substring(0, slash) : jid;
	}

	/**
	 * Shows the emoji tokens of a message (the names of Constants.EMOJI_QQ_NAMES, e.g. "[微笑]") as
	 * their pictures; other text stays as it is. small draws them at 18dp instead of 24dp.
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context,
			String message, boolean small) {
		if (message == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(message);
		Map<String, Integer> ids = getEmojiIds();
		int size = (int) ((small ? 18 : 24) * context.getResources().getDisplayMetrics().density + 0.5f);
		Matcher matcher = EMOJI_TOKEN.matcher(message);
		while (matcher.find()) {
			Integer id = ids.get(matcher.group());
			if (id == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private static synchronized Map<String, Integer> getEmojiIds() {
		if (sEmojiIds == null) {
			Map<String, Integer> ids = new HashMap<String, Integer>();
			int n = Math.min(Constants.EMOJI_QQ_NAMES.length, Constants.EMOJI_QQ_IDS.length);
			for (int i = 0; i < n; i++) {
				ids.put(Constants.EMOJI_QQ_NAMES[i], Constants.EMOJI_QQ_IDS[i]);
			}
			sEmojiIds = ids;
		}
		return sEmojiIds;
	}
}
