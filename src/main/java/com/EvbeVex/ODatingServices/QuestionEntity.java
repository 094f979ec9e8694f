/*
 * Holds a question together with its author id, its insert time and language as text, its validity
 * and anonymity flags, a photo identifier and its list of possible answers, and converts them
 * between Java and SOAP. The SoapObject constructor copies each property it finds, parsing
 * SoapPrimitive text and leaving absent properties at their defaults. The nested answer list is
 * handed as a SoapObject to VectorQuestionAnswerEntity. getProperty, getPropertyInfo and
 * getPropertyCount share the indices 0 to 9, so a field added to one must be added to all three at
 * the same index.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class QuestionEntity implements KvmSerializable {

	public long questionId;
	public int userId;
	public String insertTime;
	public int answerdCount;
	public String question;
	public String language;
	public boolean isValid;
	public boolean isAnonymous;
	public VectorQuestionAnswerEntity possibleAnsweres;
	public String photoGuid;

	public QuestionEntity() {
		super();
	}

	/**
	 * A null soap leaves every field at its default: 0, null or false. Numeric text that does not
	 * parse makes the constructor throw NumberFormatException, and the properties after it are
	 * then not read.
	 */
	public QuestionEntity(SoapObject soap) {
		if (soap != null) {
			Object property;
			if (soap.hasProperty("QuestionId")) {
				property = soap.getProperty("QuestionId");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					// QuestionId is a long on the wire, so it is parsed as one.
					questionId = Long.parseLong(j.toString());
				} else if (property != null && property instanceof Number) {
					questionId = ((Number) property).longValue();
				}
			}
			if (soap.hasProperty("UserId")) {
				property = soap.getProperty("UserId");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					userId = Integer.parseInt(j.toString());
				} else if (property != null && property instanceof Number) {
					userId = (Integer) property;
				}
			}
			if (soap.hasProperty("InsertTime")) {
				property = soap.getProperty("InsertTime");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					// The insert time is kept as the raw text of the reply; no date parsing
					// happens here.
					insertTime = j.toString();
				} else if (property != null && property instanceof String) {
					insertTime = (String) property;
				}
			}
			if (soap.hasProperty("AnswerdCount")) {
				property = soap.getProperty("AnswerdCount");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					answerdCount = Integer.parseInt(j.toString());
				} else if (property != null && property instanceof Number) {
					answerdCount = (Integer) property;
				}
			}
			if (soap.hasProperty("Question")) {
				property = soap.getProperty("Question");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					question = j.toString();
				} else if (property != null && property instanceof String) {
					question = (String) property;
				}
			}
			if (soap.hasProperty("Language")) {
				property = soap.getProperty("Language");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					language = j.toString();
				} else if (property != null && property instanceof String) {
					language = (String) property;
				}
			}
			if (soap.hasProperty("IsValid")) {
				property = soap.getProperty("IsValid");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					// Boolean.parseBoolean yields true only for the text "true" in any letter
					// case, so "1" or "yes" becomes false.
					isValid = Boolean.parseBoolean(j.toString());
				} else if (property != null && property instanceof Boolean) {
					isValid = (Boolean) property;
				}
			}
			if (soap.hasProperty("IsAnonymous")) {
				property = soap.getProperty("IsAnonymous");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					isAnonymous = Boolean.parseBoolean(j.toString());
				} else if (property != null && property instanceof Boolean) {
					isAnonymous = (Boolean) property;
				}
			}
			if (soap.hasProperty("PossibleAnsweres")) {
				property = soap.getProperty("PossibleAnsweres");
				// Unlike the other properties, this value gets no type test and is cast straight
				// to SoapObject, so a primitive value under this key throws ClassCastException.
				SoapObject vec = (SoapObject) property;
				possibleAnsweres = new VectorQuestionAnswerEntity(vec);
			}
			if (soap.hasProperty("PhotoGuid")) {
				property = soap.getProperty("PhotoGuid");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					photoGuid = j.toString();
				} else if (property != null && property instanceof String) {
					photoGuid = (String) property;
				}
			}
		}
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return questionId;
		case 1:
			return userId;
		case 2:
			return insertTime;
		case 3:
			return answerdCount;
		case 4:
			return question;
		case 5:
			return language;
		case 6:
			return isValid;
		case 7:
			return isAnonymous;
		case 8:
			return possibleAnsweres;
		case 9:
			return photoGuid;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in getProperty and getPropertyInfo, or the serializer
		// will ask for indices that have no value or will skip fields.
		return 10;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Each name must match the key the SoapObject constructor reads at the same position, so
		// that a written object reads back into the same fields.
		switch (index) {
		case 0:
			info.type = Long.class;
			info.name = "QuestionId";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "UserId";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "InsertTime";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "AnswerdCount";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Question";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Language";
			break;
		case 6:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsValid";
			break;
		case 7:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsAnonymous";
			break;
		case 8:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "PossibleAnsweres";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "PhotoGuid";
			break;
		}
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
		// Do nothing
	}

}
