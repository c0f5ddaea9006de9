/*
 * Checks the referral flow against a fresh AppServer for each test, with AsyncTask work run
 * inline. The helpers log a user in with group 7, make that user's link, or open a link as Bob in
 * a new Activity. The tests cover sharing only when a user is logged in, keeping the first
 * referrer, storing the referee only after a referrer exists, and resending after a failed send.
 */
package com.zenrono.android.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import appserver.AppServer;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ReferralUtilTest {
	private AppServer server;
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = new AppServer();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void logIn(String userName, String userId) {
		LoginTask.putBookStoreUserLoginData(app, new UserLoginData(userName, userId, 7));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + userId);
	}

	private String makeLink(String userName, String userId) {
		logIn(userName, userId);
		ReferralUtil.generateReferalLink(app);
		return ReferralUtil.getReferalLink(app);
	}

	private void openAsReferee(String link) {
		logIn("bob", "2");
		Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		ReferralUtil.initBranchSession(activity);
	}

	@Test
	public void makesStoresAndSharesLinkForLoggedInUserOnly() {
		// No login is stored yet, so no activity must start.
		ReferralUtil.generateReferalLink(app);
		assertNull(shadowOf(app).getNextStartedActivity());

		String link = makeLink("alice", "1");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
		assertTrue(link.startsWith("https://"));

		logIn("bob", "2");
		// Bob has made no link, so the stored link read for him is expected to be empty.
		assertEquals("", ReferralUtil.getReferalLink(app));
	}

	@Test
	public void openedLinkGivesFirstReferrerAndCreditsWallet() {
		openAsReferee(makeLink("alice", "1"));
		// Carol's link is opened second; the assertions expect Alice to remain the referrer and
		// Carol to receive nothing.
		openAsReferee(makeLink("carol", "3"));

		ReferrerTO referrer = ReferralUtil.getReferrerDetails(app);
		assertEquals("alice", referrer.getUserName());
		assertEquals("1", referrer.getUserId());
		assertTrue(referrer.isUpdatedOnServer());
		// AppServer adds 50 per accepted credit.
		assertEquals(50, server.getWalletBalance("1"));
		assertEquals(0, server.getWalletBalance("3"));
	}

	@Test
	public void refereeIsStoredOnlyAfterReferrerAndCredited() {
		ReferrerTO referee = new ReferrerTO();
		referee.setUserName("bob");
		referee.setUserId("2");
		referee.setDeviceId("device-2");
		// With no referrer stored yet, this put is expected to be ignored, leaving an empty user
		// name.
		ReferralUtil.putRefereeDetails(app, referee);
		assertEquals("", ReferralUtil.getRefereeDetails(app).getUserName());

		openAsReferee(makeLink("alice", "1"));
		ReferralUtil.putRefereeDetails(app, referee);
		new ReferralUtil().sendRefereeDataToServer(app);
		assertTrue(ReferralUtil.getRefereeDetails(app).isUpdatedOnServer());
		assertEquals(50, server.getWalletBalance("2"));
	}

	@Test
	public void unreachableServerLeavesNotUpdatedAndRepeatMarksUpdated() throws Exception {
		String link = makeLink("alice", "1");
		// The server is stopped before the link is opened, so the referrer send fails and the
		// record stays not updated.
		server.stop();
		openAsReferee(link);
		assertFalse(ReferralUtil.getReferrerDetails(app).isUpdatedOnServer());

		// A new AppServer points the JVM's http proxy at its own port, so later sends reach it.
		server = new AppServer();
		new ReferralUtil().sendReferrerDataToServer(app);
		assertTrue(ReferralUtil.getReferrerDetails(app).isUpdatedOnServer());

		// The flag is forced back to false and the record resent; the server answers -1 for a
		// repeated credit, and the test expects the record still to be marked updated while the
		// balance stays 50.
		ReferralUtil.updateReferrerDetails(app, false);
		new ReferralUtil().sendReferrerDataToServer(app);
		assertTrue(ReferralUtil.getReferrerDetails(app).isUpdatedOnServer());
		assertEquals(50, server.getWalletBalance("1"));
	}
}
