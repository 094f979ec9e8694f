/*
 * Converts one speed-date record between a ksoap2 SoapObject and typed public fields. The
 * SoapObject constructor reads each property by name. It parses the text of a SoapPrimitive or
 * takes a value that is already typed, and skips scalar properties that are absent, null or of
 * another type. When writing, ksoap2 reads the object index by index: getPropertyCount gives the
 * range, getPropertyInfo gives each index's element name and type, and getProperty gives its
 * value. All three must keep the same fifteen-slot order. The two list properties are handed to
 * VectorInt32 and VectorString.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SpeedDateEntity implements KvmSerializable{
	
	public int speedDateId;
	public int userId;
	public String postTime;
	public double distance;
	public double longt;
	public double latitude;
	public String title;
	public String description;
	public String address;
	public int interstedCount;
	public String senderName;
	/**
	 * Built from the nested UsersAttending SoapObject and written back at index 11. It stays null
	 * when the response has no such property.
	 */
	public VectorInt32 usersAttending;
	public VectorString usersAttendingGuids;
	public boolean isActive;
	public String photoGuid;
	public SpeedDateEntity()
	{
		
	}
	/**
	 * A null argument returns at once, giving the same all-default object as the no-argument
	 * constructor. Each property is looked up under the name that getPropertyInfo writes, such as
	 * "SpeedDateId" for index 0.
	 */
	public SpeedDateEntity(SoapObject obj)
	{
		if (obj==null)
			return;
		if (obj.hasProperty("SpeedDateId"))
		{
			Object j = obj.getProperty("SpeedDateId");
			// The exact-class test matches SoapPrimitive itself, not subclasses, and its toString
			// yields the element text. For the text "42", speedDateId becomes 42. Text that is not
			// a decimal integer makes parseInt throw NumberFormatException out of the constructor.
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				speedDateId = Integer.parseInt(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				speedDateId = (Integer)j;	
			} 
		} 
		if (obj.hasProperty("UserId"))
		{
			Object j = obj.getProperty("UserId");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				userId = Integer.parseInt(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				userId = (Integer)j;	
			} 
		} 
		// Text fields take the primitive's text as is, without parsing. A value that is neither a
		// SoapPrimitive nor a String leaves the field null.
		if (obj.hasProperty("PostTime"))
		{
			Object j = obj.getProperty("PostTime");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				postTime = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				postTime = (String)j;	
			} 
		} 
		if (obj.hasProperty("Distance"))
		{
			Object j = obj.getProperty("Distance");
			// Double.parseDouble accepts text such as "3.5" as well as exponent forms like "1E3",
			// which gives 1000.0.
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				distance = Double.parseDouble(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				distance = (Double)j;	
			} 
		} 
		// Both coordinate names are lower-case here, unlike the other properties, and
		// getPropertyInfo writes the same lower-case names.
		if (obj.hasProperty("longt"))
		{
			Object j = obj.getProperty("longt");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				longt = Double.parseDouble(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				longt = (Double)j;	
			} 
		} 
		if (obj.hasProperty("latitude"))
		{
			Object j = obj.getProperty("latitude");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				latitude = Double.parseDouble(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				latitude = (Double)j;	
			} 
		} 
		if (obj.hasProperty("Title"))
		{
			Object j = obj.getProperty("Title");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				title = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				title = (String)j;	
			} 
		} 
		if (obj.hasProperty("Description"))
		{
			Object j = obj.getProperty("Description");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				description = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				description = (String)j;	
			} 
		} 
		if (obj.hasProperty("Address"))
		{
			Object j = obj.getProperty("Address");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				address = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				address = (String)j;	
			} 
		} 
		if (obj.hasProperty("InterstedCount"))
		{
			Object j = obj.getProperty("InterstedCount");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				interstedCount = Integer.parseInt(j1.toString());
			}
			 else if (j!=null&& j instanceof Number){
				interstedCount = (Integer)j;	
			} 
		} 
		if (obj.hasProperty("SenderName"))
		{
			Object j = obj.getProperty("SenderName");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				senderName = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				senderName = (String)j;	
			} 
		} 
		// This property must hold a nested SoapObject, which is cast and handed whole to
		// VectorInt32. Unlike the scalar branches, there is no type test before the value is used.
		if (obj.hasProperty("UsersAttending"))
		{
			SoapObject test = (SoapObject)obj.getProperty("UsersAttending");
			usersAttending = new VectorInt32(test);
		} 
		if (obj.hasProperty("UsersAttendingGuids"))
		{
			SoapObject test = (SoapObject)obj.getProperty("UsersAttendingGuids");
			usersAttendingGuids = new VectorString(test);
		} 
		if (obj.hasProperty("IsActive"))
		{
			Object j = obj.getProperty("IsActive");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				// parseBoolean returns true only for the text "true" in any letter case, so "1"
				// and "false" both give false.
				isActive = Boolean.parseBoolean(j1.toString());
			}
			 else if (j!=null&& j instanceof Boolean){
				isActive = (Boolean)j;			   			  
			 }
		}
		
		if (obj.hasProperty("PhotoGuid"))
		{
			Object j = obj.getProperty("PhotoGuid");
			if (j!=null&&j.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j1 =(SoapPrimitive) j;
				photoGuid = j1.toString();
			}
			 else if (j!=null&& j instanceof String){
				photoGuid = (String)j;	
			} 
		} 
	}
	/**
	 * Returns the field for an index, autoboxed; for example, index 3 gives distance as a Double.
	 * Any index outside 0 to 14 falls through to null.
	 */
	@Override
	public Object getProperty(int arg0) {
		 switch(arg0)
     	 {
     	 case 0:
     		 return speedDateId;
     	 case 1:
    		 return userId;
     	 case 2:
    		 return postTime;
     	 case 3:
    		 return distance;
     	 case 4:
    		 return longt;
     	 case 5:
    		 return latitude;
     	 case 6:
    		 return title;
     	 case 7:
    		 return description;
     	 case 8:
    		 return address;
     	 case 9:
    		 return interstedCount;
     	 case 10:
    		 return senderName;
     	 case 11:
    		 return usersAttending;
     	 case 12:
    		 return usersAttendingGuids;
     	 case 13:
    		 return isActive;
     	 case 14:
    		 return photoGuid;
     	 }
		return null;
	}

	/**
	 * Must equal the number of cases in getProperty and getPropertyInfo. A new field needs this
	 * raised and a matching case added to both.
	 */
	@Override
	public int getPropertyCount() {
		return 15;
	}

	/**
	 * Fills the supplied PropertyInfo with the element name and type for an index. An index
	 * outside 0 to 14 leaves info as it was passed in.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		 switch(index)
	     	 {
	     	 case 0:
	     		info.type = PropertyInfo.INTEGER_CLASS;
	     		info.name ="SpeedDateId";
	     		break;
	     	 case 1:
	     		info.type = PropertyInfo.INTEGER_CLASS;
	     		info.name ="UserId";
	     		break;
	     	 case 2:
	     		info.type = PropertyInfo.STRING_CLASS;
	     		info.name ="PostTime";
	     		break;
	     	 case 3:
	     		// Pairs with distance at index 3 in getProperty, so writing index 3 emits a
	     		// Distance element holding the boxed double.
	     		info.type = Double.class;
	     		info.name ="Distance";
	     		break;
	     	 case 4:
	     		info.type = Double.class;
	     		info.name ="longt";
	     		break;
	     	 case 5:
	     		info.type = Double.class;
	     		info.name ="latitude";
	     		break;
	     	 case 6:
	     		info.type = PropertyInfo.STRING_CLASS;
	     		info.name ="Title";
	     		break;
	     	 case 7:
	     		info.type = PropertyInfo.STRING_CLASS;
	     		info.name ="Description";
	     		break;
	     	 case 8:
	     		info.type = PropertyInfo.STRING_CLASS;
	     		info.name ="Address";
	     		break;
	     	 case 9:
	     		info.type = PropertyInfo.INTEGER_CLASS;
	     		info.name ="InterstedCount";
	     		break;
	     	 case 10:
	     		info.type = PropertyInfo.STRING_CLASS;
	     		info.name ="SenderName";
	     		break;
	     	 case 11:
	     		info.type = PropertyInfo.VECTOR_CLASS;
	     		info.name ="UsersAttending";
	     		break;
	     	 case 12:
	     		info.type = PropertyInfo.VECTOR_CLASS;
	     		info.name ="UsersAttendingGuids";
	     		break;
	     	 case 13:
	     		info.type = PropertyInfo.BOOLEAN_CLASS;
	     		info.name ="IsActive";
	     		break;
	     	 case 14:
	     		info.type = PropertyInfo.STRING_CLASS;
	     		info.name ="PhotoGuid";
	     		break;
	     	 }
	}
	/**
	 * Stores nothing for any index. Fields change only through the SoapObject constructor or by
	 * direct assignment.
	 */
	@Override
	public void setProperty(int index, Object arg1) {
		
	}
	
}
