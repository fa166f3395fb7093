/*
 * Drives the SDK's user-centre screens the way a player would, under Robolectric. Each test logs a
 * player in through the game and taps the floating ball to reach PTGetUserInfoActivity, then opens
 * the password, phone-binding, help and account-manager screens from there. A screen started for a
 * result is either built from the intent its caller started or taken with open(), and the result
 * is handed back to the caller with receiveResult. Tests check both what the screens show and what
 * reached the server: account fields, the request log and the issued codes.
 */
package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pt.gamesdk.activity.PTBindStartActivity;
import com.pt.gamesdk.activity.PTBindSubmitActivity;
import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTUpdatePswActivity;
import com.pt.gamesdk.activity.PTUserHelpActivity;
import com.pt.gamesdk.activity.PTUserManagerActivity;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.tools.ToolUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.platform.PlatformServer.Account;

/** U1 to U4: the user centre and the account screens it opens, for a player the game logged in. */
public class UserCentreTest extends UserCentreBase {

	@Test
	public void userCentreShowsProfileEditsNicknameAndReturnsToGame() {
		// userCentre returns only once the nickname field is filled, so every profile text
		// asserted below has already been loaded from the server.
		final PTGetUserInfoActivity centre = userCentre();
		// The uid the SDK saved in its preferences finds the server's account, whose name and
		// nickname the screen must show.
		final Account player = server.accountByUid(prefs().getString("uid", null));
		assertEquals(player.name, text(centre, "pt_user_username_val"));
		assertEquals(player.nickname, text(centre, "pt_user_edit_nick_val"));
		// With no phone bound, the safety row shows its not-set text; a fresh account shows zero
		// balance, and the server's discount setting shows in tenths.
		assertEquals("未设置", text(centre, "pt_user_safe_show"));
		assertEquals("0", text(centre, "pt_user_balance_val"));
		assertEquals("9折", text(centre, "pt_user_pay_pt_sale_txt"));
		assertEquals("4000000000", text(centre, "pt_record_server_phone_val"));

		// The edit button makes the nickname editable. The new name is committed by a touch on the
		// surrounding layout, not by a button. The save finishes asynchronously, so the test waits
		// first for the server account and then for the toast.
		click(centre, "pt_user_edit_nick_btn");
		type(centre, "pt_user_edit_nick_val", "小葡萄");
		touch(view(centre, "pt_user_edit_nick_l"), MotionEvent.ACTION_DOWN, 1, 1);
		waitFor(() -> "小葡萄".equals(player.nickname));
		waitFor(() -> "修改成功！".equals(toast()));

		// Only checks that the help button starts PTUserHelpActivity; the test then carries on
		// from the centre.
		click(centre, "pt_user_bottom_help_btn");
		open(PTUserHelpActivity.class);

		// Return-to-game is visible only through the game's listener, which prints, so printed()
		// captures System.out. The centre must finish and the ball service be started again.
		String said = printed(() -> click(centre, "pt_user_return_to_game_bottom_btn"));
		assertTrue(said, said.contains("关闭用户中心，返回游戏"));
		assertTrue(centre.isFinishing());
		// startedBall asserts that the next started service is the ball and creates it, so its
		// window exists for the count of exactly one.
		startedBall();
		assertEquals(1, ballWindows().size());
	}

	/** The balance (fen) shows in platform currency, a tenth, rounded down; the discount rate in tenths. */
	@Test
	public void balanceAndDiscountTexts() {
		// The discount is read when the centre loads its profile, so it must be set before
		// tapBall; 0.85 shows as 8.5 tenths.
		server.settings.put("discount", "0.85");
		String name = login();
		// 125 fen is 12.5 in platform currency, shown as 12 because the text rounds down.
		server.account(name).balance = 125;
		final PTGetUserInfoActivity centre = tapBall();
		assertEquals("12", text(centre, "pt_user_balance_val"));
		assertEquals("8.5折", text(centre, "pt_user_pay_pt_sale_txt"));

		// 余额花完后回到用户中心：重新取得的 0 也显示出来
		server.account(name).balance = 0;
		// callActivityOnRestart makes the centre fetch the profile again, as coming back to it
		// would, so the zero balance must replace the 12 shown before.
		new Instrumentation().callActivityOnRestart(centre);
		waitFor(() -> "0".equals(text(centre, "pt_user_balance_val")));
	}

