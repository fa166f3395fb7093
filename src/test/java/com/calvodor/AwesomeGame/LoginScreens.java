package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.callback.LoginCallBackListener;
import com.pt.gamesdk.help.DataBaseHelper;
import com.pt.gamesdk.tools.Helper;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
		idle();
	}

	/** The login screen the game opens, switched to its account panel. */
	PTLoginActivity accountPanel() {
		PTLoginActivity login = openLogin();
		click(login, "pt_login_game_text");
		return login;
	}

	/** Types the account into the login panel and logs in. */
	static void logIn(PTLoginActivity login, String name, String pwd) {
		type(login, "pt_input_username_edit", name);
		type(login, "pt_input_password_edit", pwd);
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

	static String string(String name) {
		Context c = PTGameSDK.context;
		return c.getString(Helper.getResStr(c, name));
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
}
