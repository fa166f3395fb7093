/*
 * Checks the help and gift request classes a game uses after login. Each create or get call sends
 * a request, and the object's fields are filled while the reply is parsed on another thread. Each
 * test therefore polls until the deepest field it reads is set, then checks the parsed values
 * against the server's help and gift data.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pt.gamesdk.gift.Gift;
import com.pt.gamesdk.gift.PTGiftType;
import com.pt.gamesdk.help.Help;
import com.pt.gamesdk.help.HelpItem;
import com.pt.gamesdk.help.HelpType;
import com.pt.gamesdk.help.ItemContent;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** S5: help.Help and gift.Gift, as a game uses them after login. */
public class HelpGiftTest extends SdkCallTest {

	/** Waits until a reply's parse has reached what the check reads (it fills on its own thread). */
	private static void waitForParsed(BooleanSupplier check) {
		// Reading a field before its parent array or object exists throws NullPointerException.
		// That is taken as "not parsed yet", so polling goes on; any other exception still fails
		// the test.
		waitFor(() -> {
			try {
				return check.getAsBoolean();
			} catch (NullPointerException e) {
				return false;
			}
		});
	}

	@Test
	public void createHelpCenterInfoFillsTheHelpTypes() {
		loggedIn();
		Help help = new Help();
		help.createHelpCenterInfo();
		// The check reads the last item of the last type, so the whole list has been parsed before
		// the asserts run.
		waitForParsed(() -> help.getHelpTypeArray()[3].getHelpItem(2).getIsReply() == 1);
		HelpType[] types = help.getHelpTypeArray();
		assertEquals(4, types.length);
		assertEquals("账号与密码", types[0].getHelpTitle());
		assertEquals("忘记密码怎么办？", types[0].getHelpItem(0).getItemTitle());
		assertEquals("10", types[3].getHelpId());
		assertEquals(1, types[3].getIsDefault());
		assertEquals("201", types[3].getHelpItem(1).getItemId());
	}

	@Test
	public void createHelpItemByHelpIdFillsTheClass() {
		loggedIn();
		Help help = new Help();
		// Loads the single type with help id 2. The request log must also show command 21 carrying
		// ismyhelp 0.
		help.createHelpItemByHelpId("2", "0", "10");
		waitForParsed(() -> help.getHelpItemByHelpId().getHelpItem(1).getIsReply() == 1);
		assertEquals("充值与支付", help.getHelpItemByHelpId().getHelpTitle());
		assertEquals("202", help.getHelpItemByHelpId().getHelpItem(1).getItemId());
		assertTrue(server.requests.stream().anyMatch(r -> "21".equals(r.get("t")) && "0".equals(r.get("ismyhelp"))));
	}

	@Test
	public void createHelpItemByKeyWordFillsTheHits() {
		loggedIn();
		Help help = new Help();
		help.createHelpItemByKeyWord("密码");
		// The keyword search returns two items; waiting on the second one's reply flag covers
		// both.
		waitForParsed(() -> help.getHelpItemByKeyWord()[1].getIsReply() == 1);
		HelpItem[] items = help.getHelpItemByKeyWord();
		assertEquals(2, items.length);
		assertEquals("101", items[0].getItemId());
		assertEquals("怎样修改密码？", items[1].getItemTitle());
	}

	@Test
	public void createItemContentByItemIdFillsTheContent() {
		loggedIn();
		Help help = new Help();
		help.createItemContentByItemId("1", "102");
		// Item 102's reply carries its title, content, ask and reply times, and a count of one.
		waitForParsed(() -> help.getItemContentByItemId().getIsReply() == 1);
		ItemContent content = help.getItemContentByItemId();
		assertEquals("怎样绑定手机？", content.getItemTitle());
		assertEquals("进入用户中心，点“账号安全”，输入手机号，再填写收到的验证码即可绑定。", content.getContent());
		assertEquals("2013-06-01 10:05:00", content.getAskTime());
		assertEquals("2013-06-01 10:05:00", content.getReplyTime());
		assertEquals(1, content.getCounts());
	}

	@Test
	public void postUserSuggestionReqStoresTheSuggestion() {
		PTGameSDK sdk = loggedIn();
		// The content holds a space and an ampersand, and the test checks they reach the server
		// unaltered. The server also records the player's name as u.
		new Help().postUserSuggestionReq("充值 没到账&急", "1", "2", "a@example.com", "13800138000");
		waitFor(() -> server.suggestions.size() == 1);
		assertEquals("充值 没到账&急", server.suggestions.get(0).get("content"));
		assertEquals("a@example.com", server.suggestions.get(0).get("email"));
		assertEquals(sdk.getUserName(), server.suggestions.get(0).get("u"));
	}

	/** One Help object for several requests, and every field of an item list. */
	@Test
	public void helpParsesAnItemListAfterEarlierRequests() {
		loggedIn();
		Help help = new Help();
		// A content request comes first on the same Help object. The list request that follows
		// must still parse every field of every item, down to item 2's zero count.
		help.createItemContentByItemId("1", "101");
		waitForParsed(() -> help.getItemContentByItemId().getIsReply() == 1);
		help.createHelpItemByHelpId("1", "0", "10");
		waitForParsed(() -> help.getHelpItemByHelpId().getHelpItem(2).getIsReply() == 1);
		HelpType type = help.getHelpItemByHelpId();
		assertEquals("1", type.getHelpId());
		assertEquals(0, type.getIsDefault());
		HelpItem first = type.getHelpItem(0);
		assertEquals("101", first.getItemId());
		assertEquals("忘记密码怎么办？", first.getItemTitle());
		assertEquals(1, first.getCounts());
		assertEquals("2013-06-01 10:00:00", first.getAskTime());
		assertEquals("2013-06-01 10:00:00", first.getReplyTime());
		assertEquals(0, type.getHelpItem(2).getCounts());
	}

	@Test
	public void getGiftListInfoParsesTheList() {
		loggedIn();
		Gift gift = new Gift();
		gift.getGiftListInfo();
		// Waiting on the second type's first gift content covers the whole list before any assert.
		waitForParsed(() -> gift.getGiftTypeArray()[1].getPTGift(0).getContent() != null);
		PTGiftType[] types = gift.getGiftTypeArray();
		assertEquals(2, types.length);
		assertEquals("新手礼包", types[0].getGfitTypeName());
		assertEquals("1001", types[0].getPTGift(0).getGiftId());
		assertEquals("NEW2013", types[0].getPTGift(0).getCode());
		assertEquals("钻石50", types[1].getPTGift(0).getContent());
		assertEquals("周末礼包", types[1].getPTGift(0).getGiftName());
		assertEquals("周末登录", types[1].getPTGift(0).getCondition());
		assertEquals("在游戏设置里输入兑换码", types[1].getPTGift(0).getHelp());
		assertEquals("10", types[1].getPTGift(0).getNumbers());
	}
}
