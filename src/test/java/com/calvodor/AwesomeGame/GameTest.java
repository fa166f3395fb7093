package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.help.DataBaseHelper;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.platform.PlatformServer;

/**
 * Base of the tests that run the game and the SDK on the host (Robolectric) against the
 * platform-server stand-in. Each test is a fresh device: empty preferences, an empty SD card and
 * an SDK whose static state is back to a new process's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected PlatformServer server;
	protected Application app;

	@Before
	public void startHost() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = new File((String) ReflectionHelpers.getStaticField(DataBaseHelper.class, "DB_DIR_PATH"));
		sd.mkdirs();
		new File(sd, DataBaseHelper.DB_NAME).delete();
		server = PlatformServer.start();
		server.reset();
		resetStatics();
	}

	/** What a new process starts with: the SDK and the game keep their state in statics. */
	static void resetStatics() {
		ReflectionHelpers.setStaticField(PTGameSDK.class, "instance", null);
		ReflectionHelpers.setStaticField(PTGameSDK.class, "hasInit", false);
		ReflectionHelpers.setStaticField(SysApplication.class, "instance", null);
		PTGameSDK.context = null;
		PTGameSDK.init_callback_listener = null;
		PTGameSDK.loginListener = null;
		PTGameSDK.pay_callback_Listener = null;
		PTGameSDK.user_callback_listener = null;
		PTGameSDK.openFloat = true;
		PTGameSDK.ORIENTATION = PTGameSDK.PORTRAIT;
		PTGameSDK.ORI_INIT_LO = PTGameSDK.PORTRAIT;
		PTGameSDK.is_first = "0";
		PTGameSDK.serId = 0;
		PTGameSDK.adswitch = null;
		PTGameSDK.grape_sale = "1";
		PTSDKCmd.HttpName = null;
		PTSDKCmd.HttpServerName = null;
		CSXZMobile.userName = "";
		CSXZMobile.sessionID = "";
		CSXZMobile.OrderID = "";
	}

	/** Runs the main looper, then until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The game started from the launcher, with the SDK initialised by InitSdk(). */
	protected CSXZMobile startGame() {
		final CSXZMobile game = GameStart.launch();
		CSXZMobile.InitSdk();
		waitFor(() -> ReflectionHelpers.<Boolean>getField(game, "isFinishedInitSDK"));
		return game;
	}

	/** Opens the activity that was started last, as the system would. */
	protected <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertTrue(type.getSimpleName() + " was not started", intent != null);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
