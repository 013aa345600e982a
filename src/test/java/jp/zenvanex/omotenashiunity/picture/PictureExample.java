/*
 * Walks through both flows once, as a Unity script and a user would. It builds the manifest's
 * launcher activity, answers callCameraroll with a media store picture, then turns on the camera
 * feature and answers callCamera with a successful capture. Finally it prints each message that
 * UnityPlayer.UnitySendMessage logged under the tag Unity.
 */
package jp.zenvanex.omotenashiunity.picture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Example, run by the README: Unity's part. Starts the app's launcher activity, calls
 * callCameraroll and callCamera as a Unity script would, answers as the gallery and the camera
 * would, and prints what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
		// the next line would then throw.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launching " + launch.getComponent().flattenToShortString());
		Activity activity = Robolectric.buildActivity(OmotenashiUnityPictureActivity.class, launch).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		// The gallery: the user picks a picture that the media store holds.
		OmotenashiUnityPictureActivity.callCameraroll(activity);
		// The gallery intent is recorded only after the main looper runs.
		ShadowLooper.idleMainLooper();
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		System.out.println("Started " + gallery.getAction() + " for " + gallery.getType());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));

		// The camera: the device has one, and the user takes a photo.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		System.out.println("callCamera returned " + OmotenashiUnityPictureActivity.callCamera(activity));
		ShadowLooper.idleMainLooper();
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		System.out.println("Started " + camera.getAction() + " into " + camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// No result intent is passed, because the photo's location is the EXTRA_OUTPUT URI that
		// the activity chose.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);

		// Expect two lines, the gallery's then the camera's.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Reached Unity: " + item.msg);
		}
	}
}
