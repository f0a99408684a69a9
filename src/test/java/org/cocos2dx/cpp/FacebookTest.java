/*
 * Drives Facebook linking through the stubbed SDK. A test registers accounts, starts a link from a
 * new guest, answers the login activity that AppActivity started with a result, and then awaits
 * the native callbacks. The tests cover a successful link that copies the profile to both the user
 * and the game object, a cancelled login, a guest taking over an account that is already linked,
 * and the friends leaderboard.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookTest extends AppTest {
	/**
	 * Made unique with nanoTime for each test instance, so the classes and Facebook ids don't
	 * collide with those of earlier tests on the shared server or in the stub's account map.
	 */
	private final String key = "Game" + System.nanoTime();
	private final String fbId = "fb" + System.nanoTime();

	/** Plays Facebook's login activity, whose result comes back to AppActivity. */
	private static void facebookLogin(int resultCode, String fbId) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		// Polls with until for the login intent before answering it. receiveResult then delivers
		// the result to AppActivity.onActivityResult with the request code that the intent was
		// started with.
		until(() -> shadow.peekNextStartedActivityForResult() != null);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, new Intent().putExtra("id", fbId));
	}

	/** A new guest with a game object, linking that Facebook account. */
	private String guestLinking(String fbId) throws Exception {
		String id = newPlayer(key);
		ParseManager.linkCurrentUserWithFacebook();
		facebookLogin(Activity.RESULT_OK, fbId);
		return id;
	}

	@Test
	public void linkPutsTheFacebookProfileOnUserAndGameObject() throws Exception {
		// Registered before linking, because the stub's login succeeds only for an id it knows.
		FacebookSdk.registerAccount(fbId, "Lena");
		String id = guestLinking(fbId);

		assertEquals(1, await("linkCurrentUserWithFacebookCallBack").get(0));
		assertTrue(ParseManager.hasLoggedIntoFacebook());
		// Checks both the in-memory login state and the flag stored in preferences.
		assertTrue(ParseManager.preferences.getBoolean("isFacebookLogggedIn", false));
		assertEquals(fbId, server("users/" + id).getJSONObject("authData").getJSONObject("facebook").getString("id"));
		// The game object's id is read from the user's column named by the key.
		String game = "classes/" + key + "/" + server("users/" + id).getJSONObject(key).getString("objectId");
		for (String path : Arrays.asList("users/" + id, game)) {
			// Polled until both the user and the game object carry the Facebook id and first name,
			// rather than checked once after the link callback.
			until(() -> fbId.equals(server(path).optString("fbId")) && "Lena".equals(server(path).optString("firstName")));
		}
	}

	@Test
	public void cancelledFacebookLoginReportsZero() throws Exception {
		newPlayer();
		ParseManager.linkCurrentUserWithFacebook();

		facebookLogin(Activity.RESULT_CANCELED, null);

		assertEquals(0, await("linkCurrentUserWithFacebookCallBack").get(0));
	}

	@Test
	public void guestLinkingAnotherPlayersFacebookBecomesThatPlayer() throws Exception {
		FacebookSdk.registerAccount(fbId, "Omar");
		String owner = guestLinking(fbId);
		assertEquals(1, await("linkCurrentUserWithFacebookCallBack").get(0));
		ParseManager.logOutUser();

		guestLinking(fbId);
		// Linking an id that another user already owns starts a second Facebook login, which is
		// answered here with the same account.
		facebookLogin(Activity.RESULT_OK, fbId);

		// The switch to the owner reports initGameObject again, with status 2, and reports the
		// link with status 1. Because await matches by name, the order of these two callbacks is
		// not checked.
		assertEquals(2, await("initGameObjectCallback").get(0));
		assertEquals(1, await("linkCurrentUserWithFacebookCallBack").get(0));
		assertEquals(owner, ParseManager.getUserID());

		ParseManager.logOutUser();
		// A third guest who cancels that second login gets status 0.
		guestLinking(fbId);
		facebookLogin(Activity.RESULT_CANCELED, null);
		assertEquals(0, await("linkCurrentUserWithFacebookCallBack").get(0));
	}

	@Test
	public void friendsBoardHasThePlayerAndFriendsOnlyByScoreThenFirstName() throws Exception {
		FacebookSdk.registerAccount(fbId + "a", "Cy");
		FacebookSdk.registerAccount(fbId + "b", "Ann");
		// Mia is the player, and Cy and Ann are her friends. Bo, saved below, is not a friend, so
		// his 50 must stay off the board.
		FacebookSdk.registerAccount(fbId, "Mia", fbId + "a", fbId + "b");
		guestLinking(fbId);
		assertEquals(1, await("linkCurrentUserWithFacebookCallBack").get(0));
		ParseManager.saveIntValueInUserGameObject("score", 30);
		ParseManager.saveUserGameObject();
		assertEquals(1, await("saveUserGameObjectCallback").get(0));
		savePlayer(key, fbId + "a", "Cy", 10);
		savePlayer(key, fbId + "b", "Ann", 10);
		savePlayer(key, fbId + "x", "Bo", 50);

		ParseManager.getFBFriendsScoreSorted("score");

		List<Object> board = await("getFBFriendsScoreSortedCallback");
		// Sorted by score descending, with ties broken by first name: Ann comes before Cy at 10.
		assertEquals(Arrays.asList("Mia", "Ann", "Cy"), board.get(0));
		assertEquals(Arrays.asList("30", "10", "10"), board.get(1));
		assertEquals(Arrays.asList(fbId, fbId + "b", fbId + "a"), board.get(2));
		// The last two arguments are the player's own Facebook id and status 1.
		assertEquals(Arrays.asList(fbId, 1), board.subList(3, 5));
	}
}
