// Stand-in for the native barcode library gcbarcodeh behind GcBarcode: decodes the frame with ZXing.
package stubs;

import com.cydalia.common.GcBarcode;
import com.cydalia.common.GcResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * gcin looks for a code inside the rectangle (l,t)-(r,b) of a w x h grey frame. Found: flag 2, the
 * text bytes and the type code of BarcodeScanActivity (8 EAN-8, 9 UPC-E, 12 UPC-A, 13 EAN-13,
 * 39 Code39, 64 QR, 128 Code128, 130 Data Matrix). Nothing found: flag 0. It never reports "in
 * range" (flag 1) and reads no WEPC (129).
 */
@Implements(GcBarcode.class)
public class ShadowGcBarcode {

	private static final Map<BarcodeFormat, Integer> TYPES = new EnumMap<>(BarcodeFormat.class);

	static {
		TYPES.put(BarcodeFormat.EAN_8, 8);
		TYPES.put(BarcodeFormat.UPC_E, 9);
		TYPES.put(BarcodeFormat.UPC_A, 12);
		TYPES.put(BarcodeFormat.EAN_13, 13);
		TYPES.put(BarcodeFormat.CODE_39, 39);
		TYPES.put(BarcodeFormat.QR_CODE, 64);
		TYPES.put(BarcodeFormat.CODE_128, 128);
		TYPES.put(BarcodeFormat.DATA_MATRIX, 130);
	}

	@Implementation
	protected void gcinit() {
	}

	@Implementation
	protected GcResult gcin(int w, int h, int l, int t, int r, int b, int step, int dataType, byte[] data) {
		GcResult result = new GcResult();
		if (data == null || data.length < w * h) {
			return result;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, TYPES.keySet());
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, l, t, r - l, b - t, false);
			Result found = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			result.flag = 2;
			result.result = found.getText().getBytes(StandardCharsets.UTF_8);
			result.type = TYPES.get(found.getBarcodeFormat());
		} catch (ReaderException e) {
		}
		return result;
	}
}
