/*
 * Checks that enabling automatic anonymous users reports status 1 to the native layer and that the
 * server then holds the current user id.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppActivityTest extends AppTest {
	@Test
	public void startedAppSavesAGuestOnTheServer() throws Exception {
		ParseManager.enableAutomaticAnonymousUser();

		assertEquals(1, await("enableAutomaticAnonymousUserCallBack").get(0));
		assertEquals(ParseManager.getUserID(), server("users/" + ParseManager.getUserID()).getString("objectId"));
	}
}
