// Stand-in for the native logo matcher rmbmatch_jni behind Match: it recognises no logo.
package stubs;

import com.cydalia.match.Match;
import com.cydalia.match.ccmatch_result_t;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Match.class)
public class ShadowMatch {

	@Implementation
	protected ccmatch_result_t native_match(int year, int month, int day, int hour, int minute,
			byte[] bytesA, byte[] bytesB, int sizeA, int sizeB) {
		ccmatch_result_t result = new ccmatch_result_t();
		result.match = Match.LOGOFAIL;
		result.error = 0;
		return result;
	}
}
