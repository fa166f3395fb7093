/*
 * Checks the static entry points on CSXZMobile against the platform server: server id storage,
 * role reports, opening URLs, restart and exit, login getters, and the ad point. Each test starts
 * the game, calls one bridge method and waits with waitFor for the asynchronous effect. It then
 * asserts on server records, started intents, preferences or process shadows.
 */
package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTLoginActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import cn.wisemedia.mob.WMMobSDK;
import standin.platform.PlatformServer;

/** G6, G8, G9, G10: the static calls the native side makes on CSXZMobile. */
public class GameBridgeTest extends GameTest {

	@Test
	public void serverIdAndRoleReport() {
		startGame();
		CSXZMobile.SetServerId(7);
		waitFor(() -> PTGameSDK.serId == 7);
		assertEquals(7, prefs().getInt("serverID", -1));

		// The report's role name and level come from this call's arguments, "剑仙" and 12.
		CSXZMobile.showChongZhiDialog("剑仙", "10", 12);
		// The arguments map to action 2, consumption 300 and balance 150, as the asserts below
		// check.
		CSXZMobile.submitUserInfo(2, 300, 150);
		waitFor(() -> !server.roleReports.isEmpty());
		Map<String, String> report = server.roleReports.get(0);
		assertEquals("2", report.get("action"));
		assertEquals("剑仙", report.get("gamerole"));
		assertEquals("12", report.get("rolelevel"));
		assertEquals("150", report.get("balance"));
		assertEquals("300", report.get("consumption"));
	}

	@Test
	public void installApkAndLaunchUrlOpenTheUrl() {
		CSXZMobile game = GameStart.launch();
		CSXZMobile.installApk("http://127.0.0.1:18080/game.apk", 0);
		waitFor(() -> true);
		Intent apk = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://127.0.0.1:18080/game.apk", apk.getDataString());
		CSXZMobile.launchUrl("http://127.0.0.1:18080/news", 0);
		waitFor(() -> true);
		Intent url = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://127.0.0.1:18080/news", url.getDataString());
	}

	@Test
	public void restartGoesBackThroughSplashAndExitEndsTheProcess() {
		CSXZMobile game = GameStart.launch();
		CSXZMobile.restartApplication();
		waitFor(game::isFinishing);
		// Restart goes through SplashActivity, which opens the game again after its delay.
		assertEquals(SplashActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		CSXZMobile.exitApplication();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void gettersReturnWhatTheLoginStored() {
		startGame();
		CSXZMobile.fastGame();
		waitFor(() -> !CSXZMobile.getUserName().isEmpty());
		PlatformServer.Account player = server.accounts.get(0);
		assertEquals(player.sid, CSXZMobile.getSid());
		assertEquals(player.uid, CSXZMobile.getUserName());
		assertEquals("1-1-1", CSXZMobile.getAgentId());
		// No payment has run yet, so no order id has been set.
		assertEquals("", CSXZMobile.getOrderId());
	}

	/** G2: the login screen sends the WiseMedia point when the settings ask for it. */
	@Test
	public void wiseMediaPointWhenAdSwitchIsOne() {
		// With adswitch "1", the login screen sends the point through WMMobSDK and not as a server
		// ping, so adPings stays empty.
		server.settings.put("adswitch", "1");
		startGame();
		int before = WMMobSDK.pointsSent;
		CSXZMobile.showLoginDialog();
		waitFor(() -> true);
		open(PTLoginActivity.class);
		waitFor(() -> WMMobSDK.pointsSent == before + 1);
		assertTrue(server.adPings.isEmpty());
	}
}
