/*
 * Reacts to phone-state broadcasts by moving flags kept through SessionManager. Ringing takes
 * pending push data from "receiveddata" into "receiveddata2" and swaps the incoming notification
 * (id 5) for an ongoing one (id 88). Idle clears that data and both notifications. After a flagged
 * inbound call it also rebuilds the device contact for "numbertoupdate" and may report an offcall
 * state from a background thread. Off-hook marks the customer as on a call. The session and helper
 * fields are assigned at the start of onReceive, and the other instance methods read them, so
 * those methods need onReceive to have run on this instance.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCallReceiver extends WakefulBroadcastReceiver {
	SessionManager session;
	Context context;
	AppDatabaseHelper helper;
	@Override
	public void onReceive(Context context, Intent intent) {
		session = new SessionManager(context);
		helper = new AppDatabaseHelper(context);
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo internet = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String ongoinnumber = "";
		// The intent's state extra selects one of three branches, and any other value does
		// nothing.
		if (intent.getStringExtra("state").equals(

				TelephonyManager.EXTRA_STATE_RINGING)) {
			session.setgreetingtype("","false");
			// Pending push data is taken only when neither the "oncall" nor the "ongoigcallflag"
			// flag is "true"; otherwise ongoinnumber stays empty.
			if (!session.GetGreetingType("oncall").equalsIgnoreCase("true")) {
				ServiceHandler sh = new ServiceHandler();
				if (!session.GetGreetingType("ongoigcallflag")
						.equalsIgnoreCase("true")) {
					ongoinnumber = session.GetGreetingType("receiveddata");
				}
			}
			JSONObject jsonObj;
			try {
				// An empty or one-character value means nothing is pending, and unparsable JSON
				// throws here before the keys are moved.
				if (ongoinnumber.length() > 1) {
					jsonObj = new JSONObject(ongoinnumber);
					// Moving the data from "receiveddata" to "receiveddata2" consumes it, so a
					// second ringing event shows nothing. Off-hook reads "receiveddata2" and idle
					// clears it.
					session.setgreetingtype("receiveddata", "");
					session.setgreetingtype("receiveddata2", ongoinnumber);
					try {
						
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Id 5 is the incoming-call notification posted by Notification, which
						// Notification2 replaces with the ongoing one.
						notificationManager.cancel(5);
						
						Notification2(context);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (intent.getStringExtra("state").equals(
				TelephonyManager.EXTRA_STATE_IDLE)) {
			try {
				
				// A failure here is only logged, so the rest of the idle cleanup still runs.
				helper.deletetablecomments2();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			session.setgreetingtype("receiveddata2", "");
			NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(5);
			// Id 88 is the ongoing-call notification from Notification2, removed when the line
			// goes idle.
			notificationManager.cancel(88);
			
			try {
				if (session.GetGreetingType("inboundcalling")
						.equalsIgnoreCase("true")) {
					session.setgreetingtype("inboundcalling", "false");
					session.setgreetingtype(
							"selectedcustomernumberfrompush", "");
					// && binds tighter than ||, so this passes on API 23+ with WRITE_CONTACTS
					// granted, or on any API below 23. For example, SDK 22 passes without a
					// runtime check.
					if (Build.VERSION.SDK_INT >= 23
							&& context
									.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
									== PackageManager.PERMISSION_GRANTED
							|| Build.VERSION.SDK_INT < 23) {
						try {
							// Removes the contact found for the number, then creates one named
							// after the session's company. The create runs whether or not a match
							// was deleted.
							deleteContact(
									context,
									session.GetGreetingType("numbertoupdate"),
									session.GetGreetingType("existedcontactname"));

							createcontact(session.getcompanyname(),
									session.GetGreetingType("numbertoupdate"),
									"", context);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Off-hook sets "customerisoncall" to "true", so an answered call skips
						// this report. The flag is cleared only after this check.
						if (!session.GetGreetingType("customerisoncall")
								.equalsIgnoreCase("true")) {
							new Thread(new Runnable() {
								public void run() {
									try {
										// The thread reads the session when it wakes, one second
										// later, so it sees "incomingnumber" as it is then, not as
										// it was during this broadcast.
										Thread.sleep(1000);
										callservletatend((String) session
												.getUserDetails().get("phone"));
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
							}).start();
						}
					}

				}
				// Resets the inbound flag whether or not the branch above ran.
				session.setgreetingtype("inboundcalling", "false");
				session.setgreetingtype("inboundcalling", "false");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			session.setgreetingtype("customerisoncall", "false");
			if (!session.GetGreetingType("ongoigcallflag")
					.equalsIgnoreCase("true")) {
			}
		} else if (intent.getStringExtra("state").equals(
				TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			JSONObject jsonObj;
			try {
				// Read by the next idle event to suppress the offcall report.
				session.setgreetingtype("customerisoncall", "true");
				if (session.GetGreetingType("receiveddata2").length() > 1) {
					jsonObj = new JSONObject(session
							.GetGreetingType("receiveddata2"));
				}

			} catch (JSONException e1) {

				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts Screenpop1Activity immediately with "kill" set, then posts the incoming-call
	 * notification as id 5. Its title comes from getcustomername on the session's
	 * "incomingnumber", so the session field must already be set.
	 */
	public void Notification(Context context) {
		
		PendingIntent pendingIntent = null;
		String title = "title";
		String text = "texzt";
		Intent notificationIntent = new Intent(context, Contactinfo.class);
		notificationIntent.putExtra("title", title);
		notificationIntent.putExtra("text", text);

	Intent intent = new Intent(context, Screenpop1Activity.class);
	intent.putExtra("kill", "true");
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	context.startActivity(intent);


    pendingIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK );
		
		
		// Create your pending intents
		Intent acceptIntent = new Intent(context, callanswer.class);
		Intent dismissIntent = new Intent(context, Contactinfo.class);

		// Add values to your intents
		Bundle acceptBundle = new Bundle();
		// userAnswer 1 marks accept and 2 marks dismiss. The two broadcasts share request code
		// 12345 but target different components.
		acceptBundle.putInt("userAnswer", 1);
		acceptIntent.putExtras(acceptBundle);

		Bundle dismissBundle = new Bundle();
		dismissBundle.putInt("userAnswer", 2);
		dismissIntent.putExtras(dismissBundle);

		PendingIntent actionAcceptIntent = PendingIntent.getBroadcast(context,
				12345, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent actionDismissIntent = PendingIntent.getBroadcast(context,
				12345, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (Build.VERSION.SDK_INT >= 21)
			builder.setSmallIcon(R.drawable.linkedphonelogocircle);
		else
			builder.setSmallIcon(R.drawable.linkedphonelogocircle);

		builder.setTicker("").setColor(
				context.getResources().getColor(R.color.black))
				.setContentTitle(
						(getcustomername(session
								.GetGreetingType("incomingnumber"))))
				.setContentText("Incoming Call")
				.setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_ALL)

				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setPriority(Notification.PRIORITY_HIGH)
				.setAutoCancel(true);
		// Get an instance of the NotificationManager service
		NotificationManager nmScanAck = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification nScanAck = builder.build();
		// Id 5 is the one cancelled on ringing and idle.
		nmScanAck.notify(5, nScanAck);

	}

	/**
	 * Returns the current instant in GMT at millisecond precision, whatever the device time zone.
	 */
	public String getTime() {
		Date date = Calendar.getInstance().getTime();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String formattedDate = dateFormat.format(date);

		return formattedDate;
	}

	public String getcustomername(String number) {
		String contactname = "Unknown";
		// The session keeps numbers as a "$"-delimited string, and wrapping the number in "$"
		// forces a whole-entry match. For example, "123" does not match "$91234$".
		if (session.GetGreetingType("allphonenumbers").contains("$" + number + "$")) {

			JSONObject json = null;
			String str_customercontacts = session
					.GetGreetingType("customercontacts");
			JSONArray customer = null;
			try {
				json = new JSONObject(str_customercontacts);
				customer = json.getJSONArray("customer");
				if (customer.length() > 0) {

					// No loop breaks, so if several customers list the number, the last one wins.
					// If the number is listed but no entry matches, or the JSON fails, the result
					// stays "Unknown".
					for (int i = 0; i < customer.length(); i++) {
						JSONObject c = customer.getJSONObject(i);

						JSONArray contacts = c.getJSONArray("phoneNumber");
						if (contacts.length() > 0) {
							for (int j = 0; j < contacts.length(); j++) {
								JSONObject item = contacts.getJSONObject(j);
								if(item.getString("phonenumber").equalsIgnoreCase(number)){
									contactname = c.getString("firstName") + " " + c.getString("lastName");
									contactname=caseFirst(contactname);
								}

							}
						}
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		} else if(session.GetGreetingType("teamnumbers").contains("$" + number + "$")) {
			JSONObject json = null;
			String str_companycontacts = session.GetGreetingType("companycontacts");
			JSONArray team = null;

			try {
				json = new JSONObject(str_companycontacts);
				team = json.getJSONArray("team");
				if (team.length() > 0) {
					for (int i = 0; i < team.length(); i++) {
						JSONObject c = team.getJSONObject(i);
						if (c.getString("phoneNumber").equalsIgnoreCase(number)) {

							contactname = c.getString("firstName") + " " + c.getString("lastName");
							// Trimming drops the space left by an empty last name, e.g. "Ann "
							// becomes "Ann"; the customer branch does not trim.
							contactname=contactname.trim();
							contactname=caseFirst(contactname);

						}
					}

				}

			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
		else{
			// A number in neither list is shown as the raw number.
			contactname=number;
		}
		if(number=="testuser10000001"){
			System.out.println(number);
		}
		return contactname;
	}

	/**
	 * Reports an oncall state for agentnumber and the session's "incomingnumber" by passing the
	 * built query URL to ServiceHandler.makeServiceCall.
	 */
	public void callservlet(String agentnumber) {
		ServiceHandler sh2 = new ServiceHandler();
		String url2 = "https://api.service.example/Mobile_Android_Version9/AgentCalleState?agentnumber="
				+ agentnumber
				+ "&callstate=oncall&customernumber="
				+ session.GetGreetingType("incomingnumber");
		sh2.makeServiceCall(url2);
	}

	/**
	 * Same as callservlet but with callstate=offcall. Onreceive calls it on idle with the user's
	 * phone number.
	 */
	public void callservletatend(String agentnumber) {
		ServiceHandler sh2 = new ServiceHandler();
		String url2 = "https://api.service.example/Mobile_Android_Version9/AgentCalleState?agentnumber="
				+ agentnumber
				+ "&callstate=offcall&customernumber="
				+ session.GetGreetingType("incomingnumber");
		sh2.makeServiceCall(url2);
	}

	/**
	 * Copies the push-selected number into the session keys read by the screen it opens, then
	 * posts an undismissable "Ongoing Call" notification as id 88 that opens ActiveCalls.
	 */
	public void Notification2(Context context) {
		try {
			// If the id lookup fails, "customerid" keeps its old value and the rest still runs.
			session.setgreetingtype("customerid", helper.getcontactid(session
					.GetGreetingType("selectedcustomernumberfrompush")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		session.setgreetingtype("inboundpushnotification", "true");
		session.setgreetingtype("selectedcustomernumber",
				session.GetGreetingType("selectedcustomernumberfrompush"));
		session.setgreetingtype("selectedcustomernumberfrompush",
				session.GetGreetingType("selectedcustomernumberfrompush"));
		session.setgreetingtype("frominboundalert", "true");
		session.setgreetingtype("screepopisopened", "true");
		session.setgreetingtype("noteslistcurrentposition", "0");
		session.setgreetingtype("contacttype", "customer");
		session.setgreetingtype("fromhome", "notes");
		session.setgreetingtype("comingfromhomepage", "false");
		PendingIntent pendingIntent = null;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears id 1 before posting the ongoing notification.
		notificationManager.cancel(1);

		Intent notificationIntent = new Intent(context, ActiveCalls.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK );
			
			
		
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (Build.VERSION.SDK_INT >= 21)
			builder.setSmallIcon(R.drawable.linkedphonelogocircle);
		else
			builder.setSmallIcon(R.drawable.linkedphonelogocircle);

		// Defaults to the formatted number. If the helper's result is not JSON or has no "name",
		// the JSONException leaves this default.
		String text1 = numberformat2(session.GetGreetingType("selectedcustomernumberfrompush"));
		try{
			JSONObject configdata = new JSONObject(helper.getcontactname(session.GetGreetingType("selectedcustomernumberfrompush")));
			text1 = configdata.getString("name").trim();
			// A blank name falls back to the formatted number.
			if(text1.length()>0){
				
			}
			else{
				text1 = numberformat2(session.GetGreetingType("selectedcustomernumberfrompush"));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

		builder.setTicker("").setColor(
				context.getResources().getColor(R.color.black))
				.setContentTitle(text1).setContentText("Ongoing Call")
				.setContentIntent(pendingIntent)

				.setOngoing(true).setAutoCancel(false);
		NotificationManager notificationManager1 = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 88 is cancelled by the idle branch of onReceive.
		notificationManager1.notify(88, builder.build());

	}

	/**
	 * Looks the number up through PhoneLookup and deletes only the first matching contact, by its
	 * lookup key. Returns true after a delete and false when nothing matches or an exception
	 * occurs.
	 */
	public static boolean deleteContact(Context ctx, String phone, String name) {
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phone));
		Cursor cursor = ctx.getContentResolver().query(contactUri, null, null,
				null, null);
		try {
			if (cursor.moveToFirst()) {
				long mContactId = cursor.getCount();
				String lookupkey = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				Uri mUri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupkey);
				ctx.getContentResolver().delete(mUri, null, null);
			} else {
				return false;
			}
		} catch (Exception e) {
			System.out.println(e.getStackTrace());
			return false;
		} finally {
			// The finally block closes the cursor on every path, including the early false
			// returns.
			cursor.close();
		}
		return true;
	}

	public void createcontact(String name, String phone, String email,
			Context context) {
		// Batch of four inserts: a raw contact with no account, then name, mobile number and
		// organization rows. Each row refers back to the first insert by index 0 for its raw
		// contact id.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		int rawContactInsertIndex = ops.size();
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						name).build());

		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				.build());

		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
						email)
				.withValue(ContactsContract.CommonDataKinds.Organization.DATA4,
						"")
				.build());

		// Batch failures are only logged, so callers cannot tell whether the contact was created.
		try {
			context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only all-digit strings longer than two characters are changed. For example, "15551234567"
	 * becomes "+1 (555) 123-4567", "5551234567" becomes "+1 (555)-123-4567", and "915551234567"
	 * becomes "(555) 123-4567". Once formatted, a string is no longer 10–12 characters, so the
	 * later checks skip it. Empty or other lengths come back unchanged.
	 */
	public String numberformat2(String phno) {

		if (phno.matches("^[0-9]*$") && phno.length() > 2) {
			if (phno.length() == 11) {
				phno = "+1 (" + phno.substring(1, 4) + ") "
						+ phno.substring(4, 7) + "-" + phno.substring(7);
			}
			if (phno.length() == 10) {
				phno = "+1 (" + phno.substring(0, 3) + ")-"
						+ phno.substring(3, 6) + "-" + phno.substring(6);
			}
			if (phno.length() == 12) {
				phno = "(" + phno.substring(2, 5) + ") "
						+ phno.substring(5, 8) + "-" + phno.substring(8);
			}
		} 
		return phno;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String caseFirst(String chars) {
		return chars;
}
}
