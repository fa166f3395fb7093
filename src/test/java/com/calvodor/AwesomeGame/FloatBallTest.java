package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.server.FloatWindowService;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;

/** G7 and U6: the floating ball that the game starts, shows and stops, and the player drags and taps. */
public class FloatBallTest extends UserCentreBase {

	/** The game's calls and keys, run on its main thread; returns the service the SDK asked to stop. */
	private Intent stoppedAfter(Runnable action) {
		action.run();
		idle();
		return shadowOf(app).getNextStoppedService();
	}

	private static void assertBallService(Intent intent) {
		assertTrue("no service stopped", intent != null);
		assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void gameStartsShowsAndStopsTheBall() {
		final CSXZMobile game = startGame();
		CSXZMobile.startServer();
		idle();
		ServiceController<FloatWindowService> ball = startedBall();
		assertEquals(1, ballWindows().size());

		assertBallService(stoppedAfter(CSXZMobile::stopServer));
		ball.destroy();
		assertEquals(0, ballWindows().size());

		CSXZMobile.ShowFloat();
		idle();
		startedBall();
		assertEquals(1, ballWindows().size());

		for (int key : new int[] { KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU }) {
			assertBallService(stoppedAfter(() -> game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key))));
		}
		assertBallService(stoppedAfter(() -> ShadowInstrumentation.getInstrumentation().callActivityOnUserLeaving(game)));
	}

	@Test
	public void dragMovesSnapsAndTapOpensUserCentre() {
		WindowManager.LayoutParams at = ballShown();
		View ball = ball();
		assertEquals(0, at.x);
		assertEquals(80, at.y);

		touch(ball, MotionEvent.ACTION_DOWN, 20, 100);
		touch(ball, MotionEvent.ACTION_MOVE, 200, 300);
		assertEquals(200 - ball.getMeasuredWidth() / 2, at.x);
		assertEquals(300 - ball.getMeasuredHeight() / 2 - 20, at.y);
		touch(ball, MotionEvent.ACTION_UP, 200, 300);
		assertEquals(screenWidth(), at.x);
		assertEquals(300 - ball.getMeasuredHeight() / 2 - 20, at.y);

		touch(ball, MotionEvent.ACTION_DOWN, 250, 300);
		assertBallService(stoppedAfter(() -> touch(ball, MotionEvent.ACTION_UP, 252, 303)));
		open(PTGetUserInfoActivity.class);
	}

	/** Release on the left half (up to the middle) snaps to x 0, on the right half to the screen's width. */
	@Test
	public void releaseSnapsToTheNearerSide() {
		WindowManager.LayoutParams at = ballShown();
		View ball = ball();
		int half = screenWidth() / 2;
		int[][] releases = { { half, 0 }, { half + 1, screenWidth() }, { 10, 0 } };
		for (int[] r : releases) {
			float rawX = r[0] + ball.getMeasuredWidth() / 2;
			touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
			touch(ball, MotionEvent.ACTION_MOVE, rawX, 200);
			assertEquals(r[0], at.x);
			touch(ball, MotionEvent.ACTION_UP, rawX, 200);
			assertEquals(r[1], at.x);
		}
	}

	/** The game started and its ball shown; where the ball's window is. */
	private WindowManager.LayoutParams ballShown() {
		startGame();
		CSXZMobile.startServer();
		idle();
		startedBall();
		return (WindowManager.LayoutParams) ballWindows().get(0).getLayoutParams();
	}

	private int screenWidth() {
		return app.getSystemService(WindowManager.class).getDefaultDisplay().getWidth();
	}
}
