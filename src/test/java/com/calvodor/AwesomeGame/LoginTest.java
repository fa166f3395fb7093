package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.activity.PTRegActivity;
import com.pt.gamesdk.help.AESDeHelper;
import com.pt.gamesdk.server.FloatWindowService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import standin.platform.PlatformServer.Account;

/** G3 / L1: the SDK login screen opened by CSXZMobile.showLoginDialog(). */
public class LoginTest extends LoginScreens {

	@Test
	public void logInWithRegisteredAccount() throws Exception {
		Account a = server.newAccount("player01", "secret01");
		startGame();
		logIn(accountPanel(), "player01", "secret01");
		assertEquals(List.of(3000), codes);
		assertEquals(a.sid, CSXZMobile.sessionID);
		assertEquals(a.uid, CSXZMobile.userName);
		// The preferences hold the current account's name, password, sid and sign, plus a
		// per-account password key, and both account lists contain player01.
		assertEquals("player01", prefs().getString("name", null));
		assertEquals("secret01", prefs().getString("password", null));
		assertEquals(a.sid, prefs().getString("sid", null));
		assertEquals(a.sign, prefs().getString("sign", null));
		assertEquals("secret01", prefs().getString("player01_pwd", null));
		assertEquals(List.of("player01"), accounts("haoyu_user_info"));
		assertEquals(List.of("player01"), accounts("haoyu_user_record_info"));
		// The SD-card copy is AES-encrypted, and decrypting it gives back the plain password.
		assertEquals("secret01", AESDeHelper.decrypt(sdRecord("player01")));
		// The float window service starts some time after the login, so it is waited for.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void autoLogInWithSavedAccount() {
		Account a = server.newAccount("player01", "secret01");
		startGame();
		PTLoginActivity login = accountPanel();
		// With auto login on, the next login screen logs in by itself without any input.
		click(login, "pt_auto_login_textView");
		logIn(login, "player01", "secret01");
		PTLoginActivity again = openLogin();
		waitFor(() -> again.isFinishing());
		// Two 3000s: one for the typed login and one for the automatic login.
		assertEquals(List.of(3000, 3000), codes);
		assertEquals(a.sid, CSXZMobile.sessionID);
	}

	@Test
	public void dropDownPicksAndDeletes() {
		Account b = twoAccountsLoggedIn();
		PTLoginActivity login = openLogin();
		// player01 logged in last, so it is shown first.
		assertEquals("player01", text(login, "pt_input_username_edit"));
		ListView list = dropDown(login);
		assertEquals(2, list.getCount());
		// Row 0 holds player02, and picking it fills in both fields from its saved password.
		click(view(list.getChildAt(0), "item_text"));
		assertEquals("player02", text(login, "pt_input_username_edit"));
		assertEquals("secret02", text(login, "pt_input_password_edit"));
		list = dropDown(login);
		// Row 1 is player01; deleting it leaves only player02 in the list and in haoyu_user_info,
		// and the fields keep player02.
		click(view(list.getChildAt(1), "delImage"));
		assertEquals(1, list.getCount());
		assertEquals(List.of("player02"), accounts("haoyu_user_info"));
		assertEquals("player02", text(login, "pt_input_username_edit"));
		// The login then uses player02's saved password.
		click(login, "pt_login_btn");
		waitFor(() -> login.isFinishing());
		assertEquals(b.sid, CSXZMobile.sessionID);
	}

	@Test
	public void dropDownDeletingShownAccount() {
		twoAccountsLoggedIn();
		PTLoginActivity login = openLogin();
		ListView list = dropDown(login);
		// Deleting player01 while it is shown moves the fields and the current preferences over to
		// the remaining player02.
		click(view(list.getChildAt(1), "delImage"));
		assertEquals("player02", text(login, "pt_input_username_edit"));
		assertEquals("secret02", text(login, "pt_input_password_edit"));
		assertEquals("player02", prefs().getString("name", null));
		assertEquals("secret02", prefs().getString("password", null));
		// The list is redrawn after the delete, so row 0 is read only once a single child remains.
		waitFor(() -> list.getChildCount() == 1);
		click(view(list.getChildAt(0), "delImage"));
		// Deleting the last account empties the fields and the saved name.
		assertEquals("", text(login, "pt_input_username_edit"));
		assertEquals("", text(login, "pt_input_password_edit"));
		assertEquals("", prefs().getString("name", null));
		assertEquals(List.of(), accounts("haoyu_user_info"));
		// The deletes leave haoyu_user_record_info untouched: it keeps both accounts in the order
		// they logged in.
		assertEquals(List.of("player02", "player01"), accounts("haoyu_user_record_info"));
	}

