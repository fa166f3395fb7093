/*
 * Drives the SDK's pay screens end to end under Robolectric against the PlatformServer in
 * `server`, using login, open, click, text, view, waitFor and the other helpers inherited from
 * GameTest. Each test logs in, usually reaches P1 through openPayScreen and the game's
 * showChongZhiDialog call, taps views by resource name, then checks the orders and requests the
 * server recorded, the dialogs and toasts shown, and what CSXZMobile.getOrderId returns
 * afterwards. Screens started for a result are built by hand from the captured Intent, and their
 * results are fed back with receiveResult so the caller's onActivityResult runs. Waits on server
 * state use awaitOrder, which leaves the looper alone; waits on timers use tickUntil, which moves
 * the device clock on.
 */
package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTAlipayActivity;
import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTPayGrapeActivity;
import com.pt.gamesdk.activity.PTPayMainActivity;
import com.pt.gamesdk.activity.PTPayRecordActivity;
import com.pt.gamesdk.activity.PTRechargeActivity;
import com.pt.gamesdk.activity.PTTelCardPayActivity;
import com.pt.gamesdk.activity.PTUPpayActivity;
import com.pt.gamesdk.server.FloatWindowService;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.zhifu.AlixPay;
import com.unionpay.uppay.PayActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.platform.PlatformServer;
import standin.platform.PlatformServer.Order;

/** G5 and P1..P6: paying for an item and the pay screens, against the stand-ins. */
public class PayTest extends GameTest {

	/** G5, P1, P2 Alipay: the game's pay call, the balance, on to the pay methods, Alipay unpaid. */
	@Test
	public void payItemFromGameReachesAlipayAndReportsToGame() {
		login();
		PTPayGrapeActivity grape = openPayScreen("6");
		// A fresh account holds nothing, so the remaining count is 0; 6 yuan shows as 6.0元, and
		// with no discount in server.settings the screen shows 9折.
		assertEquals("0", text(grape, "pt_pay_grape_lest_value"));
		assertEquals("(6.0元)", text(grape, "pt_pay_grape_rmb"));
		assertEquals("(9折)", text(grape, "pt_pay_grape_sale"));

		// 余额为0：不用葡萄付，转到支付方式，带上还需支付的金额
		click(grape, "pt_pay_grape_sub_btn");
		// The tap only moves on to the pay methods with the full amount still owed; no order
		// exists yet.
		assertTrue(server.orders.isEmpty());
		PTPayMainActivity main = open(PTPayMainActivity.class);
		assertEquals("6.0元", text(main, "pt_pay_main_grape_rmb"));
		// Row 0 reaches Alipay only when the app is present, so the package and its bound service
		// are registered first.
		installAlipay();
		clickRow(main, 0);
		// The bound AlixPayService leaves the trade unpaid, so the result dialog ends on the
		// failure text.
		waitFor(() -> "支付失败!请重新尝试或联系客服".equals(dialogText("pt_grape_pay_result_text")));
		Order order = server.orders.get(0);
		assertEquals("ZFB", order.paytype);
		assertEquals("6.0", order.money);
		assertEquals(order.orderid, dialogText("pt_grape_pay_order_val"));
		// The sign check goes out as a request with t=11, which the server keeps in requests.
		assertTrue(server.requests.stream().anyMatch(r -> "11".equals(r.get("t"))));

		// Finishing the dialog reports to the game and closes both P2 and P1.
		click(dialogView("pt_tel_pay_finish"));
		assertEquals("用户取消交易", CSXZMobile.getOrderId());
		assertTrue(main.isFinishing() && grape.isFinishing());
	}

	/** P1 opened offline: once back online, the order still carries the game's subject. */
	@Test
	public void payScreenOpenedOfflineKeepsTheSubject() {
		login();
		// Going offline before the call means P1 opens without its server reply; switching back on
		// before the tap lets the order still be placed.
		network(false);
		CSXZMobile.showChongZhiDialog("role", "6", 10);
		idle();
		PTPayGrapeActivity grape = open(PTPayGrapeActivity.class);
		network(true);
		click(grape, "pt_pay_grape_sub_btn");
		PTPayMainActivity main = open(PTPayMainActivity.class);
		clickRow(main, 1);
		payByPlugin(main);
		// The subject comes from the game's call, so it has to survive the offline start.
		assertEquals("仙币", server.orders.get(0).params.get("subject"));
		assertEquals("6.0", server.orders.get(0).money);
	}

