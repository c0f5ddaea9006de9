/*
 * Checks announcement fetching against a fresh AppServer that holds two group-7 announcements for
 * a user logged in with group 7. Each fetch builds a NotificationUtil, idles the main looper,
 * requires taskRunning to be false, and returns all broadcasts sent so far; the tests read the
 * second one as the result. The tests cover the group and store lists, marking all read, and the
 * error and failed-user paths.
 */
package com.zenrono.android.setupnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import appserver.AppServer;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
	private AppServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new AppServer();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginTask.putBookStoreUserLoginData(activity, new UserLoginData("alice", "1", 7));
		server.addGroupAnnouncement(7, 11, "course", "http://a", 5, "New course");
		server.addGroupAnnouncement(7, 12, "offer", "http://b", 6, "Offer");
		// The flag is static and survives between tests, so it is reset before each one.
		NotificationUtil.newNotificationAvailable = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<Intent> fetch(boolean miniStore) {
		new NotificationUtil(activity, miniStore);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NotificationUtil.taskRunning);
		// Broadcasts accumulate within a test, so a second fetch also returns the first fetch's
		// intents.
		return shadowOf(activity.getApplication()).getBroadcastIntents();
	}

	@Test
	public void fetchesGroupList() {
		Intent received = fetch(false).get(1);
		assertEquals("NOTIFICATION_RECEIVED", received.getAction());
		ArrayList<BankPowerNotification> list = (ArrayList<BankPowerNotification>) received.getSerializableExtra("notificationList");
		assertEquals(2, list.size());
		BankPowerNotification first = NotificationUtil.notificationList.get(0);
		assertEquals(11, first.getId());
		assertEquals("course", first.getType());
		assertEquals("http://a", first.getLink());
		assertEquals(5, first.getAssetId());
		assertEquals("New course", first.getTitle());
		// The server answers YES because adding entries marks the group unread.
		assertTrue(NotificationUtil.newNotificationAvailable);
	}

	@Test
	public void fetchesMiniStoreList() throws Exception {
		// Store entries go under id -54; the two-item list shows that group 7's entries are not
		// mixed in.
		server.addStoreAnnouncement(-54, 21, "book", "http://c", 8, "Store sale");
		server.addStoreAnnouncement(-54, 22, "book", "http://d", 9, "Store news");
		Intent received = fetch(true).get(1);
		assertEquals("NOTIFICATION_RECEIVED_MINISTORE", received.getAction());
		assertEquals(2, ((ArrayList<?>) received.getSerializableExtra("notificationList")).size());
		assertEquals("Store news", NotificationUtil.miniStoreNotificationList.get(1).getTitle());
		assertTrue(NotificationUtil.newMiniStoreNotificationAvailable);
	}

	@Test
	public void markAllReadClearsNewFlagOnServerToo() {
		fetch(false);
		// The (true, activity) constructor is expected to clear the flag and tell the server. The
		// refetch below, made after forcing the flag true, then gets NO and resets it.
		new NotificationUtil(true, activity);
		assertFalse(NotificationUtil.newNotificationAvailable);
		NotificationUtil.newNotificationAvailable = true;
		fetch(false);
		assertFalse(NotificationUtil.newNotificationAvailable);
		assertEquals(2, NotificationUtil.notificationList.size());
	}

	@Test
	public void noReplyBroadcastsErrorAndFailedUserIsLoggedOut() throws Exception {
		// With the server stopped, every try fails and the result broadcast carries error 1.
		server.stop();
		Intent received = fetch(false).get(1);
		assertEquals("NOTIFICATION_RECEIVED", received.getAction());
		assertEquals(1, received.getIntExtra("error", 0));

		// The new server has no group 7 entries and answers status failed. The test expects this
		// to log the user out, so the task-started broadcast is left last.
		server = new AppServer();
		List<Intent> sent = fetch(false);
		assertEquals("NOTIFICATION_TASK_STARTED", sent.get(sent.size() - 1).getAction());
		assertNull(LoginTask.getBookStoreUserLoginData(activity));
	}
}
