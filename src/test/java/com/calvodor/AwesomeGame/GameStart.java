package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start on its host (Robolectric, standing in for the device): the launcher
 * SplashActivity, then the CSXZMobile it opens. Run it with `mvn -q test -Dtest=GameStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	/** Launches SplashActivity as the launcher does and follows it to the activity it opens. */
	static CSXZMobile launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CSXZMobile.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CSXZMobile.class, next).setup().get();
	}

	@Test
	public void start() {
		CSXZMobile game = launch();
		System.out.println("Started: " + game.getClass().getName()
				+ ", agent id " + CSXZMobile.getAgentId());
		assertEquals(game.getString(R.string.agentid), CSXZMobile.getAgentId());
	}
}
