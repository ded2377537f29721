// Phone piece missing under Robolectric: activities embedded by ActivityGroup (LocalActivityManager) are
// launched through ActivityThread, whose SDK-sandbox check needs a system context Robolectric lacks; no
// intent here is an SDK-sandbox one.
package stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
