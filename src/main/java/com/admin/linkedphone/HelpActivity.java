/*
 * Runs an onboarding screen whose continue button opens UploadProfilePhoto, with its header,
 * footer and button sized from the screen's pixel size. On API 23 and up, if any of four
 * permissions is missing, the first tap does not move on. It covers the screen with a dialog, asks
 * for six runtime permissions and sets flag, so the next tap goes on regardless.
 * onRequestPermissionsResult closes that dialog. If contact writing was granted, createcontact
 * then inserts a contact from session values.
 */
package com.admin.linkedphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.CricleProgressBarCustom;

import java.util.ArrayList;

public class HelpActivity extends Activity {
	RelativeLayout submitrl;
	double density = 0;
	int screenwidth,screenheight;
	TextView notetv,submittv,notetv2,notetv3,notetv4;  
	SessionManager session;
	public static final int RequestPermissionCode = 1;
	Dialog dialog3, mmsdialog;
	/**
	 * Set after the first permission request, so every later tap opens UploadProfilePhoto whatever
	 * was granted.
	 */
	boolean flag = false;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificationaccess);
		session = new SessionManager(getApplicationContext());
		Resources resources = this.getApplicationContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;
		// Matched on the SDK level, so status bar colouring covers every release from API 21 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= 21) {
		window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_colornew));
				}	 
		}
		try {	
			RelativeLayout continueview=(RelativeLayout)findViewById(R.id.continueview);
			RelativeLayout hedderrl=(RelativeLayout)findViewById(R.id.hedderrl);
			LinearLayout footerrl=(LinearLayout)findViewById(R.id.footerrl);
			ImageView notificationimage2=(ImageView)findViewById(R.id.notificationimage2);
			// 50dp header height in pixels
			int px = (int) (50 * (getResources().getDisplayMetrics().density) + 0.5f);
			hedderrl.getLayoutParams().height = px;
			// On a 1920-pixel-tall screen the footer gets 1920 / 12.5 = 153.6, cut to 153 pixels.
			footerrl.getLayoutParams().height = (int) (screenheight/12.5);
			// The button is a tenth of the width high and two fifths wide: 1080 pixels give 108 by
			// (1080 / 5) * 2 = 432.
			continueview.getLayoutParams().height = (screenwidth/10);
			continueview.getLayoutParams().width = ((screenwidth/5)*2);
			continueview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Up to API 22 permissions are granted at install, so the screen moves on at
					// once.
					if (Build.VERSION.SDK_INT <= 22){
					Intent intent = new Intent(HelpActivity.this,UploadProfilePhoto.class);
					startActivity(intent);
					}else{
						// All four must be granted to skip the request; a tap with any of them
						// missing falls through to the flag check.
						if(checkSelfPermission(android.Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
							Intent intent = new Intent(HelpActivity.this,UploadProfilePhoto.class);
							startActivity(intent);
						}else {
							if(flag){
								Intent intent = new Intent(HelpActivity.this,UploadProfilePhoto.class);
								startActivity(intent);
							}else{
								buffering();
								flag = true;
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Stores "false" under "enablebackbutton" in the session, shows a full-screen dialog with its
	 * spinner hidden, then asks for the runtime permissions. A failure while asking is only
	 * logged.
	 */
	public void buffering(){
		session.setgreetingtype("enablebackbutton", "false");
		dialog3  = new Dialog(this,R.style.ransparent);
		dialog3 .setContentView(R.layout.buffering);		
		dialog3 .getWindow().setLayout(screenwidth, screenheight);
		CricleProgressBarCustom progressbar=(CricleProgressBarCustom)dialog3.findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);
		dialog3.show();
		// Returning true consumes every key, back included, so the user cannot dismiss the dialog;
		// only the permission result cancels it.
		dialog3.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override	
			public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
				return true;
			}
		});
		try{
			requeststoragepermission();
		}
		catch (Exception e)
		{
			Log.w("deepak--> DEBUG", e);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (permsRequestCode) {
		case RequestPermissionCode:
			// The dialog is closed whatever the user chose; a failure while closing it is printed
			// and the results are still read.
			try{dialog3 .cancel();}catch(Exception e){e.printStackTrace();}
			if(grantResults.length>0){
				// Indices follow the order of the array in requeststoragepermission; of these
				// results only writecontactPermission is acted on.
				boolean callphonePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				boolean phonestatePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
				boolean callogPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
				boolean readcontactPermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;
				boolean writecontactPermission = grantResults[4] == PackageManager.PERMISSION_GRANTED;
				// Index 4 holds the WRITE_CONTACTS result, given the request order.
				if (writecontactPermission) {
					// The contact's name is the session's company name and its number the value
					// stored under "selectedvirtualnumber"; the third argument is passed as empty.
					try{createcontact(session.getcompanyname(),session.GetGreetingType("selectedvirtualnumber"),"");}catch(Exception e){e.printStackTrace();}
				}
			}
			break;   
		}
	}

	public void requeststoragepermission(){
		// From API 23 the contact is written only after the user answers, in
		// onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= 23 ){
			requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE,android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.READ_CALL_LOG,android.Manifest.permission.READ_CONTACTS,android.Manifest.permission.WRITE_CONTACTS,android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);
		}else{
			try{createcontact(session.getcompanyname(),session.GetGreetingType("selectedvirtualnumber"),"");}catch(Exception e){e.printStackTrace();}
		}
	}

	/**
	 * Inserts one contact with a display name and a mobile number by sending three insert
	 * operations to the contacts provider as one batch.
	 */
	public void createcontact(String contactname, String contactnumber, String promotionsmscontactmatched){
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// The list is still empty, so this is 0: the index of the raw contact insert whose
		// resulting id the two data rows back-reference.
		int rawContactID = operationList.size();
		operationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						rawContactID).withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
						).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,contactname).build());
		operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						rawContactID).withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
						).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,contactnumber).withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		// Asking the Contact provider to create a new contact
		try {
			// applyBatch runs the operations in order; an error, such as a SecurityException when
			// contact writing is not granted, is printed and the method returns normally.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
		} catch(Exception e) {
			e.printStackTrace();	
		}
	}
}
