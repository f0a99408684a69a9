package org.cocos2dx.cpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * Static bridge between the native game layer and Parse. Background results go back through the
 * native callbacks as a status int: 1 for success and 0 for failure. initGameObjectCallback can
 * also report 2 after a guest switches to a Facebook account.
 */
public class ParseManager 
{
	static Context mContext = null;
	public static ParseManager _instance = null;
	private static ParseObject gameObject = null;
	static SharedPreferences preferences;

	/**
	 * This is both the Parse class name of the per-user game object and the user key that points
	 * to it. It is set only by initGameObject, so leaderboard queries need that call first.
	 */
	static String  _GAME_PFOBJECT_IN_PFUSER ;
	/**
	 * Set when a guest is replaced by an existing Facebook account. The next successful game
	 * object fetch consumes it once and reports status 2.
	 */
	static boolean _isLoggedIntoFBFromGuest = false;
	private final boolean PARSE_LITE_VERSION = true;
	private final boolean PARSE_DEV_MODE = false;
	
	private ParseManager()
	{
		
	}
	
	/**
	 * Tells saveUser that the save belongs to creating a new game object, so its result goes to
	 * initGameObjectCallback instead of saveUserCallback.
	 */
	private static boolean _isSaveUserFromInitGameObject = false;
	public static synchronized ParseManager getInstance() 
	{
		if (_instance == null) 
		{
			_instance = new ParseManager();
		}
		return _instance;
	}
	
	/**
	 * Must run before every other method. The context is later cast to Cocos2dxActivity and
	 * AppActivity, and Parse needs the local datastore enabled before initialize.
	 */
	public void init(Context context)
	{	
		mContext = context;
		preferences = mContext.getSharedPreferences("ParsePreferences", Context.MODE_PRIVATE);
		
		Parse.enableLocalDatastore(mContext);
		Parse.initialize(mContext, "YOUR_PARSE_APP_ID", "YOUR_PARSE_CLIENT_KEY");
		ParseFacebookUtils.initialize(mContext);
		
	}
	
	
	/**************************************************
	 * Leaderboard methods *
	 *************************************************/
	public static native void getFBFriendsScoreSortedCallback(ArrayList<String> nameList,ArrayList<String> scoreList,ArrayList<String> idList,String myFbID,int status );
	public static native void getFBPlayersScoreSortedCallback(ArrayList<String> nameList,ArrayList<String> scoreList,ArrayList<String> idList,String myFbID,int status );
	
	public static void getFBFriendsScoreSorted(String leaderBoardCellKey)
	{
		Log.d("Parse", "getFBFriendsScoreSorted JAVA");
		
		FacebookManager.getInstance().FetchFriendsDetails(leaderBoardCellKey);

	}
	public static native void logInAsAnonymousUserCallback(int status);

