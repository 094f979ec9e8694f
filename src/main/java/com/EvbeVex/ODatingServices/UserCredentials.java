/*
 * Copies seven named properties from a ksoap2 SoapObject into public fields, either parsing
 * SoapPrimitive text or taking values that are already typed. It exposes the same seven values to
 * ksoap2's serializer by index. getProperty, getPropertyInfo and getPropertyCount share one order,
 * from 0 UserId to 6 Language, and the writer follows it to emit elements.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class UserCredentials implements KvmSerializable {

	public int userId;
	public String userAccess;
	public String facebookId;
	public double longt;
	public double lat;
	public String appRegion;
	public String language;
	
	/**
	 * Null input returns at once with every field at its default. A missing or null property
	 * leaves its field at 0, 0.0 or null.
	 */
	public UserCredentials(SoapObject obj)
	{
		if (obj==null)
			return;
		if (obj.hasProperty("UserId"))
		{
			Object j = obj.getProperty("UserId");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				// For the text "7", userId becomes 7. Non-integer text makes parseInt throw
				// NumberFormatException and aborts construction.
				userId = Integer.parseInt(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				userId = (Integer)j;	
			}  
		} 
		if (obj.hasProperty("UserAccess"))
		{
			Object j = obj.getProperty("UserAccess");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				userAccess = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				userAccess = (String)j;	
			}  
		} 
		if (obj.hasProperty("FacebookId"))
		{
			Object j = obj.getProperty("FacebookId");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				facebookId = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				facebookId = (String)j;	
			}  
		} 
		// The coordinates are read as "Longt" and "Lat", the same names getPropertyInfo writes at
		// indices 3 and 4.
		if (obj.hasProperty("Longt"))
		{
			Object j = obj.getProperty("Longt");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				longt = Double.parseDouble(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				longt = (Double)j;	
			}  
		} 
		if (obj.hasProperty("Lat"))
		{
			Object j = obj.getProperty("Lat");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				lat = Double.parseDouble(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				lat = (Double)j;	
			}  
		} 
		if (obj.hasProperty("AppRegion"))
		{
			Object j = obj.getProperty("AppRegion");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				appRegion = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				appRegion = (String)j;	
			}  
		} 
		if (obj.hasProperty("Language"))
		{
			Object j = obj.getProperty("Language");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				language = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				language = (String)j;	
			}  
		} 
	}
	public UserCredentials()
	{
		
	}
	/**
	 * Index 0 returns the boxed userId and index 3 the boxed longt; indices outside 0 to 6 return
	 * null.
	 */
	@Override
	public Object getProperty(int arg0) {
		 switch(arg0)
    	 {
    	 case 0:
    		 return userId;
    	 case 1:
    		 return userAccess;
    	 case 2:
    		 return facebookId;
    	 case 3:
    		 return longt;
    	 case 4:
    		 return lat;
    	 case 5:
    		 return appRegion;
    	 case 6:
    		 return language;
    	 
    	 }
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases shared by getProperty and getPropertyInfo.
		return 7;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch(index)
    	 {
    	 case 0:
    		 info.type = PropertyInfo.INTEGER_CLASS;
    		 info.name = "UserId";
    		 break;
    	 case 1:
    		 info.type = PropertyInfo.STRING_CLASS;
    		 info.name = "UserAccess";
    		 break;
    	 case 2:
    		 info.type = PropertyInfo.STRING_CLASS;
    		 info.name = "FacebookId";
    		 break;
    	 case 3:
    		 info.type = Double.class;
    		 info.name ="Longt";
    		 break;
    	 case 4:
    		 info.type = Double.class;
    		 info.name = "Lat";
    		 break;
    	 case 5:
    		 info.type = PropertyInfo.STRING_CLASS;
    		 info.name = "AppRegion";
    		 break;
    	 case 6:
    		 info.type = PropertyInfo.STRING_CLASS;
    		 info.name = "Language";
    		 break;
    	 }
	}

	/**
	 * Stores nothing; values come only from the SoapObject constructor or direct assignment.
	 */
	@Override
	public void setProperty(int index, Object arg1) {
		
	}
	
}
