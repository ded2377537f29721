/*
 * Declares native entry points of the Hcode library for creating and destroying a decoder handle,
 * setting decoder options and decoding codes from image files or gray, RGB565 or colour frames.
 */
package com.ralvonex.hcode;

public class DecoderInterface {

	static{ 
        // Loading happens in the static initialiser, so the library must be available before any
        // method here is called.
        System.loadLibrary("Hcode");
    } 
    public native int    hcodeCreate(int[] handle, int storeType, int intensityDirection);
    public native int    hcodeDestroy(int handle);
    public native int    hcodeDecodeFile(int handle, byte[] imageFile, byte[] data, int[] image);
    public native int    hcodeDecodeGray(int handle, byte[] data, int bytesPerLine, int lineNumber, byte[] buffer, int[] image, byte[] type);
    public native int    hcodeDecodeRGB565(int handle, byte[] data, int bytesPerLine, int lineNumber, byte[] buffer, int[] image);
    public native int    hcodeDecodeColor(int handle, byte[] data, int bytesPerLine, int lineNumber, byte[] buffer, int[] image);
    public native int    hcodeSetImageType(int handle, int imageType);
    public native int    hcodeSetOrigin(int handle, int origin);
    public native String hcodeGetLastError(int handle);
}
