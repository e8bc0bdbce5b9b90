/*
 * Enum of masking categories, each carrying a code string, an integer and a description, with an
 * equality helper that compares constants by their code.
 */
package com.cydavio.core.common.hoenum;

public enum DesensitizationType {

	PASSPORT("001",3,"护照"),
	
	MOBILE("002",5,"手机号码"),
	
	ID_CARD("003",5,"中国身份证"),
	
	OTHER_LEFT("998",3,"其他(前隐藏3位)"),
	
	OTHER_RIGHT("999",3,"其他(后隐藏3位)");
	
	/**
	 * Each constant has a distinct code, so comparing codes gives the same answer as comparing the
	 * constants themselves.
	 */
	private final String type;
	
	private final int value;
	
	private final String desc;
	
	private DesensitizationType(String type,int value,String desc) {
		this.type = type;
		this.value = value;
		this.desc = desc;
	}
	
	public String getType() {
		return type;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getDesc() {
		return desc;
	}
	
	// Compares by type code
	public boolean equals(DesensitizationType t) {
		// A null argument throws NullPointerException.
		return t.type.equals(type);
	}

}
