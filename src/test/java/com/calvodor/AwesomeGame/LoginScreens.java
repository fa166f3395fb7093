package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.callback.LoginCallBackListener;
import com.pt.gamesdk.help.DataBaseHelper;
import com.pt.gamesdk.tools.Helper;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the login-area tests (issue 4): the game's calls, the screens' views, what is stored. */
public abstract class LoginScreens extends GameTest {

	/** Codes the game's login listener received. */
	final List<Integer> codes = new CopyOnWriteArrayList<Integer>();

	/** The game calls showLoginDialog() and the login screen opens. */
	PTLoginActivity openLogin() {
		CSXZMobile.showLoginDialog();
		watchLoginListener();
		return open(PTLoginActivity.class);
	}

	/**
	 * Runs the game's pending call and then wraps the listener it handed to the SDK, so the codes
	 * the game receives are seen; the wrapper is queued behind the call, before any answer.
	 */
	void watchLoginListener() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				final LoginCallBackListener game = PTGameSDK.loginListener;
				PTGameSDK.loginListener = new LoginCallBackListener() {
					public void callback(int code, String sid) {
						codes.add(code);
						game.callback(code, sid);
					}
				};
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the account into the login panel and logs in. */
	static void logIn(PTLoginActivity login, String name, String pwd) {
		text(login, "pt_input_username_edit").setText(name);
		text(login, "pt_input_password_edit").setText(pwd);
		click(login, "pt_login_btn");
		waitFor(() -> login.isFinishing());
	}

	/** Waits until the activity is started, then opens it. */
	<T extends Activity> T waitOpen(final Class<T> type) {
		waitFor(() -> {
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && type.getName().equals(next.getComponent().getClassName());
		});
		return open(type);
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
	}

	/** An account list of the preferences (Base64 of a serialised ArrayList). */
	@SuppressWarnings("unchecked")
	List<String> accounts(String key) {
		try {
			byte[] bytes = Base64.decode(prefs().getString(key, ""), Base64.DEFAULT);
			return (List<String>) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static String string(String name) {
		Context c = PTGameSDK.context;
		return c.getString(Helper.getResStr(c, name));
	}

	static <T extends View> T view(Activity a, String id) {
		return a.findViewById(Helper.getResId(a, id));
	}

	static <T extends View> T view(View v, String id) {
		return v.findViewById(Helper.getResId(v.getContext(), id));
	}

	static TextView text(Activity a, String id) {
		return view(a, id);
	}

	static String textOf(Activity a, String id) {
		return text(a, id).getText().toString();
	}

	static String textOf(View v, String id) {
		return ((TextView) view(v, id)).getText().toString();
	}

	/** The password column of the SD-card login record. */
	static String sdRecord(String name) {
		String path = ReflectionHelpers.getStaticField(DataBaseHelper.class, "DB_DIR_PATH") + DataBaseHelper.DB_NAME;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select password from ldata where username=?", new String[] { name });
		assertTrue(c.moveToFirst());
		String pwd = c.getString(0);
		c.close();
		db.close();
		return pwd;
	}

	static void click(Activity a, String id) {
		click(view(a, id));
	}

	static void click(View v) {
		assertTrue(v.isClickable());
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text of the SDK's last toast (its own layout, pt_toast_item). */
	static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View v = ShadowToast.getLatestToast().getView();
		return ((TextView) view(v, "pt_toast_mes")).getText().toString();
	}
}
