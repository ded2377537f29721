// Stand-in for the native library "e" behind DataProvider.convertData: hands the barcode on unchanged.
package stubs;

import com.cydalia.datacenter.DataProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * convertData gets the barcode's bytes plus a closing NUL; it returns the barcode without the NUL
 * and ignores flag. No encoding happens: the stand-in server reads the plain barcode.
 */
@Implements(DataProvider.class)
public class ShadowDataProvider {

	@Implementation
	protected String convertData(byte[] src, int len, int flag) {
		return new String(src, 0, len - 1);
	}
}