	@Test
	public void changePasswordThenLoginWithIt() {
		// The current password saved in preferences is what the change screen must show prefilled.
		final PTGetUserInfoActivity centre = userCentre();
		String oldPwd = prefs().getString("password", null);
		click(centre, "pt_user_edit_pwd_txt");
		// The intent the centre started for the change screen is used to build that screen, so any
		// extras it carries reach it.
		Intent started = startedForResult(centre, PTUpdatePswActivity.class);
		final PTUpdatePswActivity change = Robolectric.buildActivity(PTUpdatePswActivity.class, started).setup().get();
		assertEquals(oldPwd, text(change, "pt_user_cur_psw_edit"));
		// The current-password field is shown but disabled.
		assertFalse(view(change, "pt_user_cur_psw_edit").isEnabled());
		type(change, "pt_user_new_psw_edit", "grape2013");
		type(change, "pt_user_again_psw_edit", "grape2013");
		click(change, "pt_user_update_pwd_commit_btn");
		// On success the screen finishes itself with result code 1001. That code is handed back to
		// the centre, which shows the success toast.
		waitFor(change::isFinishing);
		assertEquals(1001, shadowOf(change).getResultCode());
		shadowOf(centre).receiveResult(started, 1001, null);
		assertEquals("修改成功！", toast());

		// A new login through fastGame must produce a new, non-empty session id. The last
		// command-4 request must carry the MD5 of the new password, compared ignoring case so that
		// hex letter case does not matter.
		String oldSid = CSXZMobile.sessionID;
		CSXZMobile.fastGame();
		waitFor(() -> CSXZMobile.sessionID != null && !CSXZMobile.sessionID.isEmpty() && !CSXZMobile.sessionID.equals(oldSid));
		assertTrue(ToolUtil.getMD5("grape2013").equalsIgnoreCase(lastRequest("4").get("p")));
	}

	/** Empty fields, passwords that differ and a phone of the wrong form are told and not sent. */
	@Test
	public void harmlessMistakesAreToldAndNotSent() {
		final PTGetUserInfoActivity centre = userCentre();
		// Counting requests now lets the end of the test prove that none of the rejected forms
		// reached the server.
		int sent = server.requests.size();

		click(centre, "pt_user_edit_pwd_txt");
		PTUpdatePswActivity change = open(PTUpdatePswActivity.class);
		// Each commit adds one more field, in order: empty new password, then empty confirmation,
		// then two values that differ. Each mistake has its own toast.
		click(change, "pt_user_update_pwd_commit_btn");
		assertEquals("新密码不能为空!", toast());
		type(change, "pt_user_new_psw_edit", "grape2013");
		click(change, "pt_user_update_pwd_commit_btn");
		assertEquals("确认密码不能为空!", toast());
		type(change, "pt_user_again_psw_edit", "grape2014");
		click(change, "pt_user_update_pwd_commit_btn");
		assertEquals("新密码和确认密码不一致!", toast());

		click(centre, "pt_user_safe_txt");
		PTBindStartActivity bind = open(PTBindStartActivity.class);
		click(bind, "pt_bind_phone_ok_btn");
		assertEquals("手机手码不能为空！", toast());
		// Ten digits, one fewer than the eleven of the numbers accepted elsewhere here, fail the
		// format check.
		type(bind, "pt_input_bind_phone_edit", "1380013800");
		click(bind, "pt_bind_phone_ok_btn");
		assertEquals("手机号码格式不正确!", toast());

		// Pending work is run first, so a request that had been queued would be counted before the
		// comparison.
		idle();
		assertEquals(sent, server.requests.size());
	}