	/** Alipay's sign check (t=11) answered with no JSON: the pay screen still gets a failure (10). */
	@Test
	public void alipaySignCheckWithoutJsonReportsFailure() {
		login();
		List<Message> got = new ArrayList<Message>();
		Handler screen = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each message is copied with Message.obtain because the looper recycles the
				// original once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		// Pointing HttpName at this path makes the sign check's reply something other than JSON.
		PTSDKCmd.HttpName = PlatformServer.HOST + "/adv/baidu";
		// tradeBack is called directly with result 6001, so only the handler sees the outcome.
		new AlixPay(Robolectric.setupActivity(Activity.class), screen, "PT1", null, null).tradeBack("c", "s", "6001");
		waitFor(() -> got.size() == 1);
		// Exactly one message arrives, and it carries 10 even though the reply could not be
		// parsed.
		assertEquals(10, got.get(0).what);
	}

	/** P2 with P4 as caller: the t=9 list, the phone card, the UnionPay plug-in, result 1001. */
	@Test
	public void payMethodsOpenPhoneCardAndBankAndReportToCaller() {
		// The returned name is compared later with the order's paidu parameter.
		String name = login();
		PTPayGrapeActivity grape = openPayScreen("6");
		// The discount link opens P4, which in turn starts P2 for a result.
		click(grape, "pt_pay_grape_sale_ul");
		PTRechargeActivity recharge = open(PTRechargeActivity.class);
		// 100 grapes are 10 yuan; at 9折 that is 9.0元, which becomes P2's amount.
		click(recharge, "pt_recharge_one_hun_btn");
		click(recharge, "pt_user_recharge_sub_btn");
		// The captured Intent lets P2 be built from it and its result be handed back to P4 by
		// hand.
		Intent toMain = startedForResult(recharge, PTPayMainActivity.class);
		PTPayMainActivity main = Robolectric.buildActivity(PTPayMainActivity.class, toMain).setup().get();
		assertEquals("9.0元", text(main, "pt_pay_main_grape_rmb"));
		ListView list = view(main, "payListView");
		// The list is filled asynchronously from the t=9 reply, so the adapter is waited for
		// before rows are counted.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("支付宝", rowText(main, 0));
		assertEquals("银联卡", rowText(main, 1));
		assertEquals("手机充值卡", rowText(main, 2));

		// 手机充值卡打开 P3；从 P3 不带结果回来（data 为 null）
		clickRow(main, 2);
		Intent toTel = startedForResult(main, PTTelCardPayActivity.class);
		// P3 receives the amount as a string extra, 9.0 for the 9.0元 owed.
		assertEquals("9.0", toTel.getStringExtra("pay_amount"));
		// A cancelled result with null data must leave P2 open for another choice.
		shadowOf(main).receiveResult(toTel, Activity.RESULT_CANCELED, null);
		assertFalse(main.isFinishing());

		// 银行卡：银联插件答 cancel，1001 回到充值界面，充值界面也关闭
		clickRow(main, 1);
		// payByPlugin runs the UnionPay PayActivity from the captured Intent and returns its
		// answer to P2.
		Intent toUp = payByPlugin(main);
		// P2 passes 1001 on to its caller and finishes.
		assertEquals(1001, shadowOf(main).getResultCode());
		assertTrue(main.isFinishing());
		Order order = server.orders.get(0);
		assertEquals("YLZF", order.paytype);
		assertEquals(name, order.params.get("paidu"));
		// The plug-in receives the order id without its first two characters.
		assertEquals(order.orderid.substring(2), toUp.getStringExtra("orderInfo"));
		// Feeding 1001 to P4 by hand makes it close as well.
		shadowOf(recharge).receiveResult(toMain, 1001, null);
		assertTrue(recharge.isFinishing());
	}

