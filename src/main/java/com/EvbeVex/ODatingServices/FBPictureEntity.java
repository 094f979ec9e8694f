/*
 * Holds one picture record with an id, a URL, a separate string id, a selection flag and a
 * location string, moved between a ksoap2 SoapObject and public fields. The constructor reads each
 * named property, and the KvmSerializable methods expose the same five fields to ksoap2 by index 0
 * to 4. getProperty, getPropertyInfo and getPropertyCount must keep one order and one set of
 * names.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class FBPictureEntity implements KvmSerializable{

    public int pictureId;
    public String pictureUrl;
    public String pictureFBId;
    public boolean isSelected;
    public String imageLocation;

    public FBPictureEntity(){}

    /**
     * A null object, or any property that is missing or of an unexpected type, leaves that field
     * at 0, null or false.
     */
    public FBPictureEntity(SoapObject obj){
        if (obj == null)
            return;
        if (obj.hasProperty("PictureId")){
            Object j =obj.getProperty("PictureId");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // PictureId text is parsed as a decimal int, so "305" becomes 305. Non-numeric
                // text throws NumberFormatException.
                pictureId = Integer.parseInt(j2.toString()); }
            else if (j!= null && j instanceof Number){ pictureId = (int) j; }
        }
        if (obj.hasProperty("PictureUrl")){
            Object j =obj.getProperty("PictureUrl");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                pictureUrl = j2.toString(); }
            else if (j!= null && j instanceof String){ pictureUrl = (String) j; }
        }
        if (obj.hasProperty("PictureFBId")){
            Object j =obj.getProperty("PictureFBId");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // PictureFBId is held as a String, not an int, so the service's text is kept
                // unchanged.
                pictureFBId = j2.toString(); }
            else if (j!= null && j instanceof String){ pictureFBId = (String) j; }
        }
        if (obj.hasProperty("IsSelected")){
            Object j =obj.getProperty("IsSelected");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // Only "true" in any letter case sets isSelected. Values such as "1" leave it
                // false.
                isSelected = Boolean.parseBoolean(j2.toString()); }
            else if (j!= null && j instanceof Boolean){ isSelected = (Boolean) j; }
        }
        if (obj.hasProperty("ImageLocation")){
            Object j =obj.getProperty("ImageLocation");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                imageLocation = j2.toString(); }
            else if (j!= null && j instanceof String){ imageLocation = (String) j; }
        }
    }

    @Override
    public Object getProperty(int arg0) {
        // The order is 0 PictureId, 1 PictureUrl, 2 PictureFBId, 3 IsSelected, 4 ImageLocation,
        // the same as in getPropertyInfo. Other indexes give null.
        switch(arg0){
            case 0: return pictureId;
            case 1: return pictureUrl;
            case 2: return pictureFBId;
            case 3: return isSelected;
            case 4: return imageLocation;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 5;
    }

    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        // The declared types follow the field types: INTEGER_CLASS for the id, BOOLEAN_CLASS for
        // the flag and STRING_CLASS for the three strings.
        switch(arg0){
            case 0:
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "PictureId";
                break;
            case 1:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "PictureUrl";
                break;
            case 2:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "PictureFBId";
                break;
            case 3:
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "IsSelected";
                break;
            case 4:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "ImageLocation";
                break;
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