	/** U3 with a phone bound to another account: bind anyway, the code screen, re-send, verify, back. */
	@Test
	public void bindPhoneAlreadyBoundElsewhere() {
		final PTGetUserInfoActivity centre = userCentre();
		Account player = server.accountByUid(prefs().getString("uid", null));
		// Another account already owns the phone, so the bind answer is "bound elsewhere" and the
		// screen asks before going on.
		Account other = server.newAccount("other", "secret1");
		other.phone = "13800138000";

		click(centre, "pt_user_safe_txt");
		final PTBindStartActivity bind = open(PTBindStartActivity.class);
		type(bind, "pt_input_bind_phone_edit", "13800138000");
		click(bind, "pt_bind_phone_ok_btn");
		// The dialog arrives after the server answers. Its ok button sends the bind again with
		// bindflag 1 and starts the code screen for a result.
		waitFor(() -> dialogView("pt_ok_btn") != null);
		click(dialogView("pt_ok_btn"));
		Intent started = startedForResult(bind, PTBindSubmitActivity.class);
		assertEquals("1", server.requests.get(server.requests.size() - 1).get("bindflag"));

		// The code screen is built from the captured intent and shows the number. Sixty seconds of
		// main-looper time run out its countdown, after which the button shows its re-send label.
		final PTBindSubmitActivity submit = Robolectric.buildActivity(PTBindSubmitActivity.class, started).setup().get();
		assertEquals("13800138000", text(submit, "pt_bind_sub_number_text"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", text(submit, "pt_bind_phone_reget_code_btn"));
		click(submit, "pt_bind_phone_reget_code_btn");
		// Re-sending sends command 27. The wait also needs the latest dialog closed before the
		// code is typed.
		waitFor(() -> "27".equals(server.requests.get(server.requests.size() - 1).get("t")) && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The code the server issued for that phone is typed, so verification succeeds and a
		// dialog with a single long button confirms it.
		type(submit, "pt_bind_phone_sub_code_edit", server.codes.get("13800138000"));
		click(submit, "pt_bind_phone_sub_ok_btn");
		waitFor(() -> dialogView("pt_long_btn") != null);
		click(dialogView("pt_long_btn"));
		// Confirming finishes the code screen with 1001; the phone now belongs to the player and
		// no longer to the other account.
		assertTrue(submit.isFinishing());
		assertEquals(1001, shadowOf(submit).getResultCode());
		assertEquals("13800138000", player.phone);
		assertEquals(null, other.phone);

		// Handing that result to the bind screen makes it finish too.
		shadowOf(bind).receiveResult(started, shadowOf(submit).getResultCode(), null);
		assertTrue(bind.isFinishing());
	}

	/** t=18 type 1 opens the code screen, 5 (daily limit) only tells, 2 (bound elsewhere) asks; cancel leaves. */
	@Test
	public void bindOutcomes() {
		final PTGetUserInfoActivity centre = userCentre();
		// One code per day: the first bind of a fresh number uses it up, so the second click on
		// the same number hits the daily limit.
		server.codesPerDay = 1;
		server.newAccount("other", "secret1").phone = "13700137000";
		click(centre, "pt_user_safe_txt");
		final PTBindStartActivity bind = open(PTBindStartActivity.class);

		type(bind, "pt_input_bind_phone_edit", "13900139000");
		click(bind, "pt_bind_phone_ok_btn");
		// The first answer starts the code screen, passing the 60-second countdown as its duration
		// extra.
		assertEquals("60", startedForResult(bind, PTBindSubmitActivity.class).getStringExtra("duration"));

		click(bind, "pt_bind_phone_ok_btn");
		waitFor(() -> "超过日短信请求限制次数,请次日再操作!".equals(toast()));
		// The limit answer only shows a toast; none of the screens started for a result may be the
		// code screen.
		assertNoCodeScreen(bind);

		// A number on another account brings up the already-bound dialog. Cancel finishes the bind
		// screen without a code screen and leaves the player's phone unset.
		type(bind, "pt_input_bind_phone_edit", "13700137000");
		click(bind, "pt_bind_phone_ok_btn");
		waitFor(() -> dialogView("pt_cancle_btn") != null);
		assertEquals("手机号码已绑定", dialogText("pt_alert_title"));
		click(dialogView("pt_cancle_btn"));
		assertTrue(bind.isFinishing());
		assertNoCodeScreen(bind);
		assertEquals(null, server.accountByUid(prefs().getString("uid", null)).phone);
	}

	/**
	 * Drains every screen the activity started for a result and fails on any code screen. Because
	 * the queue is left empty, a later call checks only starts made after this one.
	 */
	private static void assertNoCodeScreen(Activity bind) {
		IntentForResult next;
		while ((next = shadowOf(bind).getNextStartedActivityForResult()) != null) {
			assertFalse(PTBindSubmitActivity.class.getName().equals(next.intent.getComponent().getClassName()));
		}
	}

	/** Two accounts logged in on this device before: the SDK's records, read back on the first init. */
	private void storedRecords() {
		server.newAccount("alice", "secret1");
		server.newAccount("bob", "secret2");
		// updateLoginData writes the SDK's local login records, which the centre counts and the
		// manager lists. The accounts also exist on the server, so switching to one of them can
		// log in.
		LoginRecordServer.updateLoginData(app, "alice", "secret1", "2013-06-01 10:00:00", "AwesomeGame");
		LoginRecordServer.updateLoginData(app, "bob", "secret2", "2013-06-02 10:00:00", "AwesomeGame");
	}

	/** The account names the manager lists, in order. */
	private static List<String> listed(PTUserManagerActivity manager) {
		// Each adapter item is a map whose record_number entry holds the account name, so the
		// names come out in adapter order.
		ListAdapter rows = ((ListView) view(manager, "pt_account_record_list_view")).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(String.valueOf(((Map<?, ?>) rows.getItem(i)).get("record_number")));
		}
		return names;
	}

	/** A row of the manager's list, as it stands on screen. */
	private static View row(PTUserManagerActivity manager, int position) {
		ListView list = (ListView) view(manager, "pt_account_record_list_view");
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition. A row out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void accountManagerListsDeletesAndSwitches() {
		storedRecords();
		final PTGetUserInfoActivity centre = userCentre();
		String me = prefs().getString("name", null);
		// The count shows the two stored records, leaving out the player logged in now. The
		// manager lists that player first, then the records in the order they were written.
		assertEquals("2", text(centre, "pt_user_manger_count_btn"));
		click(centre, "pt_user_manger_txt");
		final PTUserManagerActivity manager = open(PTUserManagerActivity.class);
		assertEquals(Arrays.asList(me, "alice", "bob"), listed(manager));
		// Row 0, the current account, shows its check mark.
		assertEquals(View.VISIBLE, row(manager, 0).findViewById(id("pt_user_cur_check")).getVisibility());

		// The manage button toggles edit mode, its label switching between the done and manage
		// texts. A delete in edit mode removes the row at once, here bob at position 2.
		click(manager, "pt_user_manger_btn");
		assertEquals("完 成", text(manager, "pt_user_manger_btn"));
		click(row(manager, 2).findViewById(id("pt_user_manger_delete_btn")));
		assertEquals(Arrays.asList(me, "alice"), listed(manager));
		click(manager, "pt_user_manger_btn");
		assertEquals("管 理", text(manager, "pt_user_manger_btn"));

		// Tapping alice's row asks to switch. The positive button makes the game print its switch
		// message, saves alice as the current name and finishes the manager.
		click(row(manager, 1).findViewById(id("pt_user_manger_l")));
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		String said = printed(() -> click(ask.getButton(AlertDialog.BUTTON_POSITIVE)));
		assertTrue(said, said.contains("切换账号"));
		assertEquals("alice", prefs().getString("name", null));
		assertTrue(manager.isFinishing());
	}

	/** "完 成" stores the list without the deleted account; the manager opened again lists the rest. */
	@Test
	public void accountListAfterDelete() {
		storedRecords();
		final PTGetUserInfoActivity centre = userCentre();
		String me = prefs().getString("name", null);
		click(centre, "pt_user_manger_txt");
		PTUserManagerActivity manager = open(PTUserManagerActivity.class);
		click(manager, "pt_user_manger_btn");
		// Deletes alice at position 1; done then stores the shorter list.
		click(row(manager, 1).findViewById(id("pt_user_manger_delete_btn")));
		click(manager, "pt_user_manger_btn");
		assertEquals(Arrays.asList(me, "bob"), listed(manager));

		// Back leads to the centre started again, whose count has dropped to one. The manager
		// opened from it lists the same two names, so the deletion was saved.
		click(manager, "pt_user_manger_back_btn");
		PTGetUserInfoActivity again = open(PTGetUserInfoActivity.class);
		assertEquals("1", text(again, "pt_user_manger_count_btn"));
		click(again, "pt_user_manger_txt");
		assertEquals(Arrays.asList(me, "bob"), listed(open(PTUserManagerActivity.class)));
	}

	/** A delete left with back is dropped: the next manage and "完 成" keep that account. */
	@Test
	public void deleteLeftWithBackIsDropped() {
		storedRecords();
		click(userCentre(), "pt_user_manger_txt");
		String me = prefs().getString("name", null);
		PTUserManagerActivity manager = open(PTUserManagerActivity.class);
		click(manager, "pt_user_manger_btn");
		// bob is deleted in edit mode, but the manager is left with back instead of done.
		click(row(manager, 2).findViewById(id("pt_user_manger_delete_btn")));
		click(manager, "pt_user_manger_back_btn");
		click(open(PTGetUserInfoActivity.class), "pt_user_manger_txt");
		PTUserManagerActivity again = open(PTUserManagerActivity.class);
		// Turning edit mode on and off in the new manager stores the list as loaded. That list
		// still holds bob, so the delete was never saved.
		click(again, "pt_user_manger_btn");
		click(again, "pt_user_manger_btn");
		assertEquals(Arrays.asList(me, "alice", "bob"), listed(again));
	}
}
