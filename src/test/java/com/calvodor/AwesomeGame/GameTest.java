package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTPayGrapeActivity;
import com.pt.gamesdk.help.DataBaseHelper;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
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
		ReflectionHelpers.setStaticField(PTPayGrapeActivity.class, "pSubject", null);
		PTSDKCmd.HttpName = null;
		PTSDKCmd.HttpServerName = null;
		CSXZMobile.userName = "";
		CSXZMobile.sessionID = "";
		CSXZMobile.OrderID = "";
	}

	/** Runs the main looper, then until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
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

	/** The game started and a player logged in by its one-tap login (no screens); returns the account name. */
	protected String login() {
		startGame();
		CSXZMobile.fastGame();
		waitFor(() -> CSXZMobile.sessionID != null && !CSXZMobile.sessionID.isEmpty());
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the platform splash the init opened
		}
		return prefs().getString("name", null);
	}

	/** The SDK's preferences. */
	protected SharedPreferences prefs() {
		return app.getSharedPreferences("haoyu_fytx_user_info", 0);
	}

	/** The device on Wi-Fi, or with no network. */
	protected void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** How many requests of command t the stand-in has had. */
	protected int count(String t) {
		return (int) server.requests.stream().filter(r -> t.equals(r.get("t"))).count();
	}

	/** The stand-in's last request of command t. */
	protected Map<String, String> lastRequest(String t) {
		return server.requests.stream().filter(r -> t.equals(r.get("t"))).reduce((a, b) -> b).orElse(null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends View> T view(Activity a, String id) {
		return a.findViewById(Helper.getResId(a, id));
	}

	protected static <T extends View> T view(View v, String id) {
		return v.findViewById(Helper.getResId(v.getContext(), id));
	}

	/** A view of the last dialog shown, if it has one. */
	protected static View dialogView(String id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : d.findViewById(Helper.getResId(d.getContext(), id));
	}

	protected static String dialogText(String id) {
		View v = dialogView(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	protected static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	protected static String text(View v, String id) {
		return ((TextView) view(v, id)).getText().toString();
	}

	/** Types into a field, then runs the main looper. */
	protected static void type(Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
		idle();
	}

	protected static void click(Activity a, String id) {
		click(view(a, id));
	}

	/** A tap on a view that is on screen and takes taps (clickable, with a listener), then the main looper runs. */
	protected static void click(View v) {
		assertTrue(v.isShown());
		assertTrue(v.isClickable());
		assertTrue(v.performClick());
		idle();
	}

	/** Text of the SDK's last toast (its own layout, pt_toast_item). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : text(t.getView(), "pt_toast_mes");
	}

	/** Waits until what the screen started next for a result is an activity of the given type; its intent. */
	protected static Intent startedForResult(Activity a, Class<?> type) {
		waitFor(() -> {
			IntentForResult next = shadowOf(a).peekNextStartedActivityForResult();
			return next != null && type.getName().equals(next.intent.getComponent().getClassName());
		});
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}
}
