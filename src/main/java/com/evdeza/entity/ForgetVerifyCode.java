/*
 * Holds the request method, return code and return content of a verification code response as
 * three strings, set either all at once through the constructor or one by one through setters.
 */
package com.evdeza.entity;

/**
 * 验证码
 */
public class ForgetVerifyCode
{
    private String requestMethod;
    private String returnCode;
    private String returnContent;
    
    /**
     * Leaves all three fields null so that they can be filled through the setters.
     */
    public  ForgetVerifyCode(){
		
	}

    public ForgetVerifyCode(String requestMethod, String returnCode, String returnContent)
    {
        super();
        this.requestMethod = requestMethod;
        this.returnCode = returnCode;
        this.returnContent = returnContent;
    }

    
    public String getRequestMethod()
    {
        return requestMethod;
    }

    
    public void setRequestMethod(String requestMethod)
    {
        this.requestMethod = requestMethod;
    }

    
    public String getReturnCode()
    {
        return returnCode;
    }

    
    public void setReturnCode(String returnCode)
    {
        this.returnCode = returnCode;
    }

    
    public String getReturnContent()
    {
        return returnContent;
    }

    
    public void setReturnContent(String returnContent)
    {
        this.returnContent = returnContent;
    }

    @Override
    public String toString()
    {
        // Prints all three fields, and a null field appears as the text "null".
        return "ForgetVerifyCode [requestMethod=" + requestMethod + ", returnCode=" + returnCode + ", returnContent=" + returnContent + "]";
    }
}
