/*
 * Tests NewAppCounter under Robolectric by advancing the main looper's clock instead of waiting.
 * Each test begins logged out, with CommplatformService's static new-app times cleared and one
 * account stored, then adds times to that list, logs in where a session is wanted, advances time
 * and checks the counts the listener received.
 */
package com.nd.commplatform.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewAppCounterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Gets one entry per onNewAppCount call; count changes are not recorded.
	 */
	private final List<Integer> reported = new ArrayList<Integer>();
	private final NewAppCounter.NewAppListener listener = new NewAppCounter.NewAppListener() {
		public void onNewAppCount(int count) {
			reported.add(count);
		}

		public void onNewAppCountChanged(int oldCount, int newCount) {
		}
	};

	@Before
	public void loggedOut() {
		// The service and these collections are static, so they are reset for each test; the
		// stored pair is what logIn uses.
		CommplatformService.getInstance().logout();
		CommplatformService.newAppTimes.clear();
		CommplatformService.accounts.put("counter", "count01");
	}

	private void logIn() {
		CommplatformService.getInstance().login("counter", "count01", context, new NdCallbackListener<Object>() {
			public void callback(int code, Object content) {
			}
		});
		ShadowLooper.idleMainLooper();
	}

	private static void seconds(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void retriesUntilASessionExists() {
		CommplatformService.newAppTimes.add("2026-01-01 10:00:00");
		CommplatformService.newAppTimes.add("2026-01-02 10:00:00");
		NewAppCounter counter = new NewAppCounter();
		counter.start(context, listener);
		// With no session nothing is reported in 17 seconds; after login one report of 2, both
		// times, arrives within 8 seconds.
		seconds(17);
		assertEquals(0, reported.size());
		logIn();
		seconds(8);
		assertEquals(1, reported.size());
		assertEquals(2, reported.get(0).intValue());
		counter.stop();
	}

	@Test
	public void reportsEachNewTimeOnce() {
		logIn();
		CommplatformService.newAppTimes.add("2026-01-01 10:00:00");
		NewAppCounter counter = new NewAppCounter();
		counter.start(context, listener);
		seconds(8);
		assertEquals(1, reported.size());
		// A later poll with the same times reports nothing; a newer time reports 1, only the
		// unseen one.
		seconds(60);
		assertEquals("the same time again", 1, reported.size());
		CommplatformService.newAppTimes.add("2026-01-03 10:00:00");
		seconds(60);
		assertEquals(2, reported.size());
		assertEquals(1, reported.get(1).intValue());
		counter.stop();
	}

	@Test
	public void givesUpAfterMaxRetriesWithoutASession() {
		CommplatformService.newAppTimes.add("2026-01-01 10:00:00");
		NewAppCounter counter = new NewAppCounter();
		counter.start(context, listener);
		// After 40 seconds without a session the counter has given up, so a later login brings
		// nothing even in 200 seconds.
		seconds(40);
		logIn();
		seconds(200);
		assertEquals(0, reported.size());
		counter.stop();
	}

	@Test
	public void saveStateKeepsTheTimeForTheNextStart() {
		logIn();
		CommplatformService.newAppTimes.add("2026-01-01 10:00:00");
		NewAppCounter first = new NewAppCounter();
		first.start(context, listener);
		seconds(8);
		// Keeps the time seen so far for the next counter, which then finds nothing newer.
		first.saveState();
		first.stop();
		assertEquals(1, reported.size());

		NewAppCounter second = new NewAppCounter();
		second.start(context, listener);
		seconds(8);
		assertEquals("nothing new since the saved time", 1, reported.size());
		second.stop();
	}

	@Test
	public void stopEndsItsCallbacks() {
		logIn();
		CommplatformService.newAppTimes.add("2026-01-01 10:00:00");
		NewAppCounter counter = new NewAppCounter();
		counter.start(context, listener);
		// Stopping straight after start leaves nothing to arrive, even after 200 seconds.
		counter.stop();
		seconds(200);
		assertEquals(0, reported.size());
	}
}
