/*
 * Runs NetworkHandler.isOnline on a new background thread and returns at once, without waiting for
 * or using its result.
 */
package com.galrador.android.Utilities;

import android.content.Context;

public class FacebookConnector {
	
	public static void ShareApplicationOnFacebook(String accessToken, String facebook, final Context p_context){
		
	Thread checkThread = new Thread( ) {
		@Override
		public void run( )
		{
			NetworkHandler.isOnline(p_context);
		}
		};
	checkThread.start( );
	}
		
}
