package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pt.gamesdk.activity.PTGetPswActivity;
import com.pt.gamesdk.activity.PTGetPswByPhoneActivity;
import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.help.AESDeHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.platform.PlatformServer.Account;

/** L2: the forgotten-password screens, reached from the login screen's link. */
public class GetPswTest extends LoginScreens {

	/**
	 * Eleven digits starting with 1; phoneMistakes shows that a ten-digit number is refused as
	 * malformed.
	 */
	static final String PHONE = "13800138000";

	@Test
	public void byPhoneResetThenLogIn() throws Exception {
		Account a = server.newAccount("player01", "secret01");
		a.phone = PHONE;
		startGame();
		PTGetPswActivity getPsw = openGetPsw();
		type(getPsw, "pt_bind_phone_number_edit", PHONE);
		click(getPsw, "pt_getcode_submit_btn");
		// waitOpen, because the by-phone screen opens only after the lookup's reply; it shows the
		// account name found for the number.
		PTGetPswByPhoneActivity byPhone = waitOpen(PTGetPswByPhoneActivity.class);
		assertEquals("player01", text(byPhone, "pt_safe_bind_user_id_txt"));
		Button timer = view(byPhone, "pt_getcode_timer_btn");
		// The countdown starts at 60 here, unlike the 120 the screen uses when its intent carries
		// no duration.
		assertEquals("60 秒后重新获取", timer.getText().toString());

		// 倒计时结束后重新发送
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Sixty idled seconds run every pending countdown tick, so the button reads 重新获取 again and
		// takes taps.
		assertEquals("重新获取", timer.getText().toString());
		click(timer);
		waitFor(() -> "60 秒后重新获取".equals(timer.getText().toString()));
		// Two command-25 requests: one from the first submit and one from this re-send.
		assertEquals(2, count("25"));

		type(byPhone, "pt_input_code_edit", server.codes.get(PHONE));
		type(byPhone, "pt_input_new_psw_edit", "newsecret1");
		click(byPhone, "pt_reset_psw_btn");
		PTLoginActivity login = waitOpen(PTLoginActivity.class);
		// The reset finishes the by-phone screen and opens the login screen, which logs in with
		// the new password by itself and finishes.
		assertEquals("修改成功，请重新登录", toast());
		assertTrue(byPhone.isFinishing());
		waitFor(() -> login.isFinishing());
		// Exactly one code reaches the game, from the login after the reset.
		assertEquals(List.of(3000), codes);
		assertEquals(a.sid, CSXZMobile.sessionID);
		// The new password replaces the old one both in the preferences and in the AES-encrypted
		// SD-card record.
		assertEquals("newsecret1", prefs().getString("password", null));
		assertEquals("newsecret1", AESDeHelper.decrypt(sdRecord("player01")));
	}

	@Test
	public void byUserIdRecordTapLogsIn() {
		Account a = server.newAccount("player01", "secret01");
		startGame();
		// A first login leaves a record for player01 for the user-id list to show.
		logIn(accountPanel(), "player01", "secret01");
		// Drops that login's code, so the later assertion sees only the code from the record tap.
		codes.clear();
		PTGetPswActivity getPsw = openGetPsw();
		click(getPsw, "pt_get_psw_by_userid_btn");
		ListView records = view(getPsw, "pt_login_record_list");
		// The list fills after a reply, and waiting for one child also ensures that row 0 is laid
		// out before it is read.
		waitFor(() -> records.getChildCount() == 1);
		assertTrue(text(records.getChildAt(0), "pt_login_record_text").contains("player01"));
		// Tapping the record starts a fresh login screen, which logs in with the saved account and
		// finishes.
		click(view(records.getChildAt(0), "pt_login_record_text"));
		PTLoginActivity again = waitOpen(PTLoginActivity.class);
		waitFor(() -> again.isFinishing());
		assertEquals(List.of(3000), codes);
		assertEquals(a.sid, CSXZMobile.sessionID);
	}

