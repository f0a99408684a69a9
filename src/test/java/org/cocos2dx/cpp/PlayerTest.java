/*
 * Covers the user side of ParseManager against the local server: anonymous login, user values
 * saved now or eventually, refresh, channel subscription and logout. Each test makes its own
 * anonymous player, and server state is read or changed with the master key.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.net.URLEncoder;

import org.junit.Test;

public class PlayerTest extends AppTest {
	@Test
	public void anonymousLoginMakesAnAnonymousPlayerOnTheServer() throws Exception {
		String id = newPlayer();

		assertTrue(ParseManager.isAnonymousUser());
		assertTrue(ParseManager.isCurrentUserCached());
		// An anonymous user carries an anonymous entry in authData on the server.
		assertTrue(server("users/" + id).getJSONObject("authData").has("anonymous"));
	}

	@Test
	public void userValueIsSavedAndAMissingOneIsMinusOne() throws Exception {
		String id = newPlayer();
		// A key that was never set reads as -1.
		assertEquals(-1, ParseManager.getIntValueFromUserObject("level"));

		ParseManager.saveIntValueInUserObject("level", 7);
		ParseManager.saveUser();

		assertEquals(1, await("saveUserCallback").get(0));
		assertEquals(7, ParseManager.getIntValueFromUserObject("level"));
		assertEquals(7, server("users/" + id).getInt("level"));
	}

	@Test
	public void userSavedEventuallyReachesTheServerAndRefreshFetchesIt() throws Exception {
		String id = newPlayer();
		ParseManager.saveIntValueInUserObject("coins", 3);
		ParseManager.saveUserEventually();
		until(() -> server("users/" + id).optInt("coins") == 3);
		// Changed only on the server, so the 9 can reach the client only through refreshUser.
		server("users/" + id, "{\"coins\":9}");

		ParseManager.refreshUser();

		assertEquals(1, await("refreshUserCallback").get(0));
		assertEquals(9, ParseManager.getIntValueFromUserObject("coins"));
	}

	@Test
	public void subscribedChannelIsOnTheDevicesInstallation() throws Exception {
		String channel = "c" + System.nanoTime();
		ParseManager.subscribeToChannel(channel);

		// Finds this device's installation by its installation id. The channel name is unique per
		// run, so a match in the results can only come from this subscription.
		String where = "{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}";
		String path = "installations?where=" + URLEncoder.encode(where, "UTF-8");
		until(() -> server(path).getJSONArray("results").toString().contains(channel));
	}

	@Test
	public void logOutEndsTheSessionOnTheServer() throws Exception {
		String id = newPlayer();
		String where = "{\"sessionToken\":\"" + ParseUser.getCurrentUser().getSessionToken() + "\"}";
		String sessions = "sessions?where=" + URLEncoder.encode(where, "UTF-8");
		// Exactly one session row holds this user's token before logout.
		assertEquals(1, server(sessions).getJSONArray("results").length());

		ParseManager.logOutUser();

		// Afterwards either no user is cached or a different one is, so the logged-out player is
		// gone locally.
		assertFalse(ParseManager.isCurrentUserCached() && id.equals(ParseManager.getUserID()));
		assertEquals(0, server(sessions).getJSONArray("results").length());
	}
}
