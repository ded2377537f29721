/*
 * Abstract holder for a byte array and an int length kept separately.
 */
package unnamed;

abstract class EncodedBlock {
	public byte[] payload;
	public int length;
}
