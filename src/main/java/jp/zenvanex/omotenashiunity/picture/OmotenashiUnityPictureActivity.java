package jp.zenvanex.omotenashiunity.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * Reports a picked or captured image's file path to the Unity object "OmotePictPlugin", or "" on
 * cancel.
 */
public class OmotenashiUnityPictureActivity extends UnityPlayerNativeActivity {
	private static final int REQUEST_GALLERY = 0;
	private static final int REQUEST_CAMERA = 1;
	/**
	 * These are static because the static launchers and the result callback share them. The camera
	 * target URI must survive until the result arrives.
	 */
	private static Uri mCallCamerarollResult = null;
	private static String mFilePath = null;
	private static Uri mCallCameraResult = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on every result so that an earlier pick is never reported again.
		mCallCamerarollResult = null;

		switch (requestCode) {
			case REQUEST_GALLERY:
				if (resultCode == RESULT_OK) {
					mCallCamerarollResult = data.getData();
				}
				break;
			case REQUEST_CAMERA: {
				if (resultCode == RESULT_OK) {
					mCallCamerarollResult = mCallCameraResult;
				}
				else {
					// When the camera is cancelled, the MediaStore row made in callCamera is
					// deleted.
					ContentResolver cr = getContentResolver();
					cr.delete(mCallCameraResult, null, null);
				}
			}
		}

		if (mCallCamerarollResult != null) {
			Log.v("omote_pict", mCallCamerarollResult.toString());
			String scheme = mCallCamerarollResult.getScheme();
			mFilePath = null;

			// A file URI gives its path directly. A content URI is looked up through the DATA
			// column. Any other scheme sends a null path.
			if (scheme.equals("file")) {
				mFilePath = mCallCamerarollResult.getPath();
			} else if (scheme.equals("content")) {
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(mCallCamerarollResult, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

				if (cursor != null) {
					cursor.moveToFirst();
					mFilePath = cursor.getString(0);
					cursor.close();
				}
			}
			UnityPlayer.UnitySendMessage("OmotePictPlugin", "callbackForCallCameraroll", mFilePath);
		} else {
			Log.v("omote_pict", "cancell");
			UnityPlayer.UnitySendMessage("OmotePictPlugin", "callbackForCallCameraroll", "");
		}
	}

	public static boolean callCameraroll(final Activity activity) {
		// Posted to the main looper. Returns true before the picker is shown, so the outcome
		// arrives only through the Unity callback.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				activity.startActivityForResult(intent, REQUEST_GALLERY);
			}
		});

		return true;
	}

	public static boolean callCamera(final Activity activity) {
		boolean ret = false;

		// Without a camera feature, nothing is launched and false is returned.
		if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			String title = "omote_cam_pic";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// An empty MediaStore entry is created first so that the camera writes the full image
			// to this URI through EXTRA_OUTPUT.
			mCallCameraResult = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			if( mCallCameraResult != null ) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mCallCameraResult);
						activity.startActivityForResult(intent, REQUEST_CAMERA);
					}
				});

				ret = true;
			}
		}
		return ret;
	}
}
