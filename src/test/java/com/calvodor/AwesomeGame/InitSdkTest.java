package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** G2: InitSdk() initialises the SDK against the platform server. */
public class InitSdkTest extends GameTest {

	@Test
	public void initSdkLoadsSettingsAndActivates() {
		startGame();
		assertEquals("AwesomeGame", app.getSharedPreferences("haoyu_fytx_user_info", 0).getString("gamename", null));
		assertEquals(1, server.devices.size());
		waitFor(() -> server.adPings.size() == 1);
	}
}
