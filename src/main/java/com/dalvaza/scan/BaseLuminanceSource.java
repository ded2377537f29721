package com.dalvaza.scan;

/**
 * The grey (Y) bytes of one rectangle cut out of a preview frame, row after row.
 */
public class BaseLuminanceSource
{
	private final byte[] matrix;
	private final int width;
	private final int height;
	
	public BaseLuminanceSource(byte[] yuvData, int dataWidth, int left, int top, int width, int height)
	{
		this.width = width;
		this.height = height;
		matrix = new byte[width * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(yuvData, (top + y) * dataWidth + left, matrix, y * width, width);
		}
	}
	
	public byte[] getMatrix()
	{
		return matrix;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
}
