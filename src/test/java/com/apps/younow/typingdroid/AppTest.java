/*
 * Base class for the Robolectric tests. Before each test it registers one enabled input method
 * with a matching running service. It also points the HTTP proxy at a closed port, so server calls
 * fail until startServer points it at a ScoreServer. After each test it stops any server, and its
 * helpers run the main looper and read the latest AlertDialog.
 */
package com.apps.younow.typingdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import scoreserver.ScoreServer;

/**
 * What the tests share: a keyboard that runs, as on a device, a score server stand-in reached
 * through the http proxy settings (a closed port until a test starts one), and waits on the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ScoreServer server;
	Context ctxt = RuntimeEnvironment.getApplication();

	@Before
	public void setUpDevice() throws Exception {
		InputMethodInfo keyboard = new InputMethodInfo("com.example.keyboard", "Keyboard", "Test keyboard", null);
		shadowOf((InputMethodManager) ctxt.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName("com.example.keyboard", "Keyboard");
		shadowOf((ActivityManager) ctxt.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(service));
		// The socket is closed on leaving the block, so nothing listens on the port it held.
		try (ServerSocket closed = new ServerSocket(0)) {
			proxy(closed.getLocalPort());
		}
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	void startServer(int minVersion) throws Exception {
		// Port 0 lets the server pick a free port; the given minimum version goes to the server.
		server = new ScoreServer(0, minVersion);
		proxy(server.port());
	}

	/**
	 * Sets the standard Java http.proxyHost and http.proxyPort properties that HTTP connections
	 * consult.
	 */
	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port + "");
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets worker threads run and the main looper take what they post, until cond holds. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Up to 200 rounds of 25 ms real sleep plus 100 ms of looper time, about 5 seconds in real
		// time; if the condition still fails, the assertion fails the test.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle(100);
		}
		assertTrue(cond.getAsBoolean());
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void click(AlertDialog d, int button) {
		// The short idle lets work posted by the click run.
		d.getButton(button).performClick();
		idle(10);
	}
}
