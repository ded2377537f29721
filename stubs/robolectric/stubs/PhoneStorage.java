// Stand-in for the phone's storage under Robolectric: the app's data folder at the fixed path the code names
// (/data/data/com.dalvaza, made when the machine lets us) and a mounted SD card with free space.
package stubs;

import java.io.File;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class PhoneStorage implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		new File("/data/data/com.dalvaza").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
	}
}
