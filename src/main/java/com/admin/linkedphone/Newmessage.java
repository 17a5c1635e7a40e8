/*
 * Lets the user pick a recipient for a new message, either by choosing from a list or by typing a
 * number. The list comes from agents in the app database when the session's "newtexttype" is
 * "p2p", and from the device's phone contacts otherwise; both sources fill contacslist with
 * "name$digits" strings, which the inner adapter renders. Typing in the number field rebuilds
 * contacslist2 as a case-insensitive substring filter and sets seacrhing so the adapter reads the
 * filtered list. Tapping a row, or the text view, turns the number into 11 digits, writes it and
 * routing flags into SessionManager, and then starts Contactinfo with an intent that carries no
 * extras.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Newmessage extends Activity{
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	ImageView backbutton;
	TextView newmessage,to,text;
	EditText phonenumber;
	ListView mobilecontactslistview;
	SessionManager session;
	AppDatabaseHelper helper;
    /**
     * Full list of entries, each "name$digits"; contacslist2 holds the subset that matches the
     * search text, and seacrhing chooses which of the two the adapter reads.
     */
    List contacslist=new ArrayList();
    List contacslist2=new ArrayList();
	boolean seacrhing=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmessage);

		session = new SessionManager(getApplicationContext());
		helper = new AppDatabaseHelper(Newmessage.this);

		Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "HelveticaNeue Light.ttf");
		backbutton = (ImageView) findViewById(R.id.backbutton);
		newmessage = (TextView) findViewById(R.id.newmessage);
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		to = (TextView) findViewById(R.id.to);
		to.setTypeface(typefaceLight);
		text = (TextView) findViewById(R.id.text);
		text.setTypeface(typefaceLight);
		mobilecontactslistview = (ListView) findViewById(R.id.mobilecontactslistview);

		// In "p2p" mode the list comes from agents in the local database, so the device contacts
		// are not queried and no contacts permission is requested.
		if(session.GetGreetingType("newtexttype").equalsIgnoreCase("p2p")){
			new ArrayList();
			contacslist = new ArrayList();
			ArrayList allagentlist=helper.getagents();
			// The adapter is set only when at least one agent exists; with none, the list view is
			// left without an adapter.
			if(allagentlist.size()>0){
				for(int m=0;m<allagentlist.size();m++){
					String[] tdarray=(String[]) allagentlist.get(m);
					// Columns 1 and 2 of each agent row are joined with a space, and trim removes
					// the leftover space when one of them is empty.
					String n=tdarray[1]+" "+tdarray[2];

					contacslist.add(n.trim()+"$"+helper.getagentphonenumberonly(tdarray[0]));
				}
				CustomerAdapterMobileContacts customgriddapter = new CustomerAdapterMobileContacts();
	            mobilecontactslistview.setAdapter(customgriddapter);
			}
		}else{
			showContacts();
		}

		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
		phonenumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switches the window to resize for the soft keyboard; returning false lets the
				// EditText still handle the touch and take focus.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
				phonenumber.setFocusableInTouchMode(true);
				return false;
			}
		});
        
		phonenumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
			private boolean backspacingFlag = false;
			private boolean editedFlag = false;
			private int cursorComplement;

			@Override
			public void afterTextChanged(Editable s) {
				try{
				// The filter is rebuilt from the full list on each edit. An entry matches when its
				// whole "name$digits" string contains the typed text, ignoring case, so names and
				// number fragments both match; for example, typing "567" matches
				// "Ann$12345678901".
				contacslist2=new ArrayList();
				String searchtext=phonenumber.getText().toString();
				for(Object s1 : contacslist) {
				    if(s1.toString().toUpperCase().contains(searchtext.toUpperCase())) {
				    	contacslist2.add(s1);
				    }
				}
				// Empty text turns searching off, so the adapter falls back to the full list.
				if(searchtext.length()>0){
					seacrhing=true;
				}else{
					seacrhing=false;
				}

				// A fresh adapter is set instead of notifying the old one; its getCount re-reads
				// seacrhing and the lists each time it is called.
				CustomerAdapterMobileContacts adapter = new CustomerAdapterMobileContacts();
				mobilecontactslistview.setAdapter(adapter);
				// The text action is reconsidered only when nothing matches; while there are
				// matches, its visibility stays as it was last set. 0 is VISIBLE and 4 is
				// INVISIBLE: the action shows when the typed text holds 10 or 11 digits, not
				// counting formatting characters, so "(234) 567-8901" strips to 10 digits and
				// shows it.
				if(contacslist2.size()<1){
					int p=phonenumber.getText().toString().replaceAll("[^0-9]+","").length();
					if(p>0){
						if(phonenumber.getText().toString().replaceAll("[^0-9]+","").length()==11 
							|| phonenumber.getText().toString().replaceAll("[^0-9]+","").length()==10){
							text.setVisibility(0);
						}else{
							text.setVisibility(4);
						}
					}else{
						text.setVisibility(4);
					}
				}
				}catch (Exception e) {
				    // Any exception during filtering is logged, and the list keeps whatever
				    // adapter was set last.
				    e.printStackTrace();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
		});

		mobilecontactslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The number is read from the tapped row's number view, so filtered and unfiltered
				// rows are handled alike. It is stripped to digits, and 10 digits get a leading
				// "1": "(234) 567-8901" becomes "2345678901" and then "12345678901". Any other
				// length is ignored without feedback.
				String phno=((TextView)view.findViewById(R.id.contactnumber)).getText().toString().replaceAll("[^0-9]+","");
				if(phno.length()==10){
					phno="1"+phno;
				}

				if(phno.length()==11){
					try{
						// The intent carries no extras, so these session values are how the chosen
						// number and its customer id, looked up by the 11-digit number, reach
						// Contactinfo.
						session.setgreetingtype("messagenumber", phno);
						session.setgreetingtype("comingfromhome", "true");
                        session.setgreetingtype("fromhome", "messages");
                        session.setgreetingtype("comingfromhomepage", "true");
                        
						Intent it=new Intent(Newmessage.this,Contactinfo.class);
						session.setgreetingtype("selectedcustomernumber", phno);
                        session.setgreetingtype("customerid", helper.getcontactid(phno));
						startActivity(it);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		});

		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same normalisation and session writes as a row tap, but applied to the typed
				// text; only 10 or 11 digits go on.
				String phno=phonenumber.getText().toString().replaceAll("[^0-9]+","");
				if(phno.length()==10){
					phno="1"+phno;
			 	}

				if(phno.length()==11){
					try{
						session.setgreetingtype("messagenumber", phno);
						session.setgreetingtype("comingfromhome", "true");

                        session.setgreetingtype("fromhome", "messages");
                        session.setgreetingtype("comingfromhomepage", "true");
						Intent it=new Intent(Newmessage.this,Contactinfo.class);
						session.setgreetingtype("selectedcustomernumber", phno);
                        session.setgreetingtype("customerid", helper.getcontactid(phno));
						startActivity(it);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

		});
	}
	
	/**
	 * Reads every phone row from the contacts provider, sorted by upper-cased display name so that
	 * rows for one name arrive together; it needs READ_CONTACTS, which showContacts checks before
	 * calling it.
	 */
	public void showMobileContacts(){
        Cursor phones = getContentResolver().query(
        		ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, "UPPER("+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +") ASC");
        String contactname="";
        String contactnum="";
        while (phones.moveToNext())
        {
        	try{
        	
        	String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        	String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        	// contactname and contactnum track the current name group, and contactnum collects
        	// that group's numbers joined by "N". A row is skipped when its number is contained in
        	// that string or contains it, so "234-567-8901" after "+1 234-567-8901" is dropped. A
        	// new name starts a new group.
        	if(contactname.equalsIgnoreCase(name)){
        		// skip numbers already seen for the same contact
        		if(contactnum.contains(phoneNumber) || phoneNumber.contains(contactnum)){
        			continue;
        		}
        		contactnum=contactnum+"N"+phoneNumber;
        	}else{
        		contactname=name;
        		contactnum=phoneNumber;
        	}
        	
        	// Only numbers with 10 or 11 digits are listed, and they are stored as digits only; an
        	// identical "name$digits" entry is not added twice.
        	if(phoneNumber.replaceAll("[^0-9]", "").length()==10 || phoneNumber.replaceAll("[^0-9]", "").length()==11){
        		if(!contacslist.contains(name+"$"+phoneNumber.replaceAll("[^0-9]", ""))){
    		        contacslist.add(name+"$"+phoneNumber.replaceAll("[^0-9]", ""));
        		}	
    		}

        	}catch (Exception e) {
				// A failing row is logged and skipped, and the loop goes on with the next one.
				e.printStackTrace();
				}
        }
        
        // The adapter is set once, after the cursor has been read to the end.
        CustomerAdapterMobileContacts customgriddapter = new CustomerAdapterMobileContacts();
        mobilecontactslistview.setAdapter(customgriddapter);
    }
	
	private void showContacts() {
        // On API 23 and later, contacts are read only once READ_CONTACTS is granted; otherwise the
        // permission is requested and loading resumes in onRequestPermissionsResult. Older
        // versions grant the permission at install time, so the contacts load directly.
        if (Build.VERSION.SDK_INT >= 23) { // Check Permissions Now
        	if (checkSelfPermission(Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED) {
        		requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
            	showMobileContacts();
            }
        }else{
        	showMobileContacts();
        }
    }
	
	@Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        switch (requestCode) {
        // On a grant, showContacts runs again, the check now passes, and the contacts load; a
        // denial or an empty result shows a toast and leaves the list empty.
        case PERMISSIONS_REQUEST_READ_CONTACTS:
                // Permission granted: load the contacts
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                	showContacts();
                else {
                	Toast.makeText(this, "Until you grant the permission, we cannot display the names", Toast.LENGTH_SHORT).show();
                }
        }
	}
    
    @Override
	public void onBackPressed() {
    	try{
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught, so back navigation still goes ahead.
			keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	    // The session flag is reset before the activity finishes.
	    session.setgreetingtype("inboundcallpause", "false");
	    super.onBackPressed();
	}
    
    class CustomerAdapterMobileContacts extends BaseAdapter {

    	/**
    	 * The count must come from the same list that getView reads, chosen by seacrhing;
    	 * otherwise positions could go out of range.
    	 */
    	public int getCount() {
        	if(seacrhing){
    		  return contacslist2.size();  
    		}else{
      		  return contacslist.size();   
    		}
        }

        /**
         * Items and ids are unused here, since row clicks read the number from the row's view
         * instead.
         */
        public Object getItem(int position) { return null; }
        public long getItemId(int pos) { return 0; }

        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Recycled rows are reused, so everything set below, including visibility, has to be
        	// set again on every call.
        	if (convertView == null)
				convertView = inflater.inflate(R.layout.contactsmobilelistrow, null, false);
			
			TextView viewcontactname = (TextView) convertView.findViewById(R.id.contactname);
			TextView viewcontactnumber = (TextView) convertView.findViewById(R.id.contactnumber);
	        
        	String itemcusdetails="";
        	if(seacrhing){
        		itemcusdetails=""+contacslist2.get(position);
        	}else{
        		itemcusdetails=""+contacslist.get(position);
        	}
			
    		// A "name$" entry gives an empty number. An entry with no "$" throws on items[1];
    		// that is caught and logged, and the row keeps whatever text the recycled view had.
    		if (!TextUtils.isEmpty(itemcusdetails)) {
				try {
					// A limit of -1 keeps a trailing empty field, so "name$" still splits into two
					// parts.
					String[] items= itemcusdetails.split("\\$", -1);
					String itemid = items[0];
					String itemname = items[1];
						
					viewcontactname.setText(itemid);
		        	viewcontactnumber.setText(itemname);
		        	
		        	// When the name is just the number with formatting characters (spaces, +,
		        	// parentheses, hyphens), the bare digits are shown as the name and the number
		        	// line is hidden. For example, the name "+1 (234) 567-8901" with the digits
		        	// "12345678901" shows as "12345678901". The hidden view still holds the text
		        	// that the row click reads.
		        	if(itemid.replaceAll("[ +()-]","").equalsIgnoreCase(itemname)){
						viewcontactname.setText(itemid.replaceAll("[ +()-]", ""));
		        		viewcontactnumber.setVisibility(View.GONE);
		        	}else{
		        		viewcontactnumber.setVisibility(View.VISIBLE);
		        	}
					} catch (Exception e) {
						Log.e("Exception : ", e.toString());
					}
				}
			return convertView;
        }
    }

}
