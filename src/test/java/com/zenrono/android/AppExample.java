/*
 * Runs the referral and announcement flow once against a local AppServer and prints each step
 * rather than asserting. Alice logs in and shares a referral link, and Bob opens it in an
 * Activity. Both referral records are then sent and the wallet balances printed. Group and store
 * announcements are fetched, marked read and fetched again. Background tasks finish inline because
 * the AsyncTask executor is replaced, and each fetch idles the main looper before the static lists
 * are read.
 */
package com.zenrono.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import appserver.AppServer;

import com.zenrono.android.referrer.ReferralUtil;
import com.zenrono.android.referrer.ReferrerTO;
import com.zenrono.android.setupnotification.BankPowerNotification;
import com.zenrono.android.setupnotification.NotificationUtil;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's part, step by step: run with mvn -B -ntp test -Dtest=AppExample (see README). */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
	private final Application app = RuntimeEnvironment.getApplication();

	private void logIn(String userName, String userId) {
		// Group 7 is the group the announcements below are added under, so this user's fetches
		// find them.
		LoginTask.putBookStoreUserLoginData(app, new UserLoginData(userName, userId, 7));
		// Each user gets a distinct ANDROID_ID, which is read back below as the referee's device
		// id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, userName + "-phone");
		System.out.println("logged in: " + userName + " (userId " + userId + ", groupId 7)");
	}

	private static void print(String what, ReferrerTO to) {
		System.out.println(what + ": " + to.getUserName() + " (userId " + to.getUserId() + "), updatedOnServer " + to.isUpdatedOnServer());
	}

	private static void fetch(Activity activity, boolean miniStore) {
		new NotificationUtil(activity, miniStore);
		// Idling the main looper delivers whatever the fetch posted there before the static
		// results are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<BankPowerNotification> list = miniStore ? NotificationUtil.miniStoreNotificationList : NotificationUtil.notificationList;
		String titles = "";
		for (BankPowerNotification notification : list) {
			titles += " '" + notification.getTitle() + "'";
		}
		System.out.println((miniStore ? "store" : "group") + " list: " + list.size() + " announcements, new "
				+ (miniStore ? NotificationUtil.newMiniStoreNotificationAvailable : NotificationUtil.newNotificationAvailable) + ":" + titles);
	}

	@Test
	public void run() throws Exception {
		AppServer server = new AppServer();
		// Running the AsyncTask executor as Runnable::run makes background work complete inside
		// the calling method.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		logIn("alice", "101");
		ReferralUtil.generateReferalLink(app);
		String link = ReferralUtil.getReferalLink(app);
		System.out.println("referral link: " + link);
		// The chooser started while generating the link wraps the actual share intent under
		// EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("chooser '" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "': " + share.getStringExtra(Intent.EXTRA_TEXT));

		// Switching the stored login to Bob before the link is opened makes him the one who
		// follows it.
		logIn("bob", "202");
		Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		ReferralUtil.initBranchSession(activity);
		print("stored referrer", ReferralUtil.getReferrerDetails(activity));

		ReferrerTO referee = new ReferrerTO();
		referee.setUserName("bob");
		referee.setUserId("202");
		referee.setDeviceId(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
		ReferralUtil.putRefereeDetails(activity, referee);
		new ReferralUtil().sendReferrerDataToServer(activity);
		new ReferralUtil().sendRefereeDataToServer(activity);
		print("stored referee", ReferralUtil.getRefereeDetails(activity));
		System.out.println("wallets: alice Rs." + server.getWalletBalance("101") + ", bob Rs." + server.getWalletBalance("202"));

		server.addGroupAnnouncement(7, 1, "course", "course/9", 9, "New course: Algebra");
		server.addGroupAnnouncement(7, 2, "test", "test/4", 4, "Mock test on Sunday");
		server.addStoreAnnouncement(-54, 3, "book", "book/12", 12, "Books 20% off");
		fetch(activity, false);
		fetch(activity, true);
		// The (boolean, Activity) constructor is the mark-all-read call; the printed flag and the
		// last fetch show whether the unread mark was cleared.
		new NotificationUtil(true, activity);
		System.out.println("marked all read: newNotificationAvailable " + NotificationUtil.newNotificationAvailable);
		fetch(activity, false);
		server.stop();
	}
}
