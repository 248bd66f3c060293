/*
 * Covers the app store's grids and an app's detail page. Downloads go through the
 * ShadowDownloadService shadows registered in @Config, and the tests expect the downloaded file to
 * hold the server's bytes in the store folder on external storage. Tests build the store, find
 * cells by app name through the adapter, and tap download, tap the icon or long-press. They then
 * check the installer intent, the file on disk, the download record posted to the server and how
 * the two grids' counts move. The list grows by a swipe at its end, and an installed package
 * changes the detail button.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollario.stub.ShadowDownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app store (GameCenterActivity) and an app's page (GameDetailActivity): lists, downloads, install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDownloadService.class, ShadowDownloadService.LegacyRequest.class })
public class StoreTest extends TestSupport {

	// The request line the server logs when a download is recorded. The tests wait for it because
	// the record is posted after the download.
	private static final String RECORD = "POST /api/app/appstore/add_download_record.json";

	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	/** GameCenter and GameDetail also make this relative folder, which on a device is no folder at all. */
	@After
	public void dropRelativeFolder() {
		// File.delete removes a folder only if it is empty, and this path is relative to the
		// test's working directory.
		new File("unisourth_download").delete();
	}

	/** Where the store keeps a downloaded package. */
	private static File downloaded(String packageName) {
		return new File(Environment.getExternalStorageDirectory(), "unisourth_download/" + packageName);
	}

	/** The grid's cell showing the app, as the adapter binds it. */
	private static View cell(GridView grid, String name) {
		// Cells are bound fresh from the adapter rather than read from the grid's children, so
		// apps scrolled out of view are found too. A missing name fails with an AssertionError
		// naming it.
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) cell.findViewById(R.id.game_name)).getText().toString())) {
				return cell;
			}
		}
		throw new AssertionError("no app " + name);
	}

	/** Scrolls the grid to its end and swipes up there. */
	private void swipeUpAtTheEnd(GridView grid) {
		grid.setSelection(grid.getCount() - 1);
		// setSelection does not lay the grid out at once, so the wait makes sure the last row is
		// on screen before the swipe.
		waitUntil(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		// A finger going up from y 300 to 100; the list takes the gesture over from the row once it moves.
		for (int y = 300; y >= 100; y -= 50) {
			// y runs 300, 250, 200, 150, 100: the first event is DOWN, the middle three are MOVE
			// and the one at 100 is UP. The event time 300 - y runs from 0 to 200 ms.
			int action = y == 300 ? MotionEvent.ACTION_DOWN : y > 100 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 300 - y, action, 50, y, 0));
		}
	}

	private static void assertInstaller(Intent install, File apk) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void storeListsTheServersAppsByPage() {
		// Eight copies of app 1, with ids 5 to 12, bring the store to twelve apps, so a first page
		// of ten leaves two for the next page.
		for (int id = 5; id <= 12; id++) {
			JsonObject more = server.find("games", "id", 1).deepCopy();
			more.addProperty("id", id);
			more.addProperty("app_name", "cn.example.app" + id);
			more.addProperty("display_name", "应用" + id);
			server.list("games").add(more);
		}
		GameCenterActivity store = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		store.findViewById(R.id.not_download_btn).performClick();
		GridView notDownloaded = (GridView) store.findViewById(R.id.not_download_list);
		waitUntil(() -> notDownloaded.getCount() == 10);
		waitUntil(() -> ((ViewPager) store.findViewById(R.id.game_center_title_viewpager)).getAdapter() != null);
		// The title pager shows two pages once its adapter is set.
		assertEquals(2, ((ViewPager) store.findViewById(R.id.game_center_title_viewpager)).getAdapter().getCount());
		assertEquals("已经有1280人下载！", ((TextView) cell(notDownloaded, "口算小能手").findViewById(R.id.game_content)).getText().toString());

		swipeUpAtTheEnd(notDownloaded);
		waitUntil(() -> notDownloaded.getCount() == 12);
		cell(notDownloaded, "应用12");
		swipeUpAtTheEnd(notDownloaded);
		// A swipe once all twelve are shown loads nothing more and shows this toast instead.
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoreDownloadLandsInTheDownloadedTabAndLongPressDeletesIt() throws Exception {
		signedIn("13800000001");
		GameCenterActivity store = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		GridView notDownloaded = (GridView) store.findViewById(R.id.not_download_list);
		GridView downloaded = (GridView) store.findViewById(R.id.have_downloaded_list);
		// The four fixture apps all start in the not-downloaded grid for this user.
		waitUntil(() -> notDownloaded.getCount() == 4);

		cell(notDownloaded, "拼音乐园").findViewById(R.id.game_download_btn).performClick();
		File apk = downloaded("cn.example.pinyin");
		// The installer intent is the next one started after the download button, pointing at the
		// exact saved file.
		assertInstaller(nextStarted(), apk);
		assertArrayEquals(server.file("app_pinyin.apk"), Files.readAllBytes(apk.toPath()));
		waitUntil(() -> server.requests.contains(RECORD));
		assertEquals("13800000001", server.find("app_downloads", "apk_id", 2).get("user").getAsString());
		// The recorded app moves from the not-downloaded grid to the downloaded one.
		waitUntil(() -> downloaded.getCount() == 1 && notDownloaded.getCount() == 3);

		cell(downloaded, "拼音乐园").findViewById(R.id.game_icon).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除拼音乐园吗？", shadowOf(confirm).getMessage().toString());
		// Confirming deletes the package file and moves the app back, and its button reads
		// download again.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !apk.exists() && downloaded.getCount() == 0 && notDownloaded.getCount() == 4);
		assertEquals("下载", ((Button) cell(notDownloaded, "拼音乐园").findViewById(R.id.game_download_btn)).getText().toString());
	}

	@Test
	public void appPageDownloadsOnceThenInstallsAndRecords() throws Exception {
		signedIn("13800000002");
		GameCenterActivity store = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		GridView notDownloaded = (GridView) store.findViewById(R.id.not_download_list);
		waitUntil(() -> notDownloaded.getCount() == 4);
		cell(notDownloaded, "口算小能手").findViewById(R.id.game_icon).performClick();
		Intent open = nextStarted();
		assertEquals(GameDetailActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

		GameDetailActivity page = Robolectric.buildActivity(GameDetailActivity.class, open).setup().get();
		Button button = (Button) page.findViewById(R.id.app_detail_download_btn);
		waitUntil(() -> "口算小能手".equals(((TextView) page.findViewById(R.id.app_detail_name)).getText().toString()));
		assertEquals("下载", button.getText().toString());
		assertEquals("0.0M|游戏(益智)", ((TextView) page.findViewById(R.id.app_detail_content)).getText().toString());
		assertEquals("1280", ((TextView) page.findViewById(R.id.app_download_count)).getText().toString());

		button.performClick();
		// A second tap while the first download runs only shows the please-wait toast, so the
		// DownloadManager holds a single request.
		button.performClick();
		assertEquals("正在下载安装包...请稍候！", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertInstaller(nextStarted(), downloaded("cn.example.kousuan"));
		waitUntil(() -> server.requests.contains(RECORD));
		assertNotNull(server.find("app_downloads", "apk_id", 1));
		// After the installer is started, the button switches to install.
		waitUntil(() -> "安装".equals(button.getText().toString()));
	}

	@Test
	public void anInstalledAppOffersToStart() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "cn.example.danci";
		// Registering the package with the shadow package manager makes the page see it as
		// installed. The page is opened by its action with app_id 3, whose package this is, and
		// must then offer to start it.
		shadowOf(app.getPackageManager()).installPackage(installed);
		GameDetailActivity page = Robolectric.buildActivity(GameDetailActivity.class,
				new Intent("com.sollario.teacher.action.intent.GAMEDETAIL").putExtra("app_id", 3)).setup().get();
		waitUntil(() -> "启动".equals(((Button) page.findViewById(R.id.app_detail_download_btn)).getText().toString()));
	}
}
