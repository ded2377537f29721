/*
 * Holds a start position x and a width, both zero initially.
 */
package com.dalvaza.scan;

public class Range
{
	public int x = 0;
	public int width = 0;
}
