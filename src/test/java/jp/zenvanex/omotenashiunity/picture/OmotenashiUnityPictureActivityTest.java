/*
 * Drives OmotenashiUnityPictureActivity under Robolectric. The static callCameraroll and
 * callCamera methods start a gallery pick or a camera capture, and the test answers through
 * receiveResult as those apps would. UnityPlayer.UnitySendMessage logs under the tag Unity, so
 * that log shows the message sent back: a path for a picture or photo, empty parentheses for a
 * cancel. The restart test shows that the camera URI must also survive in the saved state, not
 * only in the static field.
 */
package jp.zenvanex.omotenashiunity.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OmotenashiUnityPictureActivityTest {
	private ActivityController<OmotenashiUnityPictureActivity> controller;
	private OmotenashiUnityPictureActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		// setup runs create, start and resume, so the activity is in the foreground before a test
		// calls into it.
		controller = Robolectric.buildActivity(OmotenashiUnityPictureActivity.class).setup();
		activity = controller.get();
		shadow = shadowOf(activity);
	}

	/**
	 * Inserts a PNG row under the external images URI and returns the URI the resolver gives for
	 * it.
	 */
	private Uri newPicture() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Reads the row's DATA column, which is the path the activity is expected to send for that
	 * picture.
	 */
	private String dataPath(Uri uri) {
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}

	/** The one message that reached Unity. */
	private static String unityMessage() {
		// Fails unless exactly one message was sent, so a second callback also breaks the test.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		assertEquals(1, logs.size());
		return logs.get(0).msg;
	}

	private Intent pick() {
		assertTrue(OmotenashiUnityPictureActivity.callCameraroll(activity));
		// The started activity can be read only after the main looper has run the queued work.
		ShadowLooper.idleMainLooper();
		return shadow.getNextStartedActivityForResult().intent;
	}

	private ShadowActivity.IntentForResult takePhoto() {
		// callCamera depends on the camera feature, so it is turned on first;
		// noCameraStartsNothing covers the case without it.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(OmotenashiUnityPictureActivity.callCamera(activity));
		ShadowLooper.idleMainLooper();
		return shadow.getNextStartedActivityForResult();
	}

	@Test
	public void pickedPictureSendsItsPath() {
		Intent intent = pick();
		assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
		assertEquals("image/*", intent.getType());
		Uri picture = newPicture();

		shadow.receiveResult(intent, Activity.RESULT_OK, new Intent().setData(picture));

		assertEquals("OmotePictPlugin.callbackForCallCameraroll(" + dataPath(picture) + ")", unityMessage());
	}

	@Test
	public void pickedFileUriSendsItsPath() {
		// A file URI needs no query, and its path is what reaches Unity.
		shadow.receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));

		assertEquals("OmotePictPlugin.callbackForCallCameraroll(/sdcard/DCIM/a.jpg)", unityMessage());
	}

	@Test
	public void pickedDocumentWithoutRowsSendsACopy() throws Exception {
		Uri document = Uri.parse("content://jp.zenvanex.documents/document/1");
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// A cursor with no rows makes the path lookup fail, so the activity copies the document's
		// bytes into a file and sends that file's path instead.
		resolver.setCursor(document, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return false;
			}

			@Override
			public void close() {
			}
		});
		resolver.registerInputStream(document, new ByteArrayInputStream(new byte[]{1, 2, 3}));

		shadow.receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(document));

		String message = unityMessage();
		// Takes the path from between the parentheses of the message and checks that the copy
		// holds the same three bytes.
		String path = message.substring(message.indexOf('(') + 1, message.length() - 1);
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(path)));
	}

	@Test
	public void cancelledPickSendsEmpty() {
		// A cancel with no result intent still sends one message, with nothing between the
		// parentheses.
		shadow.receiveResult(pick(), Activity.RESULT_CANCELED, null);

		assertEquals("OmotePictPlugin.callbackForCallCameraroll()", unityMessage());
	}

	@Test
	public void photoSendsItsPath() {
		ShadowActivity.IntentForResult started = takePhoto();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The photo's URI travels in EXTRA_OUTPUT, and the result intent is null, so the activity
		// has to remember that URI itself.
		Uri photo = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		shadow.receiveResult(started.intent, Activity.RESULT_OK, null);

		assertEquals("OmotePictPlugin.callbackForCallCameraroll(" + dataPath(photo) + ")", unityMessage());
	}

	@Test
	public void photoAfterProcessRestartSendsItsPath() {
		ShadowActivity.IntentForResult started = takePhoto();
		Uri photo = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bundle state = new Bundle();
		// Saving the state before destroy is what carries the URI across the process restart.
		controller.pause().saveInstanceState(state).stop().destroy();
		// A new process starts without the static camera URI.
		ReflectionHelpers.setStaticField(OmotenashiUnityPictureActivity.class, "mCallCameraResult", null);
		OmotenashiUnityPictureActivity restarted = Robolectric.buildActivity(OmotenashiUnityPictureActivity.class).setup(state).get();

		// The result goes to the new activity, which can learn the photo only from the saved
		// bundle.
		shadowOf(restarted).receiveResult(started.intent, Activity.RESULT_OK, null);

		assertEquals("OmotePictPlugin.callbackForCallCameraroll(" + dataPath(photo) + ")", unityMessage());
	}

	@Test
	public void cancelledPhotoDeletesItsRowAndSendsEmpty() {
		ShadowActivity.IntentForResult started = takePhoto();
		Uri photo = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);

		Cursor cursor = activity.getContentResolver().query(photo, null, null, null, null);
		// On a cancel, the row inserted for the photo is deleted, so the query finds no rows.
		assertEquals(0, cursor.getCount());
		cursor.close();
		assertEquals("OmotePictPlugin.callbackForCallCameraroll()", unityMessage());
	}

	@Test
	public void noCameraStartsNothing() {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);

		// Without the feature, callCamera returns false and starts nothing, even after the looper
		// runs.
		assertFalse(OmotenashiUnityPictureActivity.callCamera(activity));
		ShadowLooper.idleMainLooper();
		assertNull(shadow.getNextStartedActivityForResult());
	}
}
