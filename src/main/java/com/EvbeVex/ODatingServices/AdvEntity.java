/*
 * Maps an ad record between a ksoap2 SoapObject and five public fields. The SoapObject constructor
 * copies each named property in, and the three KvmSerializable methods hand the same fields back
 * to ksoap2 by index 0 to 4 when it writes a request. The index order, the names in
 * getPropertyInfo and the count of five must stay in step.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AdvEntity implements KvmSerializable{

    public int id;
    public String title;
    public String adHtml;
    public boolean active;
    public String adUrl;

    public AdvEntity(){}

    /**
     * A property that is absent, null or of another type leaves its field at the default of 0,
     * null or false, and a null SoapObject yields an empty entity.
     */
    public AdvEntity(SoapObject obj){
        if (obj == null)
            return;
        if (obj.hasProperty("Id")){
            Object j =obj.getProperty("Id");
            // The class must match exactly. The wire text is then parsed, and non-numeric text
            // such as "12a" makes Integer.parseInt throw NumberFormatException.
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                id = Integer.parseInt(j2.toString()); }
            else if (j!= null && j instanceof Number){ id = (int) j; }
        }
        if (obj.hasProperty("Title")){
            Object j =obj.getProperty("Title");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                title = j2.toString(); }
            else if (j!= null && j instanceof String){ title = (String) j; }
        }
        if (obj.hasProperty("AdHtml")){
            Object j =obj.getProperty("AdHtml");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                adHtml = j2.toString(); }
            else if (j!= null && j instanceof String){ adHtml = (String) j; }
        }
        if (obj.hasProperty("Active")){
            Object j =obj.getProperty("Active");
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "1" or "yes"
            // gives false.
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                active = Boolean.parseBoolean(j2.toString()); }
            else if (j!= null && j instanceof Boolean){ active = (Boolean) j; }
        }
        if (obj.hasProperty("AdUrl")){
            Object j =obj.getProperty("AdUrl");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                adUrl = j2.toString(); }
            else if (j!= null && j instanceof String){ adUrl = (String) j; }
        }
    }

    @Override
    public Object getProperty(int arg0) {
        // Indexes must match getPropertyInfo: 0 Id, 1 Title, 2 AdHtml, 3 Active, 4 AdUrl. Any
        // other index returns null.
        switch(arg0){
            case 0: return id;
            case 1: return title;
            case 2: return adHtml;
            case 3: return active;
            case 4: return adUrl;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // ksoap2 reads indexes from 0 up to this count minus one, so adding a field means raising
        // this count and adding a case to both switches.
        return 5;
    }

    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        switch(arg0){
            case 0:
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "Id";
                break;
            case 1:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "Title";
                break;
            case 2:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "AdHtml";
                break;
            case 3:
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "Active";
                break;
            case 4:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "AdUrl";
                break;
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
