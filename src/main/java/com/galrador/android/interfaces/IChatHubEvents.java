/*
 * Callbacks for chat hub results: a named call's success string or its exception, and received
 * JSON arguments.
 */
package com.galrador.android.interfaces;

import org.json.JSONArray;

public interface IChatHubEvents 
{
	public void InvokeFinishSuccess(String SPName,String Result);
	public void InvokeFinishError(String SPName,Exception er);
	public void RecivedDataSuccess(String name, JSONArray args);
}
