/*
 * Lets the user pick a client to start a note for, or type a number. showContacts fills
 * contacslist with "name$digits" entries built from the clients in the app database. Typing
 * rebuilds contacslist2 as a case-insensitive substring filter and sets seacrhing so the adapter
 * shows it; it also reveals the text action when exactly ten digits are typed. Tapping a row, or
 * that text, turns the number into 11 digits and stores it, its customer id and routing flags in
 * SessionManager before starting Contactinfo. A device-contacts loader and a static formatter used
 * by the adapter are also defined here.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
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

public class Newnote extends Activity{
	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	ImageView backbutton;
	TextView newnote;
	EditText phonenumber;
	ListView mobilecontactslistview;
	SessionManager session;
	AppDatabaseHelper helper;
    /**
     * All entries, stored as "name$digits"; contacslist2 is the filtered subset, and seacrhing
     * picks which of the two the adapter reads.
     */
    List contacslist=new ArrayList();
    List contacslist2=new ArrayList();
	boolean seacrhing=false;
	TextView text;
	/**
	 * Client rows from the database: index 0 is passed to getphonenumberonly, and indexes 1 and 2
	 * make up the display name.
	 */
	public ArrayList<String[]> adapterListTwo;
	String backToLayout = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newnote);

		session = new SessionManager(getApplicationContext());
		helper = new AppDatabaseHelper(Newnote.this);

		Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "HelveticaNeue Light.ttf");
		backbutton = (ImageView) findViewById(R.id.backbutton);
		newnote = (TextView) findViewById(R.id.newnote);
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		text = (TextView) findViewById(R.id.text);
		mobilecontactslistview = (ListView) findViewById(R.id.mobilecontactslistview);

		// Loads the database clients directly, so no contacts permission is requested at this
		// point.
		showContacts();
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The session flag is set here and again inside onBackPressed.
				session.setgreetingtype("inboundcallpause", "false");
				onBackPressed();
			}
		});
        
		phonenumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Resizes the window for the soft keyboard; returning false lets the EditText
				// handle the touch as usual.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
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
				// The filter is rebuilt from contacslist on each edit and matches the typed text
				// anywhere in "name$digits", ignoring case. Empty text clears seacrhing, so the
				// full list comes back.
				contacslist2=new ArrayList();
				String searchtext=phonenumber.getText().toString();
				for(Object s1 : contacslist) {
				    if(s1.toString().toUpperCase().contains(searchtext.toUpperCase())) {
				    	contacslist2.add(s1);
				    }
				}
				if(searchtext.length()>0){
					seacrhing=true;
				}else{
					seacrhing=false;
				}

				// A fresh adapter is set each time, and its getCount re-reads the current state.
				CustomerAdapterMobileContacts adapter = new CustomerAdapterMobileContacts();
				mobilecontactslistview.setAdapter(adapter);

				// p counts the non-digit characters. The text action is shown (0 is VISIBLE) only
				// when the field holds digits alone and exactly ten of them, such as "2345678901";
				// any other character or length hides it (4 is INVISIBLE). This check runs whether
				// or not any entries match.
				int p=phonenumber.getText().toString().replaceAll("[0-9]","").length();
				if(p==0){
					int p1=phonenumber.getText().toString().length();
					if(p1==10){
						text.setVisibility(0);
					}else{
						text.setVisibility(4);
					}
				}else{
					text.setVisibility(4);
				}

				}catch (Exception e) {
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
				// The row's number view holds the formatted number, such as "+1 (234)-567-8901",
				// which strips to "12345678901". A 10-digit result gets a leading "1", and only 11
				// digits go on.
				String phno=((TextView)view.findViewById(R.id.contactnumber)).getText().toString().replaceAll("[^0-9]+","");
				if(phno.length()==10){
					phno="1"+phno;
				}

				if(phno.length()==11){
					try{
						// The intent carries no extras, so the number, the customer id and the
						// "notes" routing value reach Contactinfo only through the session.
						session.setgreetingtype("comingfromhome", "true");
						session.setgreetingtype("fromhome", "notes");
						session.setgreetingtype("comingfromhomepage", "true");
						Intent it=new Intent(Newnote.this,Contactinfo.class);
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
				// Same flow applied to the typed text; the action is visible only for 10 digits,
				// which become 11 here.
				String phno=phonenumber.getText().toString().replaceAll("[^0-9]+","");
				if(phno.length()==10){
					phno="1"+phno;
				}

				if(phno.length()==11){
					try{
						session.setgreetingtype("comingfromhome", "true");
						session.setgreetingtype("fromhome", "notes");
						session.setgreetingtype("comingfromhomepage", "true");
						Intent it=new Intent(Newnote.this,Contactinfo.class);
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
	 * Runs only when the client count is positive, so an empty database leaves the list without an
	 * adapter. Each client's number from getphonenumberonly is cut down to digits, and duplicate
	 * entries are skipped.
	 */
	public void showContacts(){
		if(helper.getclientscount()>0){
			adapterListTwo=helper.getclients();
			try{
				for(int i=0;i<adapterListTwo.size();i++){
					try{
						String[] cardarray=adapterListTwo.get(i);
						String namevalue=cardarray[1]+" "+cardarray[2];
						if(!contacslist.contains(namevalue.trim()+"$"+helper.getphonenumberonly(cardarray[0]).replaceAll("[^0-9]", ""))){
							contacslist.add(namevalue.trim()+"$"+helper.getphonenumberonly(cardarray[0]).replaceAll("[^0-9]", ""));
						}
					}catch(Exception ex){
						// A failing client row is logged, and the loop moves on to the next one.
						ex.printStackTrace();
					}
				}
				 CustomerAdapterMobileContacts customgriddapter = new CustomerAdapterMobileContacts();
		         mobilecontactslistview.setAdapter(customgriddapter);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads phone rows from the device contacts, sorted by upper-cased display name. contactnum
	 * joins the numbers of the current name group with "N", and a number contained in that string,
	 * or containing it, is skipped. Unlike the database path, no digit-length check is applied
	 * here. Reading the provider needs READ_CONTACTS.
	 */
	public void showMobileContacts(){
        Cursor phones = getContentResolver().query(
        		ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, "UPPER("+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +") ASC");
        String contactname="";
        String contactnum="";
        while (phones.moveToNext())
        {
        	String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        	String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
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
        	
        	// Numbers are stored as digits only, and exact duplicate entries are not added again.
        	if(!contacslist.contains(name+"$"+phoneNumber.replaceAll("[^0-9]", ""))){
		        contacslist.add(name+"$"+phoneNumber.replaceAll("[^0-9]", ""));
    		}	
        }
        
        CustomerAdapterMobileContacts customgriddapter = new CustomerAdapterMobileContacts();
        mobilecontactslistview.setAdapter(customgriddapter);
    }
    
    @Override
	 public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
       switch (requestCode) {
       case PERMISSIONS_REQUEST_READ_CONTACTS:
               // Permission granted: load the contacts
               if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
               	showContacts();
               else {
               	Toast.makeText(this, "Until you grant the permission, we cannot display the names", Toast.LENGTH_SHORT).show();
               }
       }
	}
    
	/**
	 * Formats digit-only strings longer than two characters according to their length. 11 digits,
	 * as in "12345678901", become "+1 (234) 567-8901"; 10 digits, as in "2345678901", become "+1
	 * (234)-567-8901"; 12 digits, as in "123456789012", become "+12 3456789012". Any other input
	 * is returned unchanged. Each formatted result is 17 characters long, so only one branch ever
	 * applies.
	 */
	public static String numberformat(String str){
    	if(str.matches("^[0-9]*$") && str.length()>2){
    		if(str.length()==11){
        		str="+1 ("+str.substring(1, 4)+") "+str.substring(4, 7)+"-"+str.substring(7);
        	}
        	if(str.length()==10){
        		str="+1 ("+str.substring(0, 3)+")-"+str.substring(3, 6)+"-"+str.substring(6);
        	}
        	if(str.length()==12){
        		str="+"+str.substring(0, 2)+" "+str.substring(2);
        	}
    	}
    	return str;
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
	    super.onBackPressed();
	    // The session flag is written after super.onBackPressed has started finishing the
	    // activity.
	    session.setgreetingtype("inboundcallpause", "false");
	}
    
    class CustomerAdapterMobileContacts extends BaseAdapter {

    	/**
    	 * The count comes from the same list that getView reads, so positions stay in range.
    	 */
    	public int getCount() {
        	if(seacrhing){
        		return contacslist2.size();
        	}else{
        		return contacslist.size();
        	}
        }

        /**
         * Items and ids are unused here, since row clicks read the number from the row's view text
         * instead.
         */
        public Object getItem(int position) { return null; }
        public long getItemId(int pos) { return 0; }

        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Recycled rows are reused, so the name and number text is overwritten on each call.
        	if (convertView == null)
				convertView = inflater.inflate(R.layout.contactsmobilelistrow, null, false);
			
			TextView viewcontactname = (TextView) convertView.findViewById(R.id.contactname);
			TextView viewcontactidview = (TextView) convertView.findViewById(R.id.contactidview);
			TextView viewcontactnumber = (TextView) convertView.findViewById(R.id.contactnumber);
        	String itemcusdetails="";
        	if(seacrhing){
        		itemcusdetails=""+contacslist2.get(position);
        	}else{
        		itemcusdetails=""+contacslist.get(position);
        	}
			
    		if (!TextUtils.isEmpty(itemcusdetails)) {
				try {
					// A limit of -1 keeps an empty trailing number. An entry without "$" throws on
					// items[1]; the error is logged, and the row keeps its recycled text.
					String[] items= itemcusdetails.split("\\$", -1);
					String itemid = items[0];
					String itemname = items[1];
						
					viewcontactname.setText(itemid);
		        	// The number is shown through numberformat, and the row click later strips
		        	// that formatted text back down to digits.
		        	viewcontactnumber.setText(numberformat(itemname));
		        	// When the name is just the number with spaces, +, parentheses or hyphens, the
		        	// bare digits are shown as the name; here the number line stays visible.
		        	if(itemid.replaceAll("[ +()-]","").equalsIgnoreCase(itemname)){
						viewcontactname.setText(itemid.replaceAll("[ +()-]", ""));
		        	}
					} catch (Exception e) {
						Log.e("Exception : ", e.toString());
					}
				}
			return convertView;
        }
    }

}
