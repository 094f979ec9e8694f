/*
 * Holds a login check result read from a ksoap2 SoapObject: two flags and a delete type. The
 * constructor fills the fields from named properties. The KvmSerializable methods expose them by
 * index 0 to 2, and the delete type is sent as a string.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class LoginStatus implements KvmSerializable{

    public boolean isValid;
    public boolean isActive;
    public WS_Enums.EnumDeleteType deleteType;

    public LoginStatus(){}

    /**
     * Missing or mismatched properties leave isValid and isActive false and deleteType null.
     */
    public LoginStatus(SoapObject obj){
        if (obj == null)
            return;
        if (obj.hasProperty("IsValid")){
            Object j =obj.getProperty("IsValid");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                isValid = Boolean.parseBoolean(j2.toString()); }
            else if (j!= null && j instanceof Boolean){ isValid = (boolean) j; }
        }
        if (obj.hasProperty("IsActive")){
            Object j =obj.getProperty("IsActive");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                isActive = Boolean.parseBoolean(j2.toString()); }
            else if (j!= null && j instanceof Boolean){ isActive = (boolean) j; }
        }
        if (obj.hasProperty("DeleteType")){
            Object j =obj.getProperty("DeleteType");
            // DeleteType is read only from a SoapPrimitive, and its text goes to
            // WS_Enums.EnumDeleteType.fromString. A value of any other type leaves deleteType
            // null.
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                deleteType = WS_Enums.EnumDeleteType.fromString(j2.toString()); }
        }
    }

    @Override
    public Object getProperty(int arg0) {
        switch(arg0){
            case 0: return isValid;
            case 1: return isActive;
            // Calls toString on deleteType, so deleteType must be non-null before ksoap2 reads
            // index 2.
            case 2: return deleteType.toString();
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        switch(arg0){
            case 0:
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "IsValid";
                break;
            case 1:
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "IsActive";
                break;
            case 2:
                // Declared STRING_CLASS because getProperty sends the enum in its string form.
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "DeleteType";
                break;
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
