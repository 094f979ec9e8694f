/*
 * Exposes a user name and password to the ksoap2 serializer as two string properties, which the
 * serializer reads back through the index-based methods below.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The application's own service account, sent first in every call.
 */
public class AppCredentials implements KvmSerializable {

	public String user;
	public String pwd;

	@Override
	public Object getProperty(int arg0) {
		// Index 0 is User and 1 is Pwd; any other index yields null.
		switch (arg0) {
		case 0: return user;
		case 1: return pwd;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		info.type = PropertyInfo.STRING_CLASS;
		// Every index other than 0 is named Pwd, so names and values agree only for indices 0 and
		// 1.
		info.name = index == 0 ? "User" : "Pwd";
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}
}
