package com.cydalia.common;

/**
 * Text of a decoded 2-D code and the name of its format, e.g. "HCODE".
 */
public class Gc2dResult 
{
	private String format;
	private String result;
	
	public String getFormat()
	{
		return format;
	}
	
	public void setFormat(String format)
	{
		this.format = format;
	}
	
	public String getResult()
	{
		return result;
	}
	
	public void setResult(String result)
	{
		this.result = result;
	}
}
