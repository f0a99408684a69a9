/*
 * A lazily created singleton that sends asynchronous Graph requests for the user holding the
 * Facebook SDK's current access token and for that user's friends. Each answer goes straight to a
 * ParseManager callback, and the friends arrive as a list of their ids. No result is kept here.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Graph requests for the Facebook user that ParseFacebookUtils logged in. The answers go back to
 * ParseManager.
 */
public class FacebookManager 
{
	private static FacebookManager _instance = null;

	private FacebookManager()
	{
		
	}

	public static synchronized FacebookManager getInstance() 
	{
		if (_instance == null) 
		{
			_instance = new FacebookManager();
		}
		return _instance;
	}

	public boolean isFacebookSessionActive()
	{
		return AccessToken.getCurrentAccessToken() != null;
	}

	public void FetchUserDatails()
	{
		// Uses whichever token is current at the time of the call, and hands ParseManager the user
		// JSON exactly as the callback received it.
		GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject user, GraphResponse response) 
			{
				Log.d("Facebook", "me request completed");
				ParseManager.getInstance().fbMeRequestCallback(user);
			}
		}).executeAsync();
	}

	public void FetchFriendsDetails(final String leaderBoardCellKey)
	{
		GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray friends, GraphResponse response) 
			{
				ArrayList<String> id = new ArrayList<String>();
				for (int i = 0; i < friends.length(); i++)
				{
					id.add(friends.optJSONObject(i).optString("id"));
				}
				// The key given to FetchFriendsDetails is only carried through to the callback,
				// and the ids keep the order in which the Graph response lists them.
				ParseManager.getInstance().fbMyFriendsRequestCallback(id, leaderBoardCellKey);
			}
		}).executeAsync();
	}
}
