/*
 * Holds search criteria for profile lookups: a user id, a name, a distance, an age range, nine
 * WS_Enums choices and an online flag. The SoapObject constructor reads named properties into
 * these fields. The KvmSerializable methods hand the same fifteen fields back to ksoap2 by index 0
 * to 14 and send each enum as its toString text. getPropertyCount, getProperty and getPropertyInfo
 * must keep the same order. A wire name changed in getPropertyInfo must also change in the
 * constructor, or a round trip loses that field.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class NewSearchInput implements KvmSerializable{

    public int userId;
    public String name;
    public int distance;
    public int ageLimitMin;
    public int ageLimitMax;
    public WS_Enums.EmumFoodHabbit foodHabbit;
    public WS_Enums.EnumProfileGender gender;
    public WS_Enums.EnumProfileGender wantGender;
    public WS_Enums.EnumProfileRegion region;
    public WS_Enums.EnumProfileStatus status;
    public WS_Enums.EnumProfileRelation relation;
    public WS_Enums.EnumSearchType searchType;
    public WS_Enums.EnumRegionType regionType;
    public WS_Enums.EnumSupportedLang langType;
    public boolean showOnline;

    public NewSearchInput(){}

    /**
     * Fields without a matching property keep Java defaults: 0 for the four ints, null for the
     * name and the nine enums, and false for showOnline. A null object leaves every field at these
     * defaults.
     */
    public NewSearchInput(SoapObject obj){
        if (obj == null)
            return;
        if (obj.hasProperty("UserId")){
            Object j =obj.getProperty("UserId");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // UserId text is parsed as a decimal int, so "1007" becomes 1007. Text outside the
                // int range makes parseInt throw NumberFormatException.
                userId = Integer.parseInt(j2.toString()); }
            else if (j!= null && j instanceof Number){ userId = (int) j; }
        }
        if (obj.hasProperty("Name")){
            Object j =obj.getProperty("Name");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // Name is taken as the raw wire text with no trimming.
                name = j2.toString(); }
            else if (j!= null && j instanceof String){ name = (String) j; }
        }
        if (obj.hasProperty("Distance")){
            Object j =obj.getProperty("Distance");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // Distance arrives as text, so "25" becomes 25. Non-numeric text throws
                // NumberFormatException.
                distance = Integer.parseInt(j2.toString()); }
            else if (j!= null && j instanceof Number){ distance = (int) j; }
        }
        if (obj.hasProperty("AgeLimitMin")){
            Object j =obj.getProperty("AgeLimitMin");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // AgeLimitMin and AgeLimitMax are read independently, so a message that carries
                // only one of them leaves the other at 0.
                ageLimitMin = Integer.parseInt(j2.toString()); }
            else if (j!= null && j instanceof Number){ ageLimitMin = (int) j; }
        }
        if (obj.hasProperty("AgeLimitMax")){
            Object j =obj.getProperty("AgeLimitMax");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                ageLimitMax = Integer.parseInt(j2.toString()); }
            else if (j!= null && j instanceof Number){ ageLimitMax = (int) j; }
        }
        // The enum property names start with a lowercase letter, while the plain fields start with
        // an uppercase one. The name here must match the wire name exactly, so "FoodHabbit" would
        // not be found.
        if (obj.hasProperty("foodHabbit")){
            Object j =obj.getProperty("foodHabbit");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // Enum values are read only from a SoapPrimitive and converted by fromString on
                // its text. A value of any other type leaves the field null.
                foodHabbit = WS_Enums.EmumFoodHabbit.fromString(j2.toString()); }
        }
        if (obj.hasProperty("gender")){
            Object j =obj.getProperty("gender");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                gender = WS_Enums.EnumProfileGender.fromString(j2.toString()); }
        }
        if (obj.hasProperty("wantGender")){
            Object j =obj.getProperty("wantGender");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                wantGender = WS_Enums.EnumProfileGender.fromString(j2.toString()); }
        }
        if (obj.hasProperty("region")){
            Object j =obj.getProperty("region");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                region = WS_Enums.EnumProfileRegion.fromString(j2.toString()); }
        }
        if (obj.hasProperty("status")){
            Object j =obj.getProperty("status");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                status = WS_Enums.EnumProfileStatus.fromString(j2.toString()); }
        }
        if (obj.hasProperty("relation")){
            Object j =obj.getProperty("relation");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                relation = WS_Enums.EnumProfileRelation.fromString(j2.toString()); }
        }
        if (obj.hasProperty("searchType")){
            Object j =obj.getProperty("searchType");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                searchType = WS_Enums.EnumSearchType.fromString(j2.toString()); }
        }
        if (obj.hasProperty("regionType")){
            Object j =obj.getProperty("regionType");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                regionType = WS_Enums.EnumRegionType.fromString(j2.toString()); }
        }
        if (obj.hasProperty("langType")){
            Object j =obj.getProperty("langType");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                langType = WS_Enums.EnumSupportedLang.fromString(j2.toString()); }
        }
        if (obj.hasProperty("ShowOnline")){
            Object j =obj.getProperty("ShowOnline");
            if (j!=null && j.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j2 =(SoapPrimitive) j;
                // Only "true" in any letter case sets showOnline, so "1" gives false.
                showOnline = Boolean.parseBoolean(j2.toString()); }
            else if (j!= null && j instanceof Boolean){ showOnline = (boolean) j; }
        }
    }

    @Override
    public Object getProperty(int arg0) {
        // Indexes 5 to 13 call toString on their enum, so all nine enum fields must be set before
        // ksoap2 reads them. The no-argument constructor leaves them null.
        switch(arg0){
            case 0: return userId;
            case 1: return name;
            case 2: return distance;
            case 3: return ageLimitMin;
            case 4: return ageLimitMax;
            case 5: return foodHabbit.toString();
            case 6: return gender.toString();
            case 7: return wantGender.toString();
            case 8: return region.toString();
            case 9: return status.toString();
            case 10: return relation.toString();
            case 11: return searchType.toString();
            case 12: return regionType.toString();
            case 13: return langType.toString();
            // showOnline comes back boxed as Boolean, and indexes outside 0 to 14 fall through to
            // null.
            case 14: return showOnline;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in both switches, because ksoap2 reads indexes 0 through
        // 14.
        return 15;
    }

    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        // Each index pairs a wire name with the type getProperty returns there: INTEGER_CLASS for
        // the four ints, STRING_CLASS for Name and the nine enums, and BOOLEAN_CLASS for
        // ShowOnline.
        switch(arg0){
            case 0:
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "UserId";
                break;
            case 1:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "Name";
                break;
            case 2:
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "Distance";
                break;
            case 3:
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "AgeLimitMin";
                break;
            case 4:
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "AgeLimitMax";
                break;
            // Names from here to index 13 start lowercase, matching the names the constructor
            // looks up.
            case 5:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "foodHabbit";
                break;
            case 6:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "gender";
                break;
            case 7:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "wantGender";
                break;
            case 8:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "region";
                break;
            case 9:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "status";
                break;
            case 10:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "relation";
                break;
            case 11:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "searchType";
                break;
            case 12:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "regionType";
                break;
            case 13:
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "langType";
                break;
            // ShowOnline keeps its uppercase first letter, as in the constructor's lookup.
            case 14:
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "ShowOnline";
                break;
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
