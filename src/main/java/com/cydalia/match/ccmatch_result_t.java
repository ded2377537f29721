/*
 * Plain holder for the three integers that native_match returns.
 */
package com.cydalia.match;

public class ccmatch_result_t {
	public int match;
	public int match_point;
	public int error;
}
