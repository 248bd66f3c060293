/*
 * Checks the favourites screen end to end for the seed teacher: the list loads the one stored
 * favourite, tapping it opens the post's detail screen, and a delete from the long-press menu
 * empties both the list and the server store. The signed-in user is set directly, through the
 * "real_account" preference and RestClient.sUserId, before the activity is built, because the
 * list's load starts during setup().
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** "My favourites" of 王老师 (13800000001): the seed holds one, a class-circle post of 李老师. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends TestSupport {

	@Test
	public void aFavouriteIsListedOpensItsPostAndOnceDeletedIsGone() {
		// Both the stored account and the static user id are set before the activity is built.
		PreferenceUtils.setPrefString(app, "real_account", "13800000001");
		RestClient.sUserId = "13800000001";
		UserCollectActivity collect = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.user_collect_List);
		// The single seed favourite arrives after setup, so the test waits for its row.
		waitUntil(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("李老师", ((TextView) row.findViewById(R.id.parents_name)).getText().toString());

		row.performClick();
		Intent open = nextStarted();
		assertEquals(FavDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen is built from the Intent the row click started, and it loads the post
		// text later.
		FavDetailActivity post = Robolectric.buildActivity(FavDetailActivity.class, open).setup().get();
		TextView text = (TextView) post.findViewById(R.id.parents_dynamic_text);
		waitUntil(() -> "今天的春游活动圆满结束，孩子们玩得很开心！".equals(text.getText().toString()));
		post.finish();

		// The delete button appears only after a long click on the row's inner layout.
		row.findViewById(R.id.linear_parents).performLongClick();
		View delete = row.findViewById(R.id.btn_parents_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitUntil(() -> list.getChildCount() == 0);
		// The stub server's favourites list must be empty too, not just the screen.
		assertTrue(server.list("favourites").size() == 0);
		// Once the last favourite is removed, the no_collect text is shown as a toast.
		assertEquals(app.getString(R.string.no_collect), ShadowToast.getTextOfLatestToast());
	}
}
