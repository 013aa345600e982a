package jp.zenvanex.omotenashiunity.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
	 * target URI must survive until the result arrives, and is kept in the saved state in case the
	 * process is killed while the camera is open.
	 */
	private static Uri mCallCamerarollResult = null;
	private static String mFilePath = null;
	private static Uri mCallCameraResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCallCameraResult = savedInstanceState.getParcelable("omote_cam_uri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("omote_cam_uri", mCallCameraResult);
	}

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
			// column; without a path there, its content is copied to a file in the cache folder.
			// Any other scheme sends a null path.
			if (scheme.equals("file")) {
				mFilePath = mCallCamerarollResult.getPath();
			} else if (scheme.equals("content")) {
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(mCallCamerarollResult, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							mFilePath = cursor.getString(0);
						}
					} catch (RuntimeException e) {
						// The path stays null and the content is copied below.
					} finally {
						cursor.close();
					}
				}
				if (mFilePath == null) {
					File file = new File(getCacheDir(), "omote_pict");
					try {
						InputStream in = cr.openInputStream(mCallCamerarollResult);
						try {
							OutputStream out = new FileOutputStream(file);
							try {
								byte[] buffer = new byte[8192];
								int length;
								while ((length = in.read(buffer)) != -1) {
									out.write(buffer, 0, length);
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
						mFilePath = file.getPath();
					} catch (IOException e) {
						// The path stays null.
					}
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
