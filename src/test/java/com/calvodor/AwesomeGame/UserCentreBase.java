package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.server.FloatWindowService;
import com.pt.gamesdk.tools.Helper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Helpers of the user-centre tests: the game's player, its floating ball, the SDK's screens. */
abstract class UserCentreBase extends GameTest {

	/** Creates the service the last start asked for, which must be the ball, as the system would. */
	protected ServiceController<FloatWindowService> startedBall() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertTrue("no service started", intent != null);
		assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(FloatWindowService.class, intent).create();
	}

	/** The ball windows now in the window manager. */
	protected List<View> ballWindows() {
		List<View> balls = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
			if (view(v, "pt_float_btn") != null) {
				balls.add(v);
			}
		}
		return balls;
	}

	/** The button of the one ball window. */
	protected View ball() {
		List<View> balls = ballWindows();
		assertEquals(1, balls.size());
		return view(balls.get(0), "pt_float_btn");
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Logged in by the game, which starts the ball; a tap on it opens the user centre with the profile loaded. */
	protected PTGetUserInfoActivity userCentre() {
		login();
		return tapBall();
	}

	/** A tap on the ball the game started opens the user centre, which loads the profile. */
	protected PTGetUserInfoActivity tapBall() {
		ServiceController<FloatWindowService> service = startedBall();
		View ball = ball();
		touch(ball, MotionEvent.ACTION_DOWN, 20, 100);
		touch(ball, MotionEvent.ACTION_UP, 20, 100);
		assertTrue(shadowOf(app).getNextStoppedService() != null);
		service.destroy();
		final PTGetUserInfoActivity centre = open(PTGetUserInfoActivity.class);
		waitFor(() -> text(centre, "pt_user_edit_nick_val").length() > 0);
		return centre;
	}

	protected int id(String name) {
		return Helper.getResId(app, name);
	}

	/** What the game printed while the action ran: its SDK listeners only print. */
	static String printed(Runnable action) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
