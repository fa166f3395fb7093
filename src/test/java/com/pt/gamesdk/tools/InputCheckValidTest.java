/*
 * Runs one table of inputs through checkValid with the name check and then with the password
 * check, so both kinds must give the same answer for each string.
 */
package com.pt.gamesdk.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The name and password checks the login screen runs before it asks the server. */
public class InputCheckValidTest {

	@Test
	public void nameAndPasswordAreSixToFifteenLettersOrDigits() {
		for (int type : new int[] { PTSDKCode.CHECK_NAME, PTSDKCode.CHECK_PASSWORD }) {
			assertTrue(InputCheckValid.checkValid("abc123", type));
			assertTrue(InputCheckValid.checkValid("ABCdef123456789", type));
			assertFalse(InputCheckValid.checkValid("", type));
			// Five characters here and sixteen on the next line sit one past each end of the
			// accepted range; the last three inputs fail on a character, not on length.
			assertFalse(InputCheckValid.checkValid("abc12", type));
			assertFalse(InputCheckValid.checkValid("abcdef1234567890", type));
			assertFalse(InputCheckValid.checkValid("abc_123", type));
			assertFalse(InputCheckValid.checkValid("abc 123", type));
			assertFalse(InputCheckValid.checkValid("玩家玩家玩家", type));
		}
	}
}