	@Test
	public void phoneMistakes() {
		server.newAccount("player01", "secret01").phone = PHONE;
		startGame();
		PTGetPswActivity getPsw = openGetPsw();
		// The mistakes are caught in order: empty, then ten digits, then no network, each answered
		// by a toast.
		click(getPsw, "pt_getcode_submit_btn");
		assertEquals("手机号码不能为空!", toast());
		type(getPsw, "pt_bind_phone_number_edit", "1380013800");
		click(getPsw, "pt_getcode_submit_btn");
		assertEquals("手机号码格式不正确!", toast());
		// A valid number that no account holds, so once online the lookup fails.
		type(getPsw, "pt_bind_phone_number_edit", "13900139000");
		network(false);
		click(getPsw, "pt_getcode_submit_btn");
		assertEquals(string("pt_net_notconn_text"), toast());
		network(true);
		click(getPsw, "pt_getcode_submit_btn");
		waitFor(() -> string("pt_bind_username_not_record").equals(toast()));
		// None of the attempts got a code issued.
		assertTrue(server.codes.isEmpty());
	}

	@Test
	public void recordListWithNoRecords() {
		startGame();
		PTGetPswActivity getPsw = openGetPsw();
		// With no login yet there are no records: the user-id panel replaces the phone panel and
		// shows its empty notice over an empty list.
		click(getPsw, "pt_get_psw_by_userid_btn");
		assertEquals(View.VISIBLE, view(getPsw, "pt_getback_password_by_user_id_line").getVisibility());
		assertEquals(View.GONE, view(getPsw, "pt_getback_password_by_phone_line").getVisibility());
		assertEquals(View.VISIBLE, view(getPsw, "pt_no_record_txt").getVisibility());
		assertEquals(0, ((ListView) view(getPsw, "pt_login_record_list")).getCount());
	}

	@Test
	public void countdownText() {
		startGame();
		// The by-phone screen is built straight from an intent carrying the extras it reads, which
		// skips the lookup; a duration of "3" gives a short countdown.
		Intent intent = new Intent(app, PTGetPswByPhoneActivity.class).putExtra("phone_number", PHONE)
				.putExtra("user_id", "10001").putExtra("user_name", "player01").putExtra("duration", "3");
		PTGetPswByPhoneActivity byPhone = Robolectric.buildActivity(PTGetPswByPhoneActivity.class, intent).setup().get();
		idle();
		Button timer = view(byPhone, "pt_getcode_timer_btn");
		assertEquals("3 秒后重新获取", timer.getText().toString());
		assertFalse(timer.isClickable());
		// Each idled second takes one off the count, and the button stays unclickable while
		// counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2 秒后重新获取", timer.getText().toString());
		assertFalse(timer.isClickable());
		// Two more seconds reach zero: the text turns to 重新获取 and the button takes taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("重新获取", timer.getText().toString());
		assertTrue(timer.isClickable());

		// 没有给出时长时按 120 秒
		intent.removeExtra("duration");
		// The same intent without a duration builds a second screen, which falls back to 120.
		byPhone = Robolectric.buildActivity(PTGetPswByPhoneActivity.class, intent).setup().get();
		idle();
		assertEquals("120 秒后重新获取", text(byPhone, "pt_getcode_timer_btn"));
	}

	/** A re-send for a phone that no account has any more: the dialog tells it and its 确定 leaves. */
	@Test
	public void resendForUnknownPhoneClosesWithOk() {
		startGame();
		Intent intent = new Intent(app, PTGetPswByPhoneActivity.class).putExtra("phone_number", PHONE)
				.putExtra("user_id", "10001").putExtra("user_name", "player01").putExtra("duration", "1");
		PTGetPswByPhoneActivity byPhone = Robolectric.buildActivity(PTGetPswByPhoneActivity.class, intent).setup().get();
		// With a duration of "1", one idled second ends the countdown and makes the button
		// clickable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(byPhone, "pt_getcode_timer_btn");
		// Here the failure comes as a dialog rather than a toast; its pt_long_btn appears once the
		// reply is handled.
		waitFor(() -> dialogView("pt_long_btn") != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(string("pt_bind_username_not_record"), dialogText("pt_alert_firstTextView"));
		// The dialog's 确定 dismisses it and also finishes the by-phone screen.
		click(dialogView("pt_long_btn"));
		assertFalse(d.isShowing());
		assertTrue(byPhone.isFinishing());
	}

	/** The game's login screen, then its forgotten-password link. */
	PTGetPswActivity openGetPsw() {
		PTLoginActivity login = openLogin();
		click(login, "pt_forget_acct_or_psw_txt");
		// The link finishes the login screen, and open then builds the forgotten-password screen
		// from the started intent.
		assertTrue(login.isFinishing());
		return open(PTGetPswActivity.class);
	}
}