	/** P3: carriers and face values, the card checks, the order, t=8 and the result to the game. */
	@Test
	public void phoneCardChecksCardThenPollsAndReportsToGame() {
		login();
		PTPayGrapeActivity grape = openPayScreen("6");
		click(grape, "pt_pay_grape_sub_btn");
		PTPayMainActivity main = open(PTPayMainActivity.class);
		clickRow(main, 2);
		PTTelCardPayActivity tel = open(PTTelCardPayActivity.class);
		Spinner values = view(tel, "pt_pay_money_spinner_val");
		// Face values differ per carrier: entry 1 is 10元 at first and 20元 once pt_pay_tel_unicom
		// is chosen.
		assertEquals("10元", values.getAdapter().getItem(1));
		click(tel, "pt_pay_tel_unicom");
		assertEquals("20元", values.getAdapter().getItem(1));
		click(tel, "pt_pay_tel_chinanet");
		// After pt_pay_tel_chinanet the spinner holds nine entries.
		assertEquals(9, values.getAdapter().getCount());

		// With no face value chosen, the OK button only shows a toast.
		click(tel, "pt_pay_card_ok_btn");
		assertEquals("请选择充值面值!", toast());
		// Selection 2 is 20元, shown as 20.00元 on the confirmation line once the looper has run.
		values.setSelection(2);
		idle();
		assertEquals("20.00元", text(tel, "pt_pay_card_amount_confirm_txt"));
		// Card number and password are each refused at 7 and at 21 digits, one row per case with
		// its toast; the cards accepted further down have 8 and 20 digits.
		String[][] wrong = { { "1234567", "12345678", "输入的充值卡序列号格式错误!" },
				{ "123456789012345678901", "12345678", "输入的充值卡序列号格式错误!" },
				{ "12345678", "1234567", "输入的充值卡密码格式错误!" },
				{ "12345678", "123456789012345678901", "输入的充值卡密码格式错误!" } };
		for (String[] w : wrong) {
			type(tel, "pt_pay_telcard_no_edit", w[0]);
			type(tel, "pt_pay_telcard_password_edit", w[1]);
			click(tel, "pt_pay_card_ok_btn");
			assertEquals(w[0] + " / " + w[1], w[2], toast());
		}
		// None of the refused cards reached the server.
		assertTrue(server.orders.isEmpty());

		// Status 0 set on the server's order is what the t=8 poll reads, which leads to the
		// failure text.
		Order order = payByCard(tel, "12345678901234567890", "87654321", "0");
		waitFor(() -> "支付失败!请重新尝试".equals(dialogText("pt_grape_pay_result_text")));
		// The carrier picked last sets the pay type, and the 20 chosen becomes the money, not the
		// 6 owed.
		assertEquals("TELECOM", order.paytype);
		assertEquals("20", order.money);
		assertEquals("12345678901234567890", order.params.get("cardno"));
		assertEquals("87654321", order.params.get("cardpwd"));
		assertEquals(order.orderid, dialogText("pt_grape_pay_order_val"));

		click(dialogView("pt_tel_pay_finish"));
		assertEquals("用户取消交易", CSXZMobile.getOrderId());
		assertTrue(tel.isFinishing() && main.isFinishing() && grape.isFinishing());
	}

	/** P4 from the user centre: a preset count, another account typed twice, on to P2 and back. */
	@Test
	public void rechargeForAnotherAccountFromUserCentre() {
		login();
		PTGetUserInfoActivity centre = userCentre();
		click(centre, "pt_user_pay_pt_txt");
		PTRechargeActivity recharge = open(PTRechargeActivity.class);
		// The 500 preset shows 45.0元 at 9折; typing 300 updates the total to 27.0元.
		click(recharge, "pt_recharge_five_hun_btn");
		assertEquals("500", text(recharge, "pt_recharge_input_amount_edit"));
		assertEquals("45.0元", text(recharge, "pt_user_recharge_amount"));
		type(recharge, "pt_recharge_input_amount_edit", "300");
		assertEquals("27.0元", text(recharge, "pt_user_recharge_amount"));

		// Choosing another account brings up two fields, which must both be filled and match
		// before P2 opens.
		click(recharge, "pt_user_recharge_other_text");
		type(recharge, "pt_user_recharge_other_number_f", "friend01");
		click(recharge, "pt_user_recharge_sub_btn");
		assertEquals("确认账号不能为空", toast());
		type(recharge, "pt_user_recharge_other_number_s", "friend02");
		click(recharge, "pt_user_recharge_sub_btn");
		assertEquals("他人账号和确认账号不一致", toast());
		type(recharge, "pt_user_recharge_other_number_s", "friend01");
		click(recharge, "pt_user_recharge_sub_btn");
		PTPayMainActivity main = open(PTPayMainActivity.class);
		// The other account reaches P2 as the paidu extra and is sent as paidu in the order.
		assertEquals("friend01", main.getIntent().getStringExtra("paidu"));
		assertEquals("27.0元", text(main, "pt_pay_main_grape_rmb"));

		// 银行卡未付：comefrom 1 关闭充值流程，回到用户中心
		clickRow(main, 1);
		payByPlugin(main);
		assertEquals("friend01", server.orders.get(0).params.get("paidu"));
		assertEquals("27.0", server.orders.get(0).money);
		// Coming from the user centre, the unpaid plug-in result finishes P2, P4 and the centre
		// together.
		assertTrue(main.isFinishing() && recharge.isFinishing() && centre.isFinishing());
		// A new user centre is started in their place.
		open(PTGetUserInfoActivity.class);
	}

