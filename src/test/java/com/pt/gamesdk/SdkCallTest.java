package com.pt.gamesdk;

import com.calvodor.AwesomeGame.GameTest;

import standin.platform.PlatformServer;

/** Base of the SDK-call tests: the game as a player leaves it before the calls. */
public abstract class SdkCallTest extends GameTest {

	/** The game started and initialised, a player logged in by fastGame(), server 1 chosen. */
	protected PTGameSDK loggedIn() {
		login();
		PTGameSDK sdk = PTGameSDK.getInstance();
		sdk.setServerId(1);
		return sdk;
	}

	/** The stand-in's account of the logged-in player. */
	protected PlatformServer.Account account() {
		return server.accountByUid(PTGameSDK.getInstance().getUserName());
	}
}
