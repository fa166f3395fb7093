/*
 * Simulates a reinstall. After a login has written the preferences and the SD-card record, the
 * preferences are cleared and the statics reset while the SD card stays. The second start must
 * then rebuild the name, password and both account lists from the record, so the login screen
 * comes up already filled in.
 */
package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;

import com.pt.gamesdk.activity.PTLoginActivity;

import java.util.List;

import org.junit.Test;

/** L3: the SD-card login records are read back on a first init after a reinstall. */
public class LoginRecordTest extends LoginScreens {

	@Test
	public void reinstallReadsRecordsBack() {
		server.newAccount("player01", "secret01");
		startGame();
		logIn(accountPanel(), "player01", "secret01");

		// 重装：应用的数据清掉，SD 卡留着
		prefs().edit().clear().commit();
		resetStatics();
		startGame();
		assertEquals("player01", prefs().getString("name", null));
		assertEquals("secret01", prefs().getString("password", null));
		assertEquals("secret01", prefs().getString("player01_pwd", null));
		assertEquals(List.of("player01"), accounts("haoyu_user_info"));
		assertEquals(List.of("player01"), accounts("haoyu_user_record_info"));
		PTLoginActivity again = openLogin();
		assertEquals("player01", text(again, "pt_input_username_edit"));
		assertEquals("secret01", text(again, "pt_input_password_edit"));
	}
}
