/*
 * Stand-in for the game's native layer (C++ through JNI, which is not on the JVM): a Robolectric
 * shadow of ParseManager's native callbacks, named in robolectric.properties. Each call is recorded
 * with its arguments for whoever plays the native layer (a test); ParseManager's other methods run
 * as written.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ParseManager.class)
public class ShadowParseManager {
	/** Each call as its name followed by its arguments, in the order they came. */
	public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

	private static void record(Object... call) {
		calls.add(Arrays.asList(call));
	}

	@Resetter
	public static void reset() {
		calls.clear();
	}

	@Implementation
	protected static void getFBFriendsScoreSortedCallback(ArrayList<String> nameList, ArrayList<String> scoreList,
			ArrayList<String> idList, String myFbID, int status) {
		record("getFBFriendsScoreSortedCallback", nameList, scoreList, idList, myFbID, status);
	}

	@Implementation
	protected static void getFBPlayersScoreSortedCallback(ArrayList<String> nameList, ArrayList<String> scoreList,
			ArrayList<String> idList, String myFbID, int status) {
		record("getFBPlayersScoreSortedCallback", nameList, scoreList, idList, myFbID, status);
	}

	@Implementation
	protected static void logInAsAnonymousUserCallback(int status) {
		record("logInAsAnonymousUserCallback", status);
	}

	@Implementation
	protected static void enableAutomaticAnonymousUserCallBack(int status) {
		record("enableAutomaticAnonymousUserCallBack", status);
	}

	@Implementation
	protected static void refreshUserCallback(int status) {
		record("refreshUserCallback", status);
	}

	@Implementation
	protected static void initGameObjectCallback(int status) {
		record("initGameObjectCallback", status);
	}

	@Implementation
	protected static void saveUserCallback(int status) {
		record("saveUserCallback", status);
	}

	@Implementation
	protected static void saveUserGameObjectCallback(int status) {
		record("saveUserGameObjectCallback", status);
	}

	@Implementation
	protected static void linkCurrentUserWithFacebookCallBack(int status) {
		record("linkCurrentUserWithFacebookCallBack", status);
	}
}
