/*
 * Holds one answer option of a question in five public fields and converts them to and from SOAP.
 * The SoapObject constructor reads each named property it finds. It either parses a
 * SoapPrimitive's text or takes a value that already has the expected Java type, and it leaves
 * absent properties at their defaults. getProperty, getPropertyInfo and getPropertyCount describe
 * the same fields under the same indices 0 to 4, so the three must change together.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class QuestionAnswerEntity implements KvmSerializable {

	public long answerId;
	public long questionId;
	public int qNumber;
	public String answer;
	public int answerCount;

	/**
	 * Leaves every field at its default (0 or null), so the values can be assigned in code before
	 * the object is serialized.
	 */
	public QuestionAnswerEntity() {
		super();
	}

	/**
	 * A null soap gives the same defaults as the no-argument constructor. Numeric text that does
	 * not parse, such as "abc", makes parseLong or parseInt throw NumberFormatException, and
	 * properties after it are then not read.
	 */
	public QuestionAnswerEntity(SoapObject soap) {
		if (soap != null) {
			Object property;
			if (soap.hasProperty("AnswerId")) {
				property = soap.getProperty("AnswerId");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					// The id is a long on the wire, so it is parsed as one.
					answerId = Long.parseLong(j.toString());
				} else if (property != null && property instanceof Number) {
					answerId = ((Number) property).longValue();
				}
			}
			if (soap.hasProperty("QuestionId")) {
				property = soap.getProperty("QuestionId");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					questionId = Long.parseLong(j.toString());
				} else if (property != null && property instanceof Number) {
					questionId = ((Number) property).longValue();
				}
			}
			if (soap.hasProperty("QNumber")) {
				property = soap.getProperty("QNumber");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					qNumber = Integer.parseInt(j.toString());
				} else if (property != null && property instanceof Number) {
					qNumber = (Integer) property;
				}
			}
			if (soap.hasProperty("Answer")) {
				property = soap.getProperty("Answer");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					answer = j.toString();
				} else if (property != null && property instanceof String) {
					answer = (String) property;
				}
			}
			if (soap.hasProperty("AnswerCount")) {
				property = soap.getProperty("AnswerCount");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					answerCount = Integer.parseInt(j.toString());
				} else if (property != null && property instanceof Number) {
					answerCount = (Integer) property;
				}
			}
		}
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return answerId;
		case 1:
			return questionId;
		case 2:
			return qNumber;
		case 3:
			return answer;
		case 4:
			return answerCount;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 5;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = Long.class;
			info.name = "AnswerId";
			break;
		case 1:
			info.type = Long.class;
			info.name = "QuestionId";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "QNumber";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Answer";
			break;
		case 4:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "AnswerCount";
			break;
		}
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
		// Do nothing
	}

}
