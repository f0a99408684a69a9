/*
 * Exercises the player's game object, which is kept in a class named by a fresh key. The tests
 * cover creating it on the first initGameObject and fetching it on the next, failing when the user
 * row can't hold its pointer, typed values with defaults, an increment, and a save-eventually.
 * Results are checked both through ParseManager's getters and on the server with the master key.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class GameObjectTest extends AppTest {
	/**
	 * nanoTime gives each test a new class, so counts such as the single result below see only
	 * this test's rows.
	 */
	private final String key = "Game" + System.nanoTime();

	/** The player's game object as the server holds it. */
	private JSONObject saved(String userId) throws Exception {
		// Follows the user's column named by the key to an object id, then reads that object from
		// the key's class.
		return server("classes/" + key + "/" + server("users/" + userId).getJSONObject(key).getString("objectId"));
	}

	@Test
	public void firstInitMakesTheGameObjectAndTheNextFetchesIt() throws Exception {
		String id = newPlayer(key);
		ParseManager.saveIntValueInUserGameObject("stars", 4);
		ParseManager.saveUserGameObject();
		assertEquals(1, await("saveUserGameObjectCallback").get(0));

		ParseManager.initGameObject(key);

		assertEquals(1, await("initGameObjectCallback").get(0));
		// Still one row, because the second init fetched the existing object instead of making
		// another.
		assertEquals(1, server("classes/" + key).getJSONArray("results").length());
		assertEquals(4, saved(id).getInt("stars"));
		// The fetched local copy carries the 4 that was saved before.
		assertEquals(4, ParseManager.getIntValueInUserGameObject("stars", 0));
	}

	@Test
	public void failedSaveOfANewGameObjectReportsInitZero() throws Exception {
		// The server takes the user's column under this key for text, so the user save fails.
		server("users/" + newPlayer(), "{\"" + key + "\":\"none\"}");

		ParseManager.initGameObject(key);

		assertEquals(0, await("initGameObjectCallback").get(0));
		// Leaves no current user behind, since Parse state lasts for the whole JVM of this class.
		ParseManager.logOutUser();
	}

	@Test
	public void gameValuesAreSavedAndReadBackWithDefaultsForMissingKeys() throws Exception {
		String id = newPlayer(key);
		ParseManager.saveIntValueInUserGameObject("score", 5);
		ParseManager.savefloatValueInUserGameObject("speed", 1.5f);
		ParseManager.saveBoolValueInUserGameObject("music", true);
		ParseManager.saveStringValueInUserGameObject("hero", "Ana");
		ParseManager.saveUserGameObject();
		assertEquals(1, await("saveUserGameObjectCallback").get(0));

		// Adds 3 to the 5 saved above, so both the server and the getter read 8.
		ParseManager.incrementAndSaveKey("score", 3);
		ParseManager.saveUserGameObject();

		assertEquals(1, await("saveUserGameObjectCallback").get(0));
		JSONObject saved = saved(id);
		assertEquals(8, saved.getInt("score"));
		assertEquals(1.5, saved.getDouble("speed"), 0);
		assertTrue(saved.getBoolean("music"));
		assertEquals("Ana", saved.getString("hero"));
		assertEquals(8, ParseManager.getIntValueInUserGameObject("score", 0));
		assertEquals(1.5, ParseManager.getfloatValueInUserGameObject("speed", 0), 0);
		assertTrue(ParseManager.getBoolValueInUserGameObject("music", false));
		assertEquals("Ana", ParseManager.getStringValueInUserGameObject("hero", ""));
		// For every type, a key that was never saved gives back the default passed in.
		assertEquals(-2, ParseManager.getIntValueInUserGameObject("missing", -2));
		assertEquals(0.5, ParseManager.getfloatValueInUserGameObject("missing", 0.5), 0);
		assertTrue(ParseManager.getBoolValueInUserGameObject("missing", true));
		assertEquals("none", ParseManager.getStringValueInUserGameObject("missing", "none"));
	}

	@Test
	public void gameObjectSavedEventuallyReachesTheServer() throws Exception {
		String id = newPlayer(key);

		ParseManager.saveIntValueInUserGameObject("gems", 12);
		ParseManager.saveGameObjectEventually();

		// No callback is awaited for an eventual save, so the test polls the server until gems
		// shows 12.
		until(() -> saved(id).optInt("gems") == 12);
	}
}
