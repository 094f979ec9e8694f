/*
 * Holds fifteen nested enumerations. Each pairs its constants with an integer code and offers a
 * fromString lookup by constant name. In every enum the code equals the constant's declaration
 * position counted from 0, so getCode() matches ordinal(). Each fromString compares the input with
 * each constant's exact, case-sensitive name and returns null when none match, where Enum.valueOf
 * would throw instead. A null input throws NullPointerException at the first equals call.
 */
package com.EvbeVex.ODatingServices;

import com.google.gson.annotations.SerializedName;

/**
 * Serves only as a namespace and declares no fields or methods of its own.
 */
public class WS_Enums {
	public enum EnumRegionType
	{
		Default(0),
		MyRegion(1);
		/**
		 * Set once by the private constructor from the value in parentheses; for example,
		 * MyRegion(1) stores 1.
		 */
		private int code;
		private EnumRegionType(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		/**
		 * fromString("MyRegion") returns MyRegion, but "myregion" or "1" returns null, because
		 * matching is by exact name and not by code.
		 */
		public static EnumRegionType fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("MyRegion"))
				return MyRegion;
			return null;
			
		}
	}
	
	public enum ResultFilter
	{
		Default(0),
		MyLocation(1),
		/**
		 * The comma before the semicolon is legal Java and adds no constant, so ResultFilter has
		 * three values with codes 0 to 2.
		 */
		MostPopular(2),;
		private int code;
		private ResultFilter(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		/**
		 * Tests names in declaration order and stops at the first match. The names are distinct,
		 * so the order does not change the result.
		 */
		public static ResultFilter fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("MyLocation"))
				return MyLocation;
			if (inputStr.equals("MostPopular"))
				return MostPopular;
			return null;
		}
	}
	
	/**
	 * Eleven constants with codes 0 to 10, the highest being Abroad(10).
	 */
	public enum EnumProfileRegion
	{
		Default(0),
		North(1),
		Center(2),
		South(3),
		Shfela(4),
		Jerusalem(5),
		Haifa(6),
		Golan(7),
		BeerSheva(8),
		Eilat(9),
		Abroad(10);
		private int code;
		private EnumProfileRegion(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		/**
		 * An unknown region name such as "East" yields null. Calling getCode() on that result
		 * would throw NullPointerException.
		 */
		public static EnumProfileRegion fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("North"))
				return North;
			if (inputStr.equals("Center"))
				return Center;
			if (inputStr.equals("South"))
				return South;
			if (inputStr.equals("Shfela"))
				return Shfela;
			if (inputStr.equals("Jerusalem"))
				return Jerusalem;
			if (inputStr.equals("Haifa"))
				return Haifa;
			if (inputStr.equals("Golan"))
				return Golan;
			if (inputStr.equals("BeerSheva"))
				return BeerSheva;
			if (inputStr.equals("Eilat"))
				return Eilat;
			if (inputStr.equals("Abroad"))
				return Abroad;
			return null;
		}
	}
	public enum EnumProfileGender
	{
		/**
		 * Gson writes and reads this constant as the string "0" instead of "Default", so the JSON
		 * form is the code as text; for example, Woman is written as "2".
		 */
		@SerializedName("0")Default(0),
		@SerializedName("1")Man(1),
		@SerializedName("2")Woman(2);
		
		private int code;
		private EnumProfileGender(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		/**
		 * Takes constant names, not the serialized codes: fromString("Man") gives Man, while
		 * fromString("1") gives null.
		 */
		public static EnumProfileGender fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("Man"))
				return Man;
			if (inputStr.equals("Woman"))
				return Woman;
			return null;
		}
	}
	public enum EnumProfileEducation
	{
		Default(0),
		Junior(1),
		HighSchool(2),
		HighEducation(3),
		FirstDegree(4),
		SecondDegree(5),
		Phd(6);
		private int code;
		private EnumProfileEducation(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		public static EnumProfileEducation fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("Junior"))
				return Junior;
			if (inputStr.equals("HighSchool"))
				return HighSchool;
			if (inputStr.equals("HighEducation"))
				return HighEducation;
			if (inputStr.equals("FirstDegree"))
				return FirstDegree;
			if (inputStr.equals("SecondDegree"))
				return SecondDegree;
			if (inputStr.equals("Phd"))
				return Phd;
			return null;
		}
	}
	public enum EnumProfileStatus
	{
		
		Default(0),
		Single(1),
		OpenRelationship(2),
		Separated(3),
		Divorced(4),
		Widow(5),
		Complicated(6);
		private int code;
		private EnumProfileStatus(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		public static EnumProfileStatus fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("Single"))
				return Single;
			if (inputStr.equals("OpenRelationship"))
				return OpenRelationship;
			if (inputStr.equals("Separated"))
				return Separated;
			if (inputStr.equals("Divorced"))
				return Divorced;
			if (inputStr.equals("Widow"))
				return Widow;
			if (inputStr.equals("Complicated"))
				return Complicated;
			return null;
		}
	}
	public enum EnumProfileRelation
	{

		Default(0),
		InRelationShip(1),
		Connection(2),
		Marrige(3),
		Networking(4),
		Dating(5),
		Friendship(6),
		NoCommitment(7);
		private int code;
		private EnumProfileRelation(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		/**
		 * Matching is case-sensitive, so the input must be spelled "InRelationShip" with a capital
		 * S to match.
		 */
		public static EnumProfileRelation fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("InRelationShip"))
				return InRelationShip;
			if (inputStr.equals("Connection"))
				return Connection;
			if (inputStr.equals("Marrige"))
				return Marrige;
			if (inputStr.equals("Networking"))
				return Networking;
			if (inputStr.equals("Dating"))
				return Dating;
			if (inputStr.equals("Friendship"))
				return Friendship;
			if (inputStr.equals("NoCommitment"))
				return NoCommitment;
			return null;
		}
	}
	public enum EnumProfileSmoking
	{
		Default(0),
		Smoking(1),
		NotSmoking(2);
		private int code;
		private EnumProfileSmoking(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		public static EnumProfileSmoking fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("Smoking"))
				return Smoking;
			if (inputStr.equals("NotSmoking"))
				return NotSmoking;
			return null;
		}
	}
	public enum EmumFoodHabbit
	{
		Default(0),
		AllEating(1),
		Vegeterian(2),
		Vegan(3);
		private int code;
		private EmumFoodHabbit(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		/**
		 * Needs each constant name exactly as declared; for example, "Vegeterian" returns
		 * Vegeterian.
		 */
		public static EmumFoodHabbit fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("AllEating"))
				return AllEating;
			if (inputStr.equals("Vegeterian"))
				return Vegeterian;
			if (inputStr.equals("Vegan"))
				return Vegan;
			return null;
		}
	}
	public enum SoapProtocolVersion
	{
		Default(0),
		Soap11(1),
		Soap12(2);
		private int code;
		private SoapProtocolVersion(int c) {
			code = c;
		}
		
		public int getCode() {
			return code;
		}
		
		public static SoapProtocolVersion fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("Soap11"))
				return Soap11;
			if (inputStr.equals("Soap12"))
				return Soap12;
			return null;
		}
	}
	
	public enum EnumSupportedLang
	{
		Default(0),
		Hebrew(1),
		English(2);
		private int code;
		private EnumSupportedLang(int c) {
			code = c;
		}
		
		public int getCode() {
			return code;
		}
		
		public static EnumSupportedLang fromString(String inputStr)
		{
			if (inputStr.equals("Default"))
				return Default;
			if (inputStr.equals("Hebrew"))
				return Hebrew;
			if (inputStr.equals("English"))
				return English;
			return null;
		}
	}
	/**
	 * Unlike most enums here it has no Default constant, so NearMe takes code 0.
	 */
	public enum EnumSearchType
	{
		NearMe(0),
		SeenLately(1),
		JoinLately(2);
		private int code;
		private EnumSearchType(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		public static EnumSearchType fromString(String inputStr)
		{
			if (inputStr.equals("NearMe"))
				return NearMe;
			if (inputStr.equals("SeenLately"))
				return SeenLately;
			if (inputStr.equals("JoinLately"))
				return JoinLately;
			return null;
		}
	}

	/**
	 * Also has no Default constant, so code 0 belongs to IPhone.
	 */
	public enum EnumDeviceType
	{
		IPhone(0),
		Android(1);
		private int code;
		private EnumDeviceType(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		public static EnumDeviceType fromString(String inputStr)
		{
			if (inputStr.equals("IPhone"))
				return IPhone;
			if (inputStr.equals("Android"))
				return Android;
			return null;
		}
	}

	/**
	 * Code 0 is Facebook and code 1 is Regular; any other name, including a different letter case,
	 * returns null.
	 */
	public enum EnumRegistrationType
	{
		Facebook(0),
		Regular(1);
		private int code;
		private EnumRegistrationType(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		public static EnumRegistrationType fromString(String inputStr)
		{
			if (inputStr.equals("Facebook"))
				return Facebook;
			if (inputStr.equals("Regular"))
				return Regular;
			return null;
		}
	}
	
	public enum EnumDeleteType
	{
		Deafult(0),
		UserDelete(1),
		AdminDelete(2);
		private int code;
		private EnumDeleteType(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
		
		/**
		 * The lookup string is "Deafult", matching the constant as declared, so the input
		 * "Default" returns null for this enum.
		 */
		public static EnumDeleteType fromString(String inputStr)
		{
			if (inputStr.equals("Deafult"))
				return Deafult;
			if (inputStr.equals("UserDelete"))
				return UserDelete;
			if (inputStr.equals("AdminDelete"))
				return AdminDelete;
			return null;
		}
	}
	
}
