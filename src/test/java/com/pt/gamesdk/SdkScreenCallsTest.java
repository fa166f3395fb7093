/*
 * Checks the SDK calls that open screens or start and stop the floating ball. It reads
 * Robolectric's queues of started and stopped services and takes the activities each call starts.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvodor.AwesomeGame.CSXZMobile;
import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTRechargeActivity;
import com.pt.gamesdk.server.FloatWindowService;

import org.junit.Test;

/** S4: the calls that open SDK screens and run the floating ball. */
public class SdkScreenCallsTest extends SdkCallTest {

	/**
	 * Takes the next intent from the started or stopped queue; each call consumes one and gives
	 * null when the queue is empty.
	 */
	private String nextService(boolean started) {
		Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void centralOfUserOpensTheUserCentreWithoutTheBall() {
		PTGameSDK sdk = loggedIn();
		// Drains the ball the game started at login, so the final check sees only what
		// centralOfUser started.
		while (nextService(true) != null) {
			// the ball the game started on login
		}
		final int[] code = { 0 };
		sdk.centralOfUser(app, (c, msg) -> code[0] = c);
		PTGetUserInfoActivity centre = open(PTGetUserInfoActivity.class);
		waitFor(() -> server.requests.stream().anyMatch(r -> "13".equals(r.get("t"))));
		click(view(centre, "pt_user_return_to_game_bottom_btn"));
		// Return-to-game answers the listener with 2003, and no ball is started afterwards.
		assertEquals(2003, code[0]);
		assertNull(nextService(true));
	}

	@Test
	public void floatServerStartsShowsStopsAndFollowsReturnGame() {
		startGame();
		PTGameSDK sdk = PTGameSDK.getInstance();
		String ball = FloatWindowService.class.getName();
		sdk.startFloatServer(app, (c, msg) -> { });
		assertEquals(ball, nextService(true));
		sdk.stopFloatServer();
		assertEquals(ball, nextService(false));
		sdk.showFloat();
		assertEquals(ball, nextService(true));

		// returnGame "user" stops the ball once the centre opens, and "game" starts it again.
		sdk.returnGame("user");
		open(PTGetUserInfoActivity.class);
		assertEquals(ball, nextService(false));
		sdk.returnGame("game");
		assertEquals(ball, nextService(true));
	}

	@Test
	public void gotoPayGrapeOpensRechargeWithTheBalance() {
		CSXZMobile game = startGame();
		// The static balance is what the recharge screen shows as the remaining count.
		PTGameSDK.grape_balance = "12";
		PTGameSDK.getInstance().gotoPayGrape("gameGrape", game);
		PTRechargeActivity recharge = open(PTRechargeActivity.class);
		assertEquals("12", text(recharge, "pt_user_recharge_lest_count"));
	}
}
