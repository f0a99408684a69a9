/*
 * Sets up ParseManager once the cocos2d-x activity is created, and hands every activity result to
 * ParseFacebookUtils so that Facebook logins started from this activity can finish.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseFacebookUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ParseManager.getInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook logins complete here.
		ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
	}
}