	@Test
	public void registerByHandThenLogIn() {
		startGame();
		PTLoginActivity login = openLogin();
		type(login, "pt_register_username_edit", "newplayer1");
		type(login, "pt_register_password_edit", "secret01");
		click(login, "pt_register_hand_btn");
		waitFor(() -> login.isFinishing());
		// A hand registration gives 2000 and then 3000, because the new account is logged straight
		// in.
		assertEquals(List.of(2000, 3000), codes);
		assertEquals(server.account("newplayer1").sid, CSXZMobile.sessionID);
		assertEquals(List.of("newplayer1"), accounts("haoyu_user_info"));
		// No log line may carry the typed password.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret01")));
	}

	@Test
	public void fastRegisterThenLogIn() {
		startGame();
		PTLoginActivity login = openLogin();
		click(login, "pt_register_fast_btn");
		waitFor(() -> login.isFinishing());
		assertEquals(List.of(2001, 3000), codes);
		Account a = server.accounts.get(0);
		assertEquals(a.sid, CSXZMobile.sessionID);
		assertEquals(List.of(a.name), accounts("haoyu_user_info"));
	}

	/** 切换账号 tapped while the fast registration is on its way: the register panel stays. */
	@Test
	public void switchWhileFastRegisterPendingKeepsPanel() {
		startGame();
		PTLoginActivity login = openLogin();
		List<Runnable> requests = new ArrayList<Runnable>();
		// Queues the SDK's async tasks instead of running them, so the registration request is
		// still pending when 切换账号 is tapped.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		click(login, "pt_register_fast_btn");
		click(dialogView("pt_change_btn"));
		// The held request runs only after the switch, and idle then delivers its result.
		requests.get(0).run();
		idle();
		// The registration code still arrives, but no login follows and the register panel stays
		// on screen.
		assertEquals(List.of(2001), codes);
		assertTrue(view(login, "pt_register_l").isShown());
	}

	@Test
	public void agreementLinkShowsArticle() {
		startGame();
		PTLoginActivity login = openLogin();
		click(login, "pt_server_article_txt");
		// The agreement link opens PTRegActivity with its article visible.
		PTRegActivity reg = open(PTRegActivity.class);
		TextView article = view(reg, "pt_server_article_val");
		assertEquals(View.VISIBLE, article.getVisibility());
		assertTrue(article.getText().toString().startsWith("用户服务协议"));
	}

	@Test
	public void backCancels() {
		startGame();
		PTLoginActivity login = openLogin();
		// A full back press, down then up, gives code 3 and a 用户取消登录 toast, and finishes the
		// screen.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of(3), codes);
		assertEquals("用户取消登录", toast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginMistakes() {
		server.newAccount("player01", "secret01");
		startGame();
		PTLoginActivity login = accountPanel();
		// An empty name is refused first.
		click(login, "pt_login_btn");
		assertEquals(string("pt_input_username_hint_msg_show"), toast());
		// An underscore in the name fails the format check.
		type(login, "pt_input_username_edit", "player_01");
		type(login, "pt_input_password_edit", "secret01");
		click(login, "pt_login_btn");
		assertEquals(string("pt_input_username_format_error"), toast());
		type(login, "pt_input_username_edit", "player01");
		type(login, "pt_input_password_edit", "secret02");
		// Offline, the network check answers first, even though the password is wrong.
		network(false);
		click(login, "pt_login_btn");
		assertEquals(string("pt_net_notconn_text"), toast());
		network(true);
		click(login, "pt_login_btn");
		waitFor(() -> "密码错误".equals(toast()));
		assertEquals(View.VISIBLE, view(login, "pt_login_l").getVisibility());
		assertEquals(List.of(), codes);
		assertFalse(login.isFinishing());
	}

	/** player02 then player01 log in through the screen; player01 is the one shown next. */
	Account twoAccountsLoggedIn() {
		// player02 logs in before player01, which makes player01 the last login and the name shown
		// next.
		Account b = server.newAccount("player02", "secret02");
		server.newAccount("player01", "secret01");
		startGame();
		logIn(accountPanel(), "player02", "secret02");
		logIn(openLogin(), "player01", "secret01");
		return b;
	}

	/** Opens the account drop-down and returns its laid-out list. */
	ListView dropDown(PTLoginActivity login) {
		click(login, "pt_select_username_img");
		// The drop-down is a popup window, so its list is found in the latest popup's content
		// view.
		ListView list = view(shadowOf(app).getLatestPopupWindow().getContentView(), "list");
		// Waits until every row is laid out, so that getChildAt indexes match adapter positions.
		waitFor(() -> list.getCount() > 0 && list.getChildCount() == list.getCount());
		return list;
	}
}
