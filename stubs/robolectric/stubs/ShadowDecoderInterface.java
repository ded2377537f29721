// Stand-in for the native Hcode decoder behind DecoderInterface: it finds no Hcode in any image.
package stubs;

import com.ralvonex.hcode.DecoderInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Hcode is a closed 2-D symbology that no library here reads, so hcodeDecodeGray leaves the result
 * buffer empty and returns -1.
 */
@Implements(DecoderInterface.class)
public class ShadowDecoderInterface {

	@Implementation
	protected int hcodeDecodeGray(int handle, byte[] data, int bytesPerLine, int lineNumber, byte[] buffer,
			int[] image, byte[] type) {
		return -1;
	}
}
