/*
 * Saves the given user as a Gson JSON string under one key in the private "IS_MAIN" preferences.
 * It can also remove that entry or read it back into a new MyUserEntity. Saves and removals use
 * commit, which writes synchronously.
 */
package com.galrador.android.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.google.gson.Gson;

public class LoginHandler {
	public Context currentContext;
	public MyUserEntity currentUser;
	SharedPreferences settings;
	
	public LoginHandler(MyUserEntity p_user, Context p_context){
		currentContext = p_context;
		currentUser = p_user;
		
		settings = currentContext.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);	
	}
	
	public void SaveCredentialSession(){
		Gson gson = new Gson();
		String usersData = gson.toJson(currentUser);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Cerdentials", usersData);
		editor.commit();
	}
	
	public void CleanCredentialSession(){
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("Cerdentials");
		editor.commit();
	}
	
	public MyUserEntity GetUser(){
		MyUserEntity user = null;
		// A null default marks the missing entry, so GetUser returns null when no session has been
		// saved or after CleanCredentialSession.
		String usersData = settings.getString("Cerdentials", null);
		if(usersData != null){
			Gson gson = new Gson();
			user = gson.fromJson(usersData, MyUserEntity.class);
		}
	return user;
	}

}
