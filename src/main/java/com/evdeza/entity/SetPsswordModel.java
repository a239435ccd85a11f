/*
 * Holds the request method, return code and return content of a password setting response as
 * strings, filled either all at once through the constructor or one by one through setters.
 */
package com.evdeza.entity;

public class SetPsswordModel {
	private String requestMethod;
	private String returnCode;
	private String returnContent;
	
	/**
	 * Leaves all three fields null so that the setters can fill them later.
	 */
	public SetPsswordModel(){
		
	}
	public SetPsswordModel(String requestMethod, String returnCode,String returnContent) {
		super();
		this.requestMethod = requestMethod;
		this.returnCode = returnCode;
		this.returnContent = returnContent;
		
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	

	public String getReturnContent() {
		return returnContent;
	}

	public void setReturnContent(String returnContent) {
		this.returnContent = returnContent;
	}

	@Override
	public String toString() {
		// Prints all three fields, and a null field appears as the text "null".
		return "SetPsswordModel [requestMethod=" + requestMethod
				+ ", returnCode=" + returnCode + ", returnContent="
				+ returnContent + "]";
	}


}