	/** P5 from the user centre: an empty day, then the week's rows from t=17. */
	@Test
	public void payRecordShowsRowsOrNoRecord() {
		String name = login();
		PTGetUserInfoActivity centre = userCentre();
		click(centre, "pt_user_pay_record_txt");
		PTPayRecordActivity record = open(PTPayRecordActivity.class);
		// With no orders on the server, the day view shows the no-result view.
		waitFor(() -> view(record, "pt_pay_redcord_no_result").getVisibility() == View.VISIBLE);

		// An order three days old falls outside the day range but inside the week.
		addOrder(name, 3, "ZFB", "6.5", "1");
		click(record, "pt_pay_record_one_week_btn");
		ListView rows = view(record, "pt_user_pay_record_list");
		waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null);
		assertEquals(View.GONE, view(record, "pt_pay_redcord_no_result").getVisibility());
		assertEquals(1, rows.getAdapter().getCount());
		waitFor(() -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		String time = server.orders.get(0).time;
		// The time column splits the server's yyyy-MM-dd HH:mm:ss value into date and time on two
		// lines.
		assertEquals(time.substring(0, 10) + "\n" + time.substring(11), text(row, "pt_pay_record_time_val"));
		assertEquals("6.5", text(row, "pt_pay_record_amount_val"));
		// Pay type ZFB with status 1 is shown as 支付宝/成功.
		assertEquals("支付宝/成功", text(row, "pt_pay_record_type_val"));
	}

