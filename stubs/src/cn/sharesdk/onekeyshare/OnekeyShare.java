/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare), which no registry serves:
 * the members the app calls. show() opens the system share chooser (ACTION_SEND) with the title
 * as subject and the text, followed by the image address when one is set.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String text;
	private String imageUrl;
	private String title;

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Silent sharing skips the edit page in ShareSDK; the system chooser has none either way. */
	public void setSilent(boolean silent) {
	}

	/** SSO is a per-platform sign-in of ShareSDK; the system chooser never signs in. */
	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (imageUrl != null) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(imageUrl);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		Intent chooser = Intent.createChooser(send, title != null ? title : "分享");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
