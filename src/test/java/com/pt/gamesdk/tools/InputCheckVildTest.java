package com.pt.gamesdk.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The name and password checks the login screen runs before it asks the server. */
public class InputCheckVildTest {

	@Test
	public void nameAndPasswordAreSixToFifteenLettersOrDigits() {
		for (int type : new int[] { PTSDKCode.CHECK_NAME, PTSDKCode.CHECK_PASSWORD }) {
			assertTrue(InputCheckVild.checkValid("abc123", type));
			assertTrue(InputCheckVild.checkValid("ABCdef123456789", type));
			assertFalse(InputCheckVild.checkValid("", type));
			assertFalse(InputCheckVild.checkValid("abc12", type));
			assertFalse(InputCheckVild.checkValid("abcdef1234567890", type));
			assertFalse(InputCheckVild.checkValid("abc_123", type));
			assertFalse(InputCheckVild.checkValid("abc 123", type));
			assertFalse(InputCheckVild.checkValid("玩家玩家玩家", type));
		}
	}
}