	/** P5: a reply that is not JSON shows no record and closes the loading dialog. */
	@Test
	public void payRecordReplyNotJson() {
		login();
		PTGetUserInfoActivity centre = userCentre();
		// HttpName pointed at this path makes the t=17 reply something other than JSON.
		PTSDKCmd.HttpName = PlatformServer.HOST + "/adv/baidu";
		click(centre, "pt_user_pay_record_txt");
		PTPayRecordActivity record = open(PTPayRecordActivity.class);
		waitFor(() -> view(record, "pt_pay_redcord_no_result").getVisibility() == View.VISIBLE);
		// The loading dialog must be dismissed even when the reply fails to parse.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** P5: day, week and month ask t=17 for yesterday, seven days and one month back, to today. */
	@Test
	public void payRecordDateRanges() {
		String name = login();
		// Orders 0, 5, 20 and 40 days old give one row for the day, two for the week and three for
		// the month; the 40-day order never shows.
		addOrder(name, 0, "SZX", "10", "-9");
		addOrder(name, 5, "PTPAY", "6", "1");
		addOrder(name, 20, "YLZF", "30", "0");
		addOrder(name, 40, "ZFB", "1", "1");
		click(userCentre(), "pt_user_pay_record_txt");
		PTPayRecordActivity record = open(PTPayRecordActivity.class);
		ListView rows = view(record, "pt_user_pay_record_list");
		// Each row holds the button to tap (null for the day view shown on open), a label, the
		// start offset in days or m for one month, and the expected row count.
		String[][] ranges = { { null, "day", "-1", "1" }, { "pt_pay_record_one_week_btn", "week", "-7", "2" },
				{ "pt_pay_record_one_month_btn", "month", "m", "3" } };
		for (String[] r : ranges) {
			if (r[0] != null) {
				click(record, r[0]);
			}
			final int count = Integer.parseInt(r[3]);
			// Waiting on the row count, not on the request, ensures the reply for this range has
			// been shown.
			waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
			// The latest t=17 request holds the dates asked for, and endtime is today in every
			// range.
			Map<String, String> asked = lastRequest("17");
			assertEquals(r[1], day(0), asked.get("endtime"));
			// starttime is a day offset, or one calendar month back for the month view.
			assertEquals(r[1], "m".equals(r[2]) ? monthAgo() : day(Integer.parseInt(r[2])), asked.get("starttime"));
		}
	}

	/** P6: PTAlipayActivity started with its extras pays through the secure-pay app, own result. */
	@Test
	public void alipayScreenShowsItsOwnResult() {
		String name = login();
		// The pay call for 30 comes first; the Alipay screen is then built straight from extras,
		// not reached through P2.
		openPayScreen("30");
		installAlipay();
		PTAlipayActivity alipay = Robolectric.buildActivity(PTAlipayActivity.class,
				extras(new Intent(app, PTAlipayActivity.class), "1", "ZFB", name)).setup().get();
		// The screen starts on the pay_amount extra of 30.
		assertEquals("30元", text(alipay, "pt_pay_apipay_value"));
		// A fractional amount is refused with a toast before any order is placed.
		type(alipay, "pt_alipay_input_amount_edit", "1.25");
		click(alipay, "pt_aplipay_safe_pay_btn");
		assertEquals("输入金额格式错误!", toast());
		click(alipay, "pt_alipay_ten_moneys_btn");
		assertEquals("10元", text(alipay, "pt_pay_apipay_value"));
		click(alipay, "pt_aplipay_safe_pay_btn");
		waitFor(() -> "支付失败!请重新尝试或联系客服".equals(dialogText("pt_grape_pay_result_text")));
		Order order = server.orders.get(0);
		assertEquals("10", order.money);
		assertEquals(order.orderid, dialogText("pt_grape_pay_order_val"));
		// The sign sent in the t=11 check is the one the server put on the order.
		assertEquals(order.alipaySign, lastRequest("11").get("sign"));
		// The remaining balance in the dialog is filled in after the result text, so it is waited
		// for separately.
		waitFor(() -> "0".equals(dialogText("pt_pay_grape_lest_val")));

		click(dialogView("pt_tel_pay_finish"));
		// P2's route reports 用户取消交易, but this screen gives the game its own result text.
		assertEquals("支付失败!请重新尝试或联系客服", CSXZMobile.getOrderId());
		assertTrue(alipay.isFinishing());
	}

	/** P6: PTUPpayActivity started with its extras: the plug-in, then t=8 polling to the end. */
	@Test
	public void uppayScreenPollsAfterPlugin() {
		String name = login();
		openPayScreen("30");
		PTUPpayActivity uppay = Robolectric.buildActivity(PTUPpayActivity.class,
				extras(new Intent(app, PTUPpayActivity.class), "2", "YLZF", name)).setup().get();
		click(uppay, "pt_up_twenty_money_btn");
		assertEquals("20元", text(uppay, "pt_pay_up_value"));
		click(uppay, "pt_up_safe_pay_btn");
		// The plug-in's answer starts timed t=8 polling, so tickUntil moves the clock until the
		// final text shows.
		payByPlugin(uppay);
		tickUntil(() -> "订单提交成功!系统正在查询，请稍后".equals(dialogText("pt_grape_pay_result_text")));
		Order order = server.orders.get(0);
		assertEquals("20", order.money);
		// Six t=8 requests were made by the time that text appeared.
		assertEquals(6, count("8"));

		click(dialogView("pt_tel_pay_finish"));
		// The polling text is what the game receives.
		assertEquals("订单提交成功!系统正在查询，请稍后", CSXZMobile.getOrderId());
	}

	/** CHECK_MONEY at the game's pay call, 1008 for the typed grape count. */
	@Test
	public void wrongAmountsAreRefused() {
		login();
		// Zero, a fraction, letters and a leading zero are each refused, so no activity starts.
		for (String amount : new String[] { "0", "1.25", "abc", "012" }) {
			CSXZMobile.showChongZhiDialog("role", amount, 1);
			idle();
			assertNull(amount, shadowOf(app).getNextStartedActivity());
		}
		// One grape is a tenth of a yuan, so 0.5 yuan needs 5.
		PTPayGrapeActivity grape = openPayScreen("0.5");
		assertEquals("5", text(grape, "pt_pay_grape_need_count"));

		click(grape, "pt_pay_grape_sale");
		PTRechargeActivity recharge = open(PTRechargeActivity.class);
		// An empty count is refused before the multiple-of-100 check.
		click(recharge, "pt_user_recharge_sub_btn");
		assertEquals("葡萄数量不能为空!", toast());
		// 0, 150 and 99 each fail the multiple-of-100 rule.
		for (String count : new String[] { "0", "150", "99" }) {
			type(recharge, "pt_recharge_input_amount_edit", count);
			click(recharge, "pt_user_recharge_sub_btn");
			assertEquals(count, "葡萄数量必须是100倍数!", toast());
		}
		// 0200 passes as 200 grapes, 20 yuan, stored as 18.0 at 9折.
		type(recharge, "pt_recharge_input_amount_edit", "0200");
		click(recharge, "pt_user_recharge_sub_btn");
		startedForResult(recharge, PTPayMainActivity.class);
		assertEquals("18.0", prefs().getString("pay_amount", null));
	}

	/** P1: grapes are balance/10, yuan balance/100, and what the balance leaves owed goes to P2. */
	@Test
	public void grapeBalanceArithmetic() {
		String name = login();
		// 250 is 25 grapes worth 2.5 yuan; 6 yuan needs 60 grapes, leaving 35 to buy, and the 3.5元
		// owed goes on to P2.
		server.account(name).balance = 250;
		PTPayGrapeActivity grape = openPayScreen("6");
		waitFor(() -> "35".equals(text(grape, "pt_pay_grape_need_count")));
		assertEquals("25", text(grape, "pt_pay_grape_lest_value"));
		assertEquals("(3.5元)", text(grape, "pt_pay_grape_rmb"));
		click(grape, "pt_pay_grape_sub_btn");
		assertEquals("3.5元", text(open(PTPayMainActivity.class), "pt_pay_main_grape_rmb"));
		// isptb is 1 while grapes are used and 0 once the box is cleared; goodprices keeps the
		// full price.
		assertEquals("1", prefs().getString("isptb", null));
		assertEquals("6", prefs().getString("goodprices", null));

		// 不用葡萄：整价
		click(grape, "pt_pay_grape_use_check_txt");
		assertEquals(View.GONE, view(grape, "pt_pay_grape_need_l").getVisibility());
		click(grape, "pt_pay_grape_sub_btn");
		assertEquals("6元", text(open(PTPayMainActivity.class), "pt_pay_main_grape_rmb"));
		assertEquals("0", prefs().getString("isptb", null));
		// Neither route has placed an order yet.
		assertTrue(server.orders.isEmpty());

		click(grape, "pt_pay_grape_sale_ul");
		// P4 shows the same 25 grapes left.
		assertEquals("25", text(open(PTRechargeActivity.class), "pt_user_recharge_lest_count"));

		// 返回游戏：4004，浮动球重新打开
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// The loop above drains the services started so far, so the next one read is the one this
		// button starts.
		click(grape, "pt_pay_grape_return_to_game_btn");
		assertTrue(grape.isFinishing());
		// Returning to the game starts FloatWindowService again.
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** P1 paid with grapes: each t=8 outcome of the order, and the balance left afterwards. */
	@Test
	public void grapePayPollingOutcomes() {
		String name = login();
		// 10000 is 1000 grapes, 100 yuan; each pass pays 6 yuan, 600 of the balance, whatever the
		// outcome.
		server.account(name).balance = 10000;
		String[][] outcomes = { { "2", "支付成功" }, { "0", "支付失败,请重新尝试" },
				{ "-9", "订单提交成功，系统正在查询，请稍后" }, { "7", "查询数据异常，请稍后再试!" } };
		int n = 0;
		for (String[] o : outcomes) {
			PTPayGrapeActivity grape = openPayScreen("6");
			// With enough balance nothing is owed in yuan, shown as (0.00元).
			waitFor(() -> "(0.00元)".equals(text(grape, "pt_pay_grape_rmb")));
			click(view(grape, "pt_pay_grape_sub_btn"));
			// awaitOrder leaves the looper alone, so the status is set before the t=8 poll reads
			// it.
			Order order = awaitOrder(++n);
			order.status = o[0];
			tickUntil(() -> o[1].equals(dialogText("pt_grape_pay_result_text"))
					&& View.VISIBLE == dialogView("pt_pay_grape_lest_l").getVisibility());
			assertEquals("PTPAY", order.paytype);
			// After pass n the balance is 10000 - 600n: pass 1 leaves 9400, shown as 940 grapes
			// and (94.0元).
			int left = 10000 - 600 * n;
			assertEquals(o[0], String.valueOf(left / 10), dialogText("pt_pay_grape_lest_val"));
			assertEquals(o[0], "(" + left / 100f + "元)", dialogText("pt_pay_grape_rmb_val"));
			click(dialogView("pt_tel_pay_finish"));
			assertEquals(o[1], CSXZMobile.getOrderId());
			assertTrue(grape.isFinishing());
		}
	}

	/** P1 and P4: the discount from the settings, as 折 text and in the price of grapes. */
	@Test
	public void discountText() {
		// A discount of 0.85 shows as 8.5折 and prices 1000 grapes, 100 yuan, at 85.0元.
		server.settings.put("discount", "0.85");
		login();
		PTPayGrapeActivity grape = openPayScreen("6");
		assertEquals("(8.5折)", text(grape, "pt_pay_grape_sale"));
		click(grape, "pt_pay_grape_sale");
		PTRechargeActivity recharge = open(PTRechargeActivity.class);
		click(recharge, "pt_recharge_one_thou_btn");
		assertEquals("85.0元", text(recharge, "pt_user_recharge_amount"));
	}

	/** P3 paid for less than is owed: the shortfall, and back to P2 without a result. */
	@Test
	public void phoneCardShortfall() {
		String name = login();
		// 500 is 50 grapes; 1000 more at 9折 come to the 90.0元 that P3 shows.
		server.account(name).balance = 500;
		PTPayGrapeActivity grape = openPayScreen("6");
		click(grape, "pt_pay_grape_sale");
		PTRechargeActivity recharge = open(PTRechargeActivity.class);
		click(recharge, "pt_recharge_one_thou_btn");
		click(recharge, "pt_user_recharge_sub_btn");
		Intent toMain = startedForResult(recharge, PTPayMainActivity.class);
		PTPayMainActivity main = Robolectric.buildActivity(PTPayMainActivity.class, toMain).setup().get();
		clickRow(main, 2);
		Intent toTel = startedForResult(main, PTTelCardPayActivity.class);
		PTTelCardPayActivity tel = Robolectric.buildActivity(PTTelCardPayActivity.class, toTel).setup().get();
		assertEquals("90.0元", text(tel, "pt_pay_telcard_value"));
		// Entry 4 for the carrier selected by default is the 50 yuan card, sent as SZX.
		this.<Spinner>view(tel, "pt_pay_money_spinner_val").setSelection(4);
		idle();
		Order order = payByCard(tel, "12345678", "12345678", "1");
		// The 50 yuan card leaves 40 of the 90.0元 owed, shown as 400 grapes and (40.0元); the
		// balance still reads 50 grapes.
		waitFor(() -> "400".equals(dialogText("pt_grape_need_pay_val")));
		assertEquals("50", order.money);
		assertEquals("SZX", order.paytype);
		assertEquals("充值成功，但还不够支付，请继续支付", dialogText("pt_grape_pay_result_text"));
		assertEquals("(40.0元)", dialogText("pt_grape_need_pay_rmb_val"));
		assertEquals("50", dialogText("pt_pay_grape_lest_val"));
		assertEquals("(5.0元)", dialogText("pt_pay_grape_rmb_val"));

		// 继续支付：P3 关闭，不带结果回到 P2，P2 留着
		click(dialogView("pt_tel_pay_continue"));
		assertTrue(tel.isFinishing());
		// P3's real result code and data go back to P2, which must stay open.
		shadowOf(main).receiveResult(toTel, shadowOf(tel).getResultCode(), shadowOf(tel).getResultIntent());
		idle();
		assertFalse(main.isFinishing());
	}

	// ---- helpers ----

	/** The game's pay call for an item, and P1 once t=13 has filled it in. */
	private PTPayGrapeActivity openPayScreen(String amount) {
		CSXZMobile.showChongZhiDialog("role", amount, 10);
		idle();
		PTPayGrapeActivity grape = open(PTPayGrapeActivity.class);
		// The needed count is filled from the t=13 reply, so an empty field means P1 is not ready
		// yet.
		waitFor(() -> !text(grape, "pt_pay_grape_need_count").isEmpty());
		return grape;
	}

	/** The user centre as the SDK's centralOfUser opens it. */
	private PTGetUserInfoActivity userCentre() {
		// The callback is ignored; only the screen the call starts matters.
		PTGameSDK.getInstance().centralOfUser(app, (code, msg) -> { });
		return open(PTGetUserInfoActivity.class);
	}

	/** The device has the Alipay secure-pay app with its pay service. */
	private void installAlipay() {
		PackageInfo pi = new PackageInfo();
		// The package manager must list the app, and binding its service Intent must yield
		// AlixPayService's binder, before the SDK can pay through it.
		pi.packageName = IAlixPay.PACKAGE_NAME;
		shadowOf(app.getPackageManager()).installPackage(pi);
		ComponentName cn = new ComponentName(IAlixPay.PACKAGE_NAME, IAlixPay.SERVICE_CLASS);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn,
				Robolectric.setupService(AlixPayService.class).onBind(null));
	}

	/** The extras PTAlipayActivity and PTUPpayActivity read. */
	private Intent extras(Intent intent, String payId, String payType, String name) {
		// pay_amount and goodprices are fixed at 30, so both screens start showing 30元.
		return intent.putExtra("pay_id", payId).putExtra("pay_type", payType)
				.putExtra("user_id", server.account(name).uid).putExtra("pay_amount", "30")
				.putExtra("goodprices", "30");
	}

	/** An order of the account, made the given number of days ago. */
	private void addOrder(String name, int daysAgo, String payType, String money, String status) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		Order o = new Order();
		// The id is unique within a test as long as each order has its own day count.
		o.orderid = "PT" + daysAgo;
		o.uid = server.account(name).uid;
		o.paytype = payType;
		o.money = money;
		o.status = status;
		o.cporderid = "";
		// This is the layout that payRecordShowsRowsOrNoRecord splits at 10 and 11.
		o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
		server.orders.add(o);
	}

