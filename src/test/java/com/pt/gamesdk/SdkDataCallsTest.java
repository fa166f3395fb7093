/*
 * Exercises the game-data calls of PTGameSDK against the server's records. postGameUserInfo is
 * asynchronous and may answer a listener, so tests wait on the server's role reports.
 * getChartsByPage, getOrderInfo, getServerTime and getUserData return their answers directly.
 * role() and md5() are also used by SdkAccountCallsTest.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pt.gamesdk.bean.Charts;
import com.pt.gamesdk.bean.GameUserInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import standin.platform.PlatformServer;

/** S2: the game-data calls a game makes on PTGameSDK after init, login and setServerId. */
public class SdkDataCallsTest extends SdkCallTest {

	/**
	 * Builds a role report for server 1 with action 1, the form every report here uses.
	 */
	static GameUserInfo role(String name, int level) {
		GameUserInfo info = new GameUserInfo();
		info.setAction(1);
		info.setGameRole(name);
		info.setRoleLevel(level);
		info.setServerId(1);
		return info;
	}

	@Test
	public void postGameUserInfoReportsTheRoleAndAnswersTheListener() {
		PTGameSDK sdk = loggedIn();
		// The listener's code is kept in a one-element array so the lambda can write it; the test
		// waits for the success code 1.
		final int[] code = { 0 };
		sdk.postGameUserInfo(role("李逍遥", 12), c -> code[0] = c);
		waitFor(() -> code[0] == 1);
		Map<String, String> report = server.roleReports.get(0);
		assertEquals("李逍遥", report.get("gamerole"));
		assertEquals("12", report.get("rolelevel"));
		assertEquals(sdk.getUserName(), report.get("u"));
		// A second report without a listener must still reach the server, with the new level.
		sdk.postGameUserInfo(role("李逍遥", 13));
		waitFor(() -> server.roleReports.size() == 2 && "13".equals(server.roleReports.get(1).get("rolelevel")));
	}

	@Test
	public void getChartsByPageRanksTheReportedRoles() {
		PTGameSDK sdk = loggedIn();
		// Only one role is reported first; the queried role, scored 500, ranks first, and the
		// reported role follows with its level, 30, as points.
		sdk.postGameUserInfo(role("赵灵儿", 30));
		waitFor(() -> server.roleReports.size() == 1);
		GameUserInfo info = role("林月如", 20);
		info.setGamescore(500);
		Charts[] charts = sdk.getChartsByPage(app, info, "1", "10");
		assertEquals(2, charts.length);
		assertEquals("林月如", charts[0].getName());
		assertEquals("500", charts[0].getPoints());
		assertEquals("1", charts[0].getRanking());
		assertEquals("赵灵儿", charts[1].getName());
		assertEquals("30", charts[1].getPoints());
		assertEquals(account().nickname, charts[1].getNickname());
	}

	@Test
	public void getChartsByPagePastTheLastPageIsNull() {
		PTGameSDK sdk = loggedIn();
		// Page 2 of size 10 is empty with one role, so the call returns null, yet it still reports
		// its role once.
		assertNull(sdk.getChartsByPage(app, role("赵灵儿", 30), "2", "10"));
		assertEquals(1, server.roleReports.size());
	}

	private PlatformServer.Order cpOrder(String cporderid, String status) {
		PlatformServer.Order o = new PlatformServer.Order();
		o.orderid = "PT" + cporderid;
		o.uid = "10001";
		o.cporderid = cporderid;
		o.status = status;
		server.orders.add(o);
		return o;
	}

	@Test
	public void getOrderInfoAsksTheOrderServerWithTheSign() throws Exception {
		startGame();
		cpOrder("cp-1", "1");
		// Returns the status code and its text. The sign is the MD5 of cporderid, cpId, the
		// request's own tstamp and the key, concatenated in that order.
		String[] info = PTGameSDK.getInstance().getOrderInfo(app, "cp-1", "key9");
		assertArrayEquals(new String[] { "1", "支付成功" }, info);
		Map<String, String> request = server.requests.get(server.requests.size() - 1);
		assertEquals("/sdk/order", request.get("path"));
		assertEquals("1001", request.get("t"));
		assertEquals(md5("cp-1" + PTGameSDK.cpId + request.get("tstamp") + "key9"), request.get("sign"));
	}

	@Test
	public void orderStatusTexts() {
		startGame();
		cpOrder("cp-2", "-9");
		PTGameSDK sdk = PTGameSDK.getInstance();
		assertArrayEquals(new String[] { "-9", "系统正在处理" }, sdk.getOrderInfo(app, "cp-2", "k"));
		// Status -9 has its own processing text, and an unknown order answers -100.
		assertArrayEquals(new String[] { "-100", "订单不存在" }, sdk.getOrderInfo(app, "cp-none", "k"));
	}

	@Test
	public void getServerTimeAnswersTheServersClock() throws Exception {
		PTGameSDK sdk = loggedIn();
		long before = System.currentTimeMillis();
		// The server's time must lie between the two local clock readings taken before and after
		// the call.
		long time = Long.parseLong(new JSONObject(sdk.getServerTime(app)).getString("servertime"));
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test
	public void getUserDataStoresAndReadsBack() throws Exception {
		PTGameSDK sdk = loggedIn();
		// The data contains +, /, =, & and %, all of which form encoding would alter, so it must
		// be stored and read back exactly.
		String data = "Pj4+Pz8/QUJD+w==&gold=100%";
		sdk.getUserData(app, "3", data);
		assertEquals(data, server.userData.get(sdk.getUserName() + "/3"));
		// An empty data argument reads back the stored value.
		JSONObject back = new JSONObject(sdk.getUserData(app, "3", "")).getJSONObject("userdata");
		assertEquals(data, back.getString("userdata"));
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// BigInteger drops leading zeros, so %032x pads back to 32 lowercase hex digits.
		return String.format("%032x", new BigInteger(1, d));
	}
}
