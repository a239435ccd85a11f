/*
 * Holds a request method and return code as strings, together with an inner class that wraps one
 * code string.
 */
package com.evdeza.entity;

public class ForgetpasswordModel {

	/**
	 * Package-private, so other classes in this package can read and write them without the
	 * accessors.
	 */
	String requestMethod;
	String returnCode;
	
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
	public ForgetpasswordModel(String requestMethod, String returnCode) {
		super();
		this.requestMethod = requestMethod;
		this.returnCode = returnCode;
	}
	
	public ForgetpasswordModel() {
		super();
	}
	
	/**
	 * Non-static inner class, so creating one needs an instance of the outer class; the outer
	 * class itself has no field of this type.
	 */
	public class  returnContent{
		
		String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public returnContent(String code) {
			super();
			this.code = code;
		}

		public returnContent() {
			super();
		}

	}
}