	/**
	 * Today moved by offset days, as yyyy-MM-dd; day(-7) is one week back.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * One calendar month back; Calendar.add clamps the day, so March 31 gives the last day of
	 * February.
	 */
	private static String monthAgo() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Pays on P3 with the card typed in; the stand-in's order, given that status. */
	private Order payByCard(Activity tel, String no, String pwd, String status) {
		type(tel, "pt_pay_telcard_no_edit", no);
		type(tel, "pt_pay_telcard_password_edit", pwd);
		click(view(tel, "pt_pay_card_ok_btn"));
		// Takes the first order, so it suits tests that place only one.
		Order order = awaitOrder(1);
		// Set before the t=8 poll reads it.
		order.status = status;
		return order;
	}

	/** Waits, without running the main looper, until the stand-in holds n orders; returns the last. */
	private Order awaitOrder(int n) {
		// Up to ten seconds, checking every 10 ms; the assertEquals fails if the count was never
		// reached or was passed.
		long end = System.currentTimeMillis() + 10000;
		while (server.orders.size() < n && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals(n, server.orders.size());
		return server.orders.get(n - 1);
	}

	/** Like waitFor, but the device's clock moves on a second at each step, so timers fire. */
	private static void tickUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// idleFor runs main-looper tasks due within the next second of device time, and the
			// sleep gives background threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checked once more, so a condition met on the last step still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The UnionPay plug-in stand-in that caller started: it runs, and its answer goes back. */
	private static Intent payByPlugin(Activity caller) {
		// The plug-in is built from the Intent the caller started, so it sees the same extras.
		Intent toUp = startedForResult(caller, PayActivity.class);
		PayActivity up = Robolectric.buildActivity(PayActivity.class, toUp).setup().get();
		// Whatever code and data the plug-in set go to the caller's onActivityResult; idle then
		// runs what that posts.
		shadowOf(caller).receiveResult(toUp, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
		idle();
		return toUp;
	}

	/** Row n of PTPayMainActivity's list as shown, once t=9 has filled it. */
	private static View row(Activity main, int n) {
		ListView list = view(main, "payListView");
		// getChildCount counts rows that have been laid out, so this waits for both the t=9 list
		// and layout.
		waitFor(() -> list.getChildCount() > n);
		return list.getChildAt(n);
	}

	private static String rowText(Activity main, int n) {
		return text(row(main, n), "pt_paylist_btn");
	}

	/** Taps the pay method in row n of PTPayMainActivity's list. */
	private static void clickRow(Activity main, int n) {
		// The tap goes to the row's button, not to the row.
		click(view(row(main, n), "pt_paylist_btn"));
	}
}
