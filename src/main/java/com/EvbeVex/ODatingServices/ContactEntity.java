/*
 * Carries a contact message record between a ksoap2 SoapObject and four public fields. The
 * constructor copies named properties in, and getProperty, getPropertyInfo and getPropertyCount
 * describe the same fields by index 0 to 3 for ksoap2 serialization. The three methods must agree
 * on order and names.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ContactEntity implements KvmSerializable{

    public int id;
    public int userId;
    public String contactMessage;
    public String insertTime;

    public ContactEntity(){}

    /**
     * A null object or a missing property leaves the default: 0 for both ids and null for both
     * strings.
     */
    public ContactEntity(SoapObject obj){
        if (obj == null)
            return;
        if (obj.hasProperty("Id")){
            Object j =obj.getProperty("Id");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                id = Integer.parseInt(j2.toString()); }
            else if (j!= null && j instanceof Number){ id = (int) j; }
        }
        if (obj.hasProperty("UserId")){
            Object j =obj.getProperty("UserId");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // UserId arrives as text, so "42" becomes 42. Text that is not numeric or is
                // outside the int range throws NumberFormatException and stops construction.
                userId = Integer.parseInt(j2.toString()); }
            else if (j!= null && j instanceof Number){ userId = (int) j; }
        }
        if (obj.hasProperty("ContactMessage")){
            Object j =obj.getProperty("ContactMessage");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                contactMessage = j2.toString(); }
            else if (j!= null && j instanceof String){ contactMessage = (String) j; }
        }
        if (obj.hasProperty("InsertTime")){
            Object j =obj.getProperty("InsertTime");
            // InsertTime is kept as the raw wire text and not parsed, so its format is whatever
            // the service sends.
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                insertTime = j2.toString(); }
            else if (j!= null && j instanceof String){ insertTime = (String) j; }
        }
    }

    @Override
    public Object getProperty(int arg0) {
        // Ids come back boxed as Integer, and indexes outside 0 to 3 return null.
        switch(arg0){
            case 0: return id;
            case 1: return userId;
            case 2: return contactMessage;
            case 3: return insertTime;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 4;
    }

    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        // Both ids are declared INTEGER_CLASS and both strings STRING_CLASS, matching what
        // getProperty returns at the same index. An unknown index leaves arg2 untouched.
        switch(arg0){
            case 0:
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "Id";
                break;
            case 1:
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "UserId";
                break;
            case 2:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "ContactMessage";
                break;
            case 3:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "InsertTime";
                break;
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
