/*
 * Checks the all-players board for a fresh class: only rows with an fbId appear, ordered by score
 * and then by first name, with scores as strings. Names that are too long are cut and end with an
 * ellipsis.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LeaderboardTest extends AppTest {
	@Test
	public void playersWithAFbIdComeByScoreThenFirstNameWithLongNamesCut() throws Exception {
		String key = "Board" + System.nanoTime();
		newPlayer(key);
		ParseManager.saveIntValueInUserGameObject("score", 99);
		ParseManager.saveUserGameObject();
		assertEquals(1, await("saveUserGameObjectCallback").get(0));
		savePlayer(key, "f1", "Bob", 10);
		savePlayer(key, "f2", "Maximilianusxx", 5);
		savePlayer(key, "f3", "Zed", 20);
		savePlayer(key, "f4", "Al", 10);

		ParseManager.getFBPlayersScoreSorted("score");

		List<Object> board = await("getFBPlayersScoreSortedCallback");
		// The 14-letter name keeps its first 12 letters followed by "...".
		assertEquals(Arrays.asList("Zed", "Al", "Bob", "Maximilianus..."), board.get(0));
		assertEquals(Arrays.asList("20", "10", "10", "5"), board.get(1));
		assertEquals(Arrays.asList("f3", "f4", "f1", "f2"), board.get(2));
		// A player without Facebook gets this text in place of their own id, and the status is 1.
		assertEquals(Arrays.asList("Player not logged in", 1), board.subList(3, 5));
	}
}
