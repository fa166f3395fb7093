package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pt.gamesdk.tools.PTSDKCmd;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The game's start on its host (Robolectric, standing in for the device), with the platform-server
 * stand-in running in-process: the launcher SplashActivity, then the CSXZMobile it opens, which
 * initialises the SDK. Run it with `mvn -q test -Dtest=GameStart`.
 */
public class GameStart extends GameTest {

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
		CSXZMobile game = startGame();
		System.out.println("Started: " + game.getClass().getName()
				+ ", agent id " + CSXZMobile.getAgentId() + ", SDK initialised against "
				+ PTSDKCmd.HttpName);
		assertEquals(game.getString(R.string.agentid), CSXZMobile.getAgentId());
	}
}
