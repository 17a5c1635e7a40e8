package com.admin.linkedphone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-up step after the permissions: the user picks or takes a profile picture, which is
 * uploaded as the user's picture (served at /profilepic/<profilekey>/agent/<company><agentid>.png),
 * or skips. A new account (AdminProfile set "adminprofile") goes on to YourUsers to add its team;
 * a login goes on to MainScreen.
 */
public class UploadProfilePhoto extends Activity {
	static final int PICK_PHOTO = 1, TAKE_PHOTO = 2, CAMERA_PERMISSION = 3;
	ImageView profilephoto_iv;
	RelativeLayout choosephoto_rl, takephoto_rl;
	TextView skipview;
	SessionManager session;
	Dialog dialog3;
	int screenwidth, screenheight;
	String resultss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_profile_photo);
		session = new SessionManager(getApplicationContext());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;
		profilephoto_iv = (ImageView) findViewById(R.id.profilephoto_iv);
		choosephoto_rl = (RelativeLayout) findViewById(R.id.choosephoto_rl);
		takephoto_rl = (RelativeLayout) findViewById(R.id.takephoto_rl);
		skipview = (TextView) findViewById(R.id.skipview);
		choosephoto_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		takephoto_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// HelpActivity checks the camera permission but does not ask for it.
				if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
				} else {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
				}
			}
		});
		skipview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextscreen();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picture = null;
		try {
			if (requestCode == PICK_PHOTO) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				picture = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				// The camera's small picture comes back in the "data" extra.
				picture = (Bitmap) data.getExtras().get("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (picture == null) {
			Utils.customdialog("This picture could not be read. Please choose another one.", UploadProfilePhoto.this, screenwidth, screenheight, null);
			return;
		}
		profilephoto_iv.setImageBitmap(picture);
		upload(picture);
	}

	/** Uploads the picture, at most 160 px a side, as PNG in URL-safe Base64. */
	void upload(Bitmap picture) {
		float scale = Math.min(1f, 160f / Math.max(picture.getWidth(), picture.getHeight()));
		Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, (int) (picture.getWidth() * scale)), Math.max(1, (int) (picture.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.compress(Bitmap.CompressFormat.PNG, 100, out);
		final String image = Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		buffering();
		new Thread() {
			public void run() {
				ServiceHandler sh = new ServiceHandler();
				resultss = sh.makeServiceCall("https://admin.voiceline.example/VoiceLine_Mobile_Android_Version9/UploadProfilePic?servicepwd="
						+ session.GetGreetingType("profilekey") + "&agentnumber=" + session.getUserDetails().get("phone") + "&image=" + image);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog3.cancel();
						try {
							if (new JSONObject(resultss).getString("success").equalsIgnoreCase("true")) {
								nextscreen();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Utils.customdialog("Your picture could not be uploaded. Please try again, or tap Skip.", UploadProfilePhoto.this, screenwidth, screenheight, null);
					}
				});
			}
		}.start();
	}

	void nextscreen() {
		if (session.GetGreetingType("adminprofile").equalsIgnoreCase("true")) {
			startActivity(new Intent(UploadProfilePhoto.this, YourUsers.class));
		} else {
			startActivity(new Intent(UploadProfilePhoto.this, MainScreen.class));
		}
	}

	@Override
	public void onBackPressed() {
	}

	public void buffering() {
		dialog3 = new Dialog(this, R.style.ransparent);
		dialog3.setContentView(R.layout.buffering);
		dialog3.getWindow().setLayout(screenwidth, screenheight);
		dialog3.show();
		dialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}
}
