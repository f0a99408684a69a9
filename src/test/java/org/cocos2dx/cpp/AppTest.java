package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the launcher does, once per test class: Parse keeps its state for the whole JVM,
 * and surefire gives each test class a JVM of its own. The test plays the native layer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static AppActivity activity;

	@Before
	public void startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		if (activity == null) {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			activity = (AppActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		} else {
			// The app runs on, while each test gets an instrumentation of its own to record what it starts.
			ReflectionHelpers.setField(Activity.class, activity, "mInstrumentation",
					((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		}
	}

	/** Waits for the native callback of that name and gives its arguments. */
	static List<Object> await(String callback) throws Exception {
		Predicate<List<Object>> named = call -> call.get(0).equals(callback);
		until(() -> ShadowParseManager.calls.stream().anyMatch(named));
		List<Object> call = ShadowParseManager.calls.stream().filter(named).findFirst().get();
		ShadowParseManager.calls.remove(call);
		return call.subList(1, call.size());
	}

	/** Waits until the condition holds, letting Parse's callbacks run meanwhile. */
	static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(100)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A new anonymous player, logged in as the native layer does. */
	static String newPlayer() throws Exception {
		ParseManager.logInAsAnonymousUser(null, null);
		assertEquals(1, await("logInAsAnonymousUserCallback").get(0));
		return ParseManager.getUserID();
	}

	/** A new anonymous player with a game object under that key. */
	static String newPlayer(String key) throws Exception {
		String id = newPlayer();
		ParseManager.initGameObject(key);
		assertEquals(1, await("initGameObjectCallback").get(0));
		return id;
	}

	/** Another player's game object, as the game saves it. */
	static void savePlayer(String key, String fbId, String firstName, int score) throws Exception {
		ParseObject player = new ParseObject(key);
		player.put("fbId", fbId);
		player.put("firstName", firstName);
		player.put("score", score);
		player.save();
	}

	/** What the Parse server holds, read with its master key; with a body, a change made there. */
	static JSONObject server(String path, String... putBody) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
		c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APP_ID");
		c.setRequestProperty("X-Parse-Master-Key", "LOCAL_MASTER_KEY");
		if (putBody.length > 0) {
			c.setRequestMethod("PUT");
			c.setDoOutput(true);
			c.getOutputStream().write(putBody[0].getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
