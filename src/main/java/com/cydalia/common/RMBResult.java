/*
 * Plain holder of a rectangle, a status that starts at -1, a similarity score, raw serial bytes
 * and three RGB colour triples.
 */
package com.cydalia.common;

import com.dalvaza.scan.BarcodeScanActivity;

public class RMBResult
{
	public int _rect_left;
	public int _rect_top;
	public int _rect_right;
	public int _rect_bottom;
	public int _iStatus=-1;
	public float _fSimilarity;
	public byte[] chSnNumber ;
	public String number;
	public int _colorRed_r;
	public int _colorRed_g;
	public int _colorRed_b;
	public int _colorGreen_r;
	public int _colorGreen_g;
	public int _colorGreen_b;
	public int _colorDark_r;
	public int _colorDark_g;
	public int _colorDark_b;
	
	/**
	 * Call after chSnNumber is set; number is derived from it.
	 */
	public void ConvertNumber()
	{
		number = BarcodeScanActivity.convertDataToString(chSnNumber);
	}
}