	// The login result is reported back to the native layer, 1 on success and 0 on failure
	public static void logInAsAnonymousUser(String username, String password)
	{
		ParseAnonymousUtils.logIn(new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				logInAsAnonymousUserCallback(e == null ? 1 : 0);
			}
		});
	}

	public static boolean hasLoggedIntoFacebook()
	{
		return FacebookManager.getInstance().isFacebookSessionActive();
	}
	
	public void fbMyFriendsRequestCallback(ArrayList<String>  id, final String leaderBoardCellKey)
	{
		Log.d("Parse", "Got FB my friends callback");
		
		// The player's own id is appended to the caller's list, so the player appears among the
		// friends.
		id.add(ParseUser.getCurrentUser().getString("fbId"));
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery(_GAME_PFOBJECT_IN_PFUSER);
		query.whereContainedIn("fbId", id);
		// Equal scores are ordered by first name, ascending, as in getFBPlayersScoreSorted.
		query.orderByDescending(leaderBoardCellKey);
		query.addAscendingOrder("firstName");
		query.findInBackground(new FindCallback<ParseObject>() {
			  public void done(List<ParseObject> scoreList, ParseException e) 
			  {
			    if (e == null) 
			    {
			    	final ArrayList<String> nameList = new ArrayList<String>();
		        	final ArrayList<String> highScoreList = new ArrayList<String>();
		        	final ArrayList<String> facebookIDList = new ArrayList<String>();
			    	
		        	for(ParseObject obj:scoreList)
		        	{
		        		String name = obj.getString("firstName");
			    		// Names over 12 characters are cut to 12 and get "...". A 15-letter name
			    		// becomes 12 letters plus the ellipsis.
			    		if (name.length()>12)
			    		{
			    		name=name.substring(0,12).concat("...");
			    		}
		        		String score = Integer.toString(obj.getInt(leaderBoardCellKey));
		        		
		        		nameList.add(name);
		        		highScoreList.add(score);
		        		facebookIDList.add(obj.getString("fbId"));
		        	}
					final String playersFBId = ParseUser.getCurrentUser().getString("fbId");

					// Results reach native code on the GL thread, which requires mContext to be
					// the Cocos2dxActivity given to init.
					((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {	
						@Override
						public void run() 
						{
							getFBFriendsScoreSortedCallback(nameList, highScoreList, facebookIDList, playersFBId, 1);
							
						}
					});		
					
		    	}			    
			    else 
			    {
					Log.d("Parse", "Parse Exception "+e.getMessage());
					// The failure callback has null lists and an empty id.
					((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
						@Override
						public void run()
						{
							getFBFriendsScoreSortedCallback(null,null, null, "" , 0);
						}
					});
			    }
			  }
			});
		
	}

	/**
	 * Copies the Facebook id and first name onto both the user and the game object. Leaderboard
	 * queries filter and label the game object class by these fields. gameObject must already be
	 * set by initGameObject.
	 */
	public void fbMeRequestCallback(JSONObject user)
	{
		Log.d("Parse", "Got FB me callback");
		//store the users fb id 
		ParseUser.getCurrentUser().put("fbId", user.optString("id"));
		ParseUser.getCurrentUser().put("firstName", user.optString("first_name"));
		ParseUser.getCurrentUser().saveInBackground();
		
				
		try 
		{
			ParseUser.getCurrentUser().pin();
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		gameObject.put("fbId", user.optString("id"));
		gameObject.put("firstName",  user.optString("first_name"));
		gameObject.saveInBackground();
		
		try 
		{
			gameObject.pin();
		} 
		catch (ParseException e) 
		{		
			e.printStackTrace();
		}
		
		// This flag is read by enableAutomaticAnonymousUser.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFacebookLogggedIn", true);
		editor.commit();
		
		Log.d("Parse", "callback to c++ layer");
				
		linkCurrentUserWithFacebookCallBack(1);
	}
	
	
	public static void getFBPlayersScoreSorted(String leaderBoardCellKey)
	{
			ParseQuery<ParseObject> query = ParseQuery.getQuery(_GAME_PFOBJECT_IN_PFUSER);
			query.whereExists("fbId");
			query.orderByDescending(leaderBoardCellKey);
			query.addAscendingOrder("firstName");
			query.findInBackground(new FindCallback<ParseObject>() {
			  public void done(List<ParseObject> scoreList, ParseException e) {
			    if (e == null) {
			    	
			    	final ArrayList<String> nameList = new ArrayList<String>();
		        	final ArrayList<String> highScoreList = new ArrayList<String>();
		        	final ArrayList<String> facebookIDList = new ArrayList<String>();
			    	
		        	for(ParseObject obj:scoreList)
		        	{
		        		String name = obj.getString("firstName");
			    		if (name.length()>12)
			    		{
			    		name=name.substring(0,12).concat("...");
			    		}
		        		String score = Integer.toString(obj.getInt(leaderBoardCellKey));
		        		
		        		nameList.add(name);
		        		highScoreList.add(score);
		        		facebookIDList.add(obj.getString("fbId"));
		        	}
					
		        	String playersFBId = ParseUser.getCurrentUser().getString("fbId");
					// Native code gets this placeholder text rather than null when the user has no
					// Facebook id.
					if (playersFBId == null)
					{
						playersFBId = "Player not logged in";
					}
		    		final String playersFBIdJNI = playersFBId;
					
					((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {		
						@Override
						public void run() 
						{
							getFBPlayersScoreSortedCallback(nameList, highScoreList, facebookIDList, playersFBIdJNI, 1);
							
						}
					});	
						
			    } else {
					Log.d("Parse", "Parse Exception " + e.getMessage());

					((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
						@Override
						public void run()
						{
							getFBPlayersScoreSortedCallback(null,null, null, "", 0);
						}
					});
			    }
			  }
			});
	}
	
	/**************************************************
	 * ParseUser Methods
	 *************************************************/
	private native static void enableAutomaticAnonymousUserCallBack(int status);
	/**
	 * A new automatic user is created and saved only when none is cached. Otherwise success is
	 * reported at once, whatever the stored Facebook flag says.
	 */
	public static void enableAutomaticAnonymousUser()
	{
		boolean isFBLoggedIn = preferences.getBoolean("isFacebookLogggedIn", false);
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser== null)
		{
			ParseUser.enableAutomaticUser();
			ParseUser.getCurrentUser().saveInBackground(new SaveCallback() 
			{
				  public void done(ParseException e) 
				  {
				    if (e == null) 
				    {
				    	enableAutomaticAnonymousUserCallBack(1);
				    }
				    else
				    {
				    	enableAutomaticAnonymousUserCallBack(0);
				    }
				  }
			});
		}
		else if (isFBLoggedIn == false)
		{
			enableAutomaticAnonymousUserCallBack(1);
		}
		else
		{
			enableAutomaticAnonymousUserCallBack(1);
		}
	}	
	
	public static void subscribeToChannel(String channel)
	{
		ParsePush.subscribeInBackground(channel);
	}

	public native static void refreshUserCallback(int status);
	public static void refreshUser()
	{
		ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
			  public void done(ParseObject object, ParseException e) {
			    if (e == null) {
			    	refreshUserCallback(1);
			    } 
			    else 
			    {
			    	refreshUserCallback(0);
			    }
			  }

		});
	}

	public native static void initGameObjectCallback(int status);
	/**
	 * Loads the game object under this key, or else creates, pins and attaches a new one. A fetch
	 * reports 1, 2 after a guest-to-Facebook switch, or 0 on failure. For a new object, the result
	 * comes from saveUser. Requires a current user.
	 */
	public static void initGameObject(final String GAME_PFOBJECT_IN_PFUSER)
	{
		_GAME_PFOBJECT_IN_PFUSER = GAME_PFOBJECT_IN_PFUSER;
		Log.d("Parse", "GAME_PFOBJECT_IN_PFUSER " + _GAME_PFOBJECT_IN_PFUSER);

		final ParseUser user = ParseUser.getCurrentUser();

		gameObject = user.getParseObject(GAME_PFOBJECT_IN_PFUSER);
		
		if (gameObject !=null)
		{
			 gameObject.fetchInBackground(new GetCallback<ParseObject>() 
			 {
				  public void done(ParseObject object, ParseException e) 
				  {
				    if (e == null) 
				    {
				    	int returnStatus = 1;
				    	if (_isLoggedIntoFBFromGuest)
				    	{
				    		_isLoggedIntoFBFromGuest = false;
				    		returnStatus = 2;
				    	}

				    	initGameObjectCallback(returnStatus);

				    } 
				    else 
				    {
				    	initGameObjectCallback(0);
				    }
				  }
			  });
		}
		else
		{
			ParseObject obj = new ParseObject(GAME_PFOBJECT_IN_PFUSER);
			   
			// The new object is saved together with the user, and the flag routes that save's
			// result to initGameObjectCallback.
			user.put(GAME_PFOBJECT_IN_PFUSER, obj);
			gameObject = obj;
			gameObject.pinInBackground();
			_isSaveUserFromInitGameObject = true;
			saveUser();
		}
	}

	public native static void saveUserCallback(int status);
	
	public static void saveUser()
	{
		ParseUser.getCurrentUser().saveInBackground(new SaveCallback() 
		{
			  public void done(ParseException e) 
			  {
			    if (e == null) 
			    {
			      // Success
			    	if (_isSaveUserFromInitGameObject)
			    	{
			    		_isSaveUserFromInitGameObject = false;
			    		initGameObjectCallback(1);
			    	}
			    	else
			    	{
			    		saveUserCallback(1);
			    	}
			    } 
			    else 
			    {
			      // Failure
			    	if (_isSaveUserFromInitGameObject)
			    	{
			    		_isSaveUserFromInitGameObject = false;
			    		initGameObjectCallback(0);
			    	}
			    	else
			    	{
			    		saveUserCallback(0);
			    	}
			    }
			  }
			});
	}

	public static boolean isCurrentUserCached()
	{
		if(ParseUser.getCurrentUser()!=null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static void logOutUser()
	{
		ParseUser.logOut();
	}
	public static String getUserID()
	{
		return ParseUser.getCurrentUser().getObjectId();
	}
	
	public static boolean isAnonymousUser()
	{
		if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
		
	public static void saveUserEventually()
	{
		ParseUser.getCurrentUser().saveEventually();
	}
	
	public static void saveGameObjectEventually()
	{
		gameObject.saveEventually();
	}
	
	public native static void saveUserGameObjectCallback(int status);
	public static void saveUserGameObject( )
	{
				
		gameObject.saveInBackground(new SaveCallback() 
		{
			  public void done(ParseException e) 
			  {
			    if (e == null) 
			    {	    	
			    	saveUserGameObjectCallback(1);
			    	
			    } 
			    else 
			    {
			    	saveUserGameObjectCallback(0);
			    }
			  }
		});
		
	}

	public static void saveIntValueInUserObject(String key, int iValue)
	{
		ParseUser user = ParseUser.getCurrentUser();
		user.put(key, iValue);  
	}
	

	public static int getIntValueFromUserObject(String key)
	{
		ParseUser user = ParseUser.getCurrentUser();
		
		// -1 marks a missing key, so a stored -1 looks the same as no value.
		int returnValue = -1;
		if (user.has(key))
		{
			returnValue = user.getInt(key);
		}
		
		return returnValue;
		
	}


	/**
	 * Save an integer type object to Parse variable
	 * @param iKey - Key of type String to uniqely have a place holder in parse class object
	 * @param iValue - Actual variable to store in parse
	 */
	public static void saveIntValueInUserGameObject(String iKey, int iValue)
	{
		// The put methods change only the local object until saveUserGameObject or
		// saveGameObjectEventually runs. Every game object accessor requires initGameObject to
		// have run.
		gameObject.put(iKey,iValue);  
	}

	/**
	 * Save an float type object to Parse variable
	 * @param iKey - Key of type String to uniqely have a place holder in parse class object
	 * @param iValue - Actual variable to store in parse
	 */
	public static void savefloatValueInUserGameObject(String iKey, float iValue)
	{
		gameObject.put(iKey, iValue);  
	}
	
	/**
	 * Save an boolean type object to Parse variable
	 * @param iKey - Key of type String to uniqely have a place holder in parse class object
	 * @param iValue - Actual variable to store in parse
	 */
	public static void saveBoolValueInUserGameObject(String iKey, boolean iValue)
	{
		gameObject.put(iKey, iValue);  
	}  
	
	/**
	 * Save an string type object to Parse variable
	 * @param iKey - Key of type String to uniqely have a place holder in parse class object
	 * @param iValue - Actual variable to store in parse
	 */
	public static void saveStringValueInUserGameObject(String iKey, String iValue)
	{
		gameObject.put(iKey, iValue);  
	}  
	
	
	/**
	 * Increments the value of the given key
	 * @param iKey
	 */
	public static void incrementAndSaveKey(String iKey, int val)
	{		
		// The increment is sent to the server as an atomic operation on the next save of the game
		// object.
		gameObject.increment(iKey, val);
	}

	/**
	 * Retrieve an object of type integer.
	 * @param key - key of the place holder to retrieve
	 * @param defaultValue - provident default value which will be sent away upon retrieve fails
	 * @return - return value with object type integer
	 */
	public static int getIntValueInUserGameObject(String key, int defaultValue)
	{	
		int returnValue = defaultValue;
		if (gameObject.has(key))
		{
			returnValue = gameObject.getInt(key);
		}
		
		return returnValue;
	}
	
	public static double getfloatValueInUserGameObject(String key, double defaultValue)
	{	
		double returnValue = defaultValue;
		if (gameObject.has(key))
		{
			// Float values are read back as double.
			returnValue = gameObject.getDouble(key);
		}
		
		return returnValue;
	}
	
	public static boolean getBoolValueInUserGameObject(String key, boolean defaultValue)
	{	
		boolean returnValue = defaultValue;
		if (gameObject.has(key))
		{
			returnValue = gameObject.getBoolean(key);
		}
		
		return returnValue;
	}

	public static String getStringValueInUserGameObject(String key, String defaultValue)
	{	
		String returnValue = defaultValue;
		if (gameObject.has(key))
		{
			returnValue = gameObject.getString(key);
		}
		
		return returnValue;
	}
	
	
	/**************************************************
	 * ParseUser Methods End
	 *************************************************/

	/**************************************************
	 * FacebookUtils Methods
	 *************************************************/

	
	public native static void linkCurrentUserWithFacebookCallBack(int status);
	
	
	public static void linkCurrentUserWithFacebook()
	{
		final ParseUser currentUser = ParseUser.getCurrentUser();
		// Only an unlinked user is linked. An already linked user gets no callback.
		if (!ParseFacebookUtils.isLinked(currentUser)) 
		{	
			ParseFacebookUtils.linkWithReadPermissionsInBackground(currentUser, (AppActivity)mContext, Arrays.asList("user_friends"), new SaveCallback() 
			{
			  @Override
			public void done(ParseException ex) 
			  {
				  if (ex != null)
				  {
					  Log.d("PFUtils", "ParseException "+ ex.getMessage() + " "+ ex.getCode());
				  }
				  // Link state decides the path, not the exception alone. Errors and cancellations
				  // go to handleAlreadyLinkedUser.
				  if (ParseFacebookUtils.isLinked(currentUser)) 
				  {
					  Log.d("PFUtils", "Woohoo, user logged in with Facebook!");
					  if (ex ==null)
				    {
				    	Log.d("parsemanager", "linkCurrentUserWithFacebook success");
				    	FacebookManager.getInstance().FetchUserDatails();
				    }
				    else
				    {
						handleAlreadyLinkedUser(ex);
				    }
				  } 
				  else 
				  {
					  Log.d("PFUtils", "User may have cancelled linking");
					  handleAlreadyLinkedUser(ex);
				  }
			  }
			});		
		}
	}




	/**
	 * If the Facebook account already belongs to another Parse user, the guest is logged out and
	 * that account is logged in. Its game object is then reloaded with status 2 pending, and the
	 * profile is fetched again. A failed or cancelled login, any other error, or a null one,
	 * reports link status 0.
	 */
	public static final void handleAlreadyLinkedUser(ParseException ex) 
	{
		if ( ex != null )
		{
		  Log.d("PFUtils", ex.getCode() +  "****" + ex.getMessage());
		  if ( ex.getCode() == ParseException.ACCOUNT_ALREADY_LINKED ) 
		  {			  		
			  ParseUser.logOut();

			  ParseFacebookUtils.logInWithReadPermissionsInBackground((AppActivity)mContext, Arrays.asList("user_friends"), new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException err) {
					if (user != null)
					{
						ParseUser.becomeInBackground(ParseUser.getCurrentUser().getSessionToken(), new LogInCallback() {
							@Override
							public void done(ParseUser user, ParseException err) {
								
							}
						});
						
						
						// This must be set before initGameObject, so that the fetch reports status
						// 2.
						_isLoggedIntoFBFromGuest = true;
						initGameObject(_GAME_PFOBJECT_IN_PFUSER);
						FacebookManager.getInstance().FetchUserDatails();
					}
					else
					{
						linkCurrentUserWithFacebookCallBack(0);
					}
				}
			});

			  // Logged right after the login starts, before its result is known.
			  Log.d("PFUtils", "linkCurrentUserWithFacebook failed " + ex.getCode());  
		  }
		  else
		  {
			  linkCurrentUserWithFacebookCallBack(0);
		  }
	  } 
	  else 
	  {
		  linkCurrentUserWithFacebookCallBack(0);
	  }
	}
	
	/**************************************************
	 * FacebookUtils Methods End
	 *************************************************/
}
