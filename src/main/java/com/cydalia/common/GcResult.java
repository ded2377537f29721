/*
 * Holds one gcin result; GcBarcode returns it only when flag is 2.
 */
package com.cydalia.common;

public class GcResult 
{ 
	public int flag;
	public byte[] result;
	public int type;
	
	public GcResult()
	{
		flag = 0;
		type = 0;
	}
}
