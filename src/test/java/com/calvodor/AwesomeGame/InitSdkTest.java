package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.help.DataBaseHelper;
import com.pt.gamesdk.exception.InputParamErrorException;
import com.pt.gamesdk.tools.PTSDKCmd;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.platform.PlatformServer;

/** G2 and S1: the SDK's start against the platform server, and the settings it takes. */
public class InitSdkTest extends GameTest {

	/**
	 * A concurrent list, because the callback can add to it while waitFor reads it.
	 */
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();

	/** The SDK's own init, as a game calls it, until the listener gets its code. */
	private PTGameSDK init() throws Exception {
		codes.clear();
		PTGameSDK sdk = PTGameSDK.getInstance(app);
		sdk.initPTSDK(app, "YOUR_CP_ID", "1-1-1", false, 6, (code, message) -> codes.add(code));
		// The wait ends on code 2 only, so any earlier codes do not end it.
		waitFor(() -> codes.contains(2));
		return sdk;
	}

	@Test
	public void initSdkLoadsSettingsActivatesAndPingsTheAd() {
		startGame();
		// The full start stores the server's settings in the preferences, registers one device and
		// clears isFirst.
		assertEquals("AwesomeGame", prefs().getString("gamename", null));
		assertEquals("4000000000", prefs().getString("service_phone", null));
		assertEquals(1, server.devices.size());
		assertFalse(prefs().getBoolean("isFirst", true));
		// The ad ping can arrive after the init has finished, so it is waited for.
		waitFor(() -> !server.adPings.isEmpty());
		// LoginRecordServer.initDataFromDB opened the records on the SD card
		assertTrue(new File((String) ReflectionHelpers.getStaticField(DataBaseHelper.class, "OPERATE_PATH")).exists());
	}

	@Test
	public void laterRunsDoNotActivateAgain() throws Exception {
		init();
		// The second init, after a simulated restart, sends t=0 again, but because the preferences
		// remain it sends no second t=1.
		assertEquals(1, count("1"));
		GameTest.resetStatics();
		init();
		assertEquals(2, count("0"));
		assertEquals(1, count("1"));
	}

	@Test
	public void settingsChooseAddressOrientationAndFastRegister() throws Exception {
		init();
		assertEquals(PlatformServer.RELEASE_URL, PTSDKCmd.HttpName);
		assertEquals(PTGameSDK.LANDSCAPE, PTGameSDK.ORIENTATION);
		assertEquals("1", PTGameSDK.is_first);

		GameTest.resetStatics();
		// These settings switch the address to the given dns value, the orientation to portrait
		// and is_first to "0".
		server.settings.put("dnsswitch", "1");
		server.settings.put("dns", PlatformServer.HOST + "/sdk/test");
		server.settings.put("direction", "1");
		server.settings.put("type", "0");
		init();
		assertEquals(PlatformServer.HOST + "/sdk/test", PTSDKCmd.HttpName);
		assertEquals(PTGameSDK.PORTRAIT, PTGameSDK.ORIENTATION);
		assertEquals("0", PTGameSDK.is_first);
	}

	@Test
	public void agentIdMustHaveThreeParts() throws Exception {
		PTGameSDK sdk = PTGameSDK.getInstance(app);
		// Agent ids with one, two and four dash-separated parts: the callback form throws
		// InputParamErrorException and the short form returns 1001.
		for (String agentId : new String[] { "111", "1-1", "1-1-1-1" }) {
			try {
				sdk.initPTSDK(app, "YOUR_CP_ID", agentId, false, 6, (code, message) -> codes.add(code));
				throw new AssertionError(agentId + " was taken");
			} catch (InputParamErrorException expected) {
			}
			assertEquals(1001, sdk.initPTSDK(app, agentId));
		}
		assertTrue(server.requests.isEmpty());
	}

	/** S1: the init without a callback, then the login window and the values a game reads back. */
	@Test
	public void initWithoutCallbackOpensLoginWindow() {
		PTGameSDK sdk = PTGameSDK.getInstance(app);
		// Before any init the login window is refused with 3001.
		assertEquals(3001, sdk.showLoginWindow(app, 3));
		assertEquals(1000, sdk.initPTSDK(app, "1-1-1"));
		// The short init returns 1000 and sends its t=1 request afterwards.
		waitFor(() -> count("1") == 1);
		assertEquals("/sdk/api", server.requests.get(0).get("path"));
		// Once the SDK is initialised, the window starts PTLoginActivity and stores the given
		// server id in the preferences.
		assertEquals(3000, sdk.showLoginWindow(app, 3));
		assertEquals(3, prefs().getInt("serverID", -1));
		assertEquals(com.pt.gamesdk.activity.PTLoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		sdk.setServerId(4);
		assertEquals(4, PTGameSDK.serId);
		// getSid stays null because no one has logged in.
		assertEquals(null, sdk.getSid());
	}

	@Test
	public void initWithoutNetworkReturns1002() {
		network(false);
		assertEquals(1002, PTGameSDK.getInstance(app).initPTSDK(app, "1-1-1"));
	}
}
