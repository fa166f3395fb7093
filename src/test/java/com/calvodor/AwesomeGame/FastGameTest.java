/*
 * Drives one-tap play. On the first fastGame, commands 3 then 4 are sent, codes 2001 and 3000 are
 * reported, the new account's sid and uid are stored, and FloatWindowService is started. A second
 * call logs in with the saved account, sends only command 4 and creates no new account. After the
 * server account's password hash changes, login is rejected with 3001.
 */
package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pt.gamesdk.server.FloatWindowService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.platform.PlatformServer.Account;

/** G4: CSXZMobile.fastGame(), one-tap register and login with no screen (server.FastLogin). */
public class FastGameTest extends LoginScreens {

	@Test
	public void fastGameRegistersThenLogsIn() {
		startGame();
		server.requests.clear();
		CSXZMobile.fastGame();
		watchLoginListener();
		waitFor(() -> codes.size() == 2);
		assertEquals(List.of(2001, 3000), codes);
		Account a = server.accounts.get(0);
		assertEquals(a.sid, CSXZMobile.sessionID);
		assertEquals(a.uid, CSXZMobile.userName);
		assertEquals(List.of("3", "4"), commands());
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// 再来一次：用保存的账号直接登录
		codes.clear();
		server.requests.clear();
		CSXZMobile.fastGame();
		watchLoginListener();
		waitFor(() -> codes.size() == 1);
		assertEquals(List.of(3000), codes);
		assertEquals(a.sid, CSXZMobile.sessionID);
		assertEquals(List.of("4"), commands());
		assertEquals(1, server.accounts.size());

		// 服务器上密码已改：登录被拒，游戏收到 3001
		codes.clear();
		a.pwdMd5 = "";
		CSXZMobile.fastGame();
		watchLoginListener();
		waitFor(() -> codes.size() == 1);
		assertEquals(List.of(3001), codes);
	}

	/**
	 * Collects the t parameter of each request to /sdk/api, in order, so the asserts compare the
	 * command sequence the SDK sent.
	 */
	List<String> commands() {
		List<String> t = new ArrayList<String>();
		for (Map<String, String> r : server.requests) {
			if ("/sdk/api".equals(r.get("path"))) {
				t.add(r.get("t"));
			}
		}
		return t;
	}
}
