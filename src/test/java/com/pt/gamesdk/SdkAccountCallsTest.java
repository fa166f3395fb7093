/*
 * Calls the account methods of PTGameSDK after loggedIn() and waits for their effect on the
 * server's account, because each call returns before its request completes. The last test makes
 * the same calls before init and before login, and checks that the request log holds none of their
 * commands.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pt.gamesdk.gift.Gift;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import standin.platform.PlatformServer;

/** S3: the account calls a game makes on PTGameSDK, and the calls it makes too early. */
public class SdkAccountCallsTest extends SdkCallTest {

	@Test
	public void getPTUserInfoFillsUserInfo() {
		PTGameSDK sdk = loggedIn();
		// The balance is set on the server before the call so that the reply carries it.
		// getAutoLogin turning 1 marks the reply as parsed; with no phone bound, the phone reads
		// "-1".
		account().balance = 1230;
		sdk.getPTUserInfo();
		waitFor(() -> sdk.userInfo.getAutoLogin() == 1);
		assertEquals(account().nickname, sdk.userInfo.getName());
		assertEquals("-1", sdk.userInfo.getPhone());
		assertEquals(1230, sdk.userInfo.getBalance());
	}

	@Test
	public void modifyPTUserNameNickSendsTheNickname() {
		PTGameSDK sdk = loggedIn();
		// A nickname containing a space must reach the server unchanged.
		sdk.modifyPTUserNameNick("逍遥 客");
		waitFor(() -> "逍遥 客".equals(account().nickname));
	}

	@Test
	public void userBindPhoneThenVerfyUserPhoneCodeBindsThePhone() {
		PTGameSDK sdk = loggedIn();
		sdk.userBindPhone("13800138000");
		// Binding makes the server issue a code for the phone. Sending that code back binds the
		// phone to the account.
		waitFor(() -> server.codes.containsKey("13800138000"));
		sdk.verfyUserPhoneCode(server.codes.get("13800138000"));
		waitFor(() -> "13800138000".equals(account().phone));
	}

	@Test
	public void getBackAcctPasswordThenResetPasswordSetsTheNewPassword() throws Exception {
		PTGameSDK sdk = loggedIn();
		// Recovery needs a phone already on the account. The reset consumes the issued code, so
		// the code's removal signals that the reset finished.
		account().phone = "13900139000";
		sdk.getBackAcctPassword("13900139000");
		waitFor(() -> server.codes.containsKey("13900139000"));
		sdk.resetPassword(server.codes.get("13900139000"), "newpass1");
		waitFor(() -> !server.codes.containsKey("13900139000"));
		assertEquals(SdkDataCallsTest.md5("newpass1"), account().pwdMd5);

		// 带 & 和空格的新密码原样送到
		sdk.getBackAcctPassword("13900139000");
		waitFor(() -> server.codes.containsKey("13900139000"));
		sdk.resetPassword(server.codes.get("13900139000"), "new pass&1");
		waitFor(() -> !server.codes.containsKey("13900139000"));
		assertEquals(SdkDataCallsTest.md5("new pass&1"), account().pwdMd5);
	}

	@Test
	public void getPayRecordFillsPtPayRecord() {
		PTGameSDK sdk = loggedIn();
		PlatformServer.Order o = new PlatformServer.Order();
		o.orderid = "PT1";
		o.uid = account().uid;
		o.cporderid = "cp-1";
		o.paytype = "ZFB";
		o.money = "10";
		// The order time is now, inside the queried range; pay type ZFB comes back as type "3".
		o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		server.orders.add(o);
		sdk.getPayRecord("2013-01-01", "2099-12-31");
		// ptPayRecord is filled in steps, so the wait checks the array, its first entry and the
		// amount in turn.
		waitFor(() -> sdk.ptPayRecord != null && sdk.ptPayRecord[0] != null && sdk.ptPayRecord[0].getAmount() != null);
		assertEquals(1, sdk.ptPayRecord.length);
		assertEquals(o.time, sdk.ptPayRecord[0].getPayDate());
		assertEquals("3", sdk.ptPayRecord[0].getPayType());
		assertEquals("10", sdk.ptPayRecord[0].getAmount());
	}

	@Test
	public void exchangeGiftPackageExchangesTheCode() {
		PTGameSDK sdk = loggedIn();
		sdk.exchangeGiftPackage("1001", "NEW2013");
		// Exchanging records the player's uid on the gift and lowers its remaining number to 99.
		waitFor(() -> server.gifts.get(0).exchangedBy.contains(account().uid));
		assertEquals(99, server.gifts.get(0).numbers);
	}

	@Test
	public void callsBeforeInitOrBeforeLoginSendNothing() throws Exception {
		// getInstance(app) without startGame is the before-init case, in which nothing at all may
		// be sent.
		PTGameSDK sdk = PTGameSDK.getInstance(app);
		sdk.postGameUserInfo(SdkDataCallsTest.role("李逍遥", 1));
		accountCalls(sdk);
		// Nothing signals that a request was skipped, so a fixed pause gives any request that did
		// start time to arrive.
		Thread.sleep(500);
		assertTrue(server.requests.isEmpty());

		// After init and setServerId but with no login, init's own requests are allowed, while the
		// listed account and gift commands must not appear.
		startGame();
		sdk.setServerId(1);
		accountCalls(sdk);
		new Gift().getGiftListInfo();
		Thread.sleep(500);
		List<String> commands = Arrays.asList("13", "14", "15", "16", "17", "18", "19", "25", "26");
		assertTrue(server.requests.stream().noneMatch(r -> commands.contains(r.get("t"))));
	}

	private static void accountCalls(PTGameSDK sdk) {
		sdk.getPTUserInfo();
		sdk.modifyPTUserNameNick("逍遥");
		sdk.userBindPhone("13800138000");
		sdk.verfyUserPhoneCode("123456");
		sdk.getBackAcctPassword("13800138000");
		sdk.resetPassword("123456", "newpass1");
		sdk.getPayRecord("2013-01-01", "2099-12-31");
		sdk.exchangeGiftPackage("1001", "NEW2013");
	}
}
