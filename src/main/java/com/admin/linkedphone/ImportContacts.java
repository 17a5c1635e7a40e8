/*
 * Lists the device's contacts so one can be picked and handed to the NewUser screen through
 * SessionManager. onCreate opens a Contacts cursor sorted by upper-cased display name and starts
 * the importcontacts task, which turns each row into a "name$id$nothing$noemail" string. The
 * task's result replaces contacslist on the UI thread, and a CustomerAdapterMobileContacts renders
 * it. Typing in the phonenumber field filters contacslist into contacslist2, and the seacrhing
 * flag tells the adapter which list to show. Tapping a row reads the digits shown as its number
 * back as a contact id, queries name, phone and email rows for it, stores them in the session and
 * opens NewUser.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity holding the loaded entries, the search state and the views shared between onCreate, the
 * task and the adapter; every list entry is one string of four fields joined by "$".
 */
public class ImportContacts extends Activity {
    Dialog dialog3;
    /**
     * Palette picked by getcolorfont for the initial-letter avatar; each value is a "#RRGGBB"
     * string that Color.parseColor accepts.
     */
    String fontcolor1 = "#F72A18";
    String fontcolor2 = "#F78A18";
    String fontcolor3 = "#3D9970";
    String fontcolor4 = "#367BD4";
    String fontcolor5 = "#BD37FE";

    String fontcolor6 = "#FD6E6E";
    String fontcolor7 = "#CB1471";

    List<Bitmap> contactimage = new ArrayList<Bitmap>();
    List<String> nameofcontact = new ArrayList<String>();
    List<String> mobilenumber = new ArrayList<String>();

    RelativeLayout progressbarview;
    RelativeLayout contacticonrl;

    TextView to;
    TextView text;
    TextView phonenumber;

    TextView customername;
    TextView contactname, contactnumber, firstnametv, lastnametv;
    TextView emailview;
    TextView newmessage;
    TextView statustext;
    ImageView backbutton;
    importcontacts importcontactsbg;

    ImageView statusicon;

    ImageView contactpic;
    ImageView infobtn;

    /**
     * Opened in onCreate and read and closed by the importcontacts task, so it must be set before
     * the task is executed.
     */
    Cursor cursor = null;
    /**
     * Set in onCreate and used by the row click handler for its name, phone and email queries.
     */
    ContentResolver contactResolver = null;
    ListView mobilecontactslistview;
    AppDatabaseHelper helper;
    int screenwidth, screenheight;
    /**
     * Reused by queryContactBitmap for each photo lookup, so it holds only the most recent cursor.
     */
    Cursor photo;
    /**
     * Overwritten for every contact read in showMobileContacts.
     */
    String photoId;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Full list of encoded entries; it is replaced wholesale by showMobileContacts or by the
     * task's onPostExecute rather than filled in place.
     */
    List contacslist = new ArrayList();
    /**
     * Rebuilt on every edit of the search field from the entries of contacslist that contain the
     * typed text.
     */
    List contacslist2 = new ArrayList();
    /**
     * True while the search field is non-empty; decides whether the adapter reads contacslist2 or
     * contacslist.
     */
    boolean seacrhing = false;
    SessionManager session;
    /**
     * Wires the views and listeners, then opens the contacts cursor and starts the background
     * load; the progress view starts hidden and is shown by the task's onPreExecute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);
        session = new SessionManager(getApplicationContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();//initializing variables to fetch the screen height and width.
        screenwidth = dm.widthPixels;
        screenheight = dm.heightPixels;
        helper = new AppDatabaseHelper(ImportContacts.this);
        Typeface.createFromAsset(getAssets(), "HelveticaNeue Light.ttf");
        progressbarview = (RelativeLayout) findViewById(R.id.progressbarview);
        progressbarview.setVisibility(View.GONE);
        backbutton=(ImageView)findViewById(R.id.backbutton);
        infobtn=(ImageView)findViewById(R.id.infobtn);

        newmessage=(TextView)findViewById(R.id.newmessage);
        phonenumber=(TextView)findViewById(R.id.phonenumber);
        to=(TextView)findViewById(R.id.to);
        text=(TextView)findViewById(R.id.text);


        mobilecontactslistview=(ListView)findViewById(R.id.mobilecontactslistview);

        // The back button and onBackPressed do the same thing: clear the comingfromimport flag so
        // NewUser sees that no contact was picked, then open NewUser.
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setgreetingtype("comingfromimport","false");
                Intent i2=new Intent(ImportContacts.this,NewUser.class);
                startActivity(i2);

            }
        });
        infobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                directlinesdialog();
            }
        });
        // Switches the window to resize mode when the search field is touched, so the keyboard
        // shrinks the list instead of covering it; returning false lets the field handle the touch
        // normally.
        phonenumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                phonenumber.setFocusableInTouchMode(true);
                return false;
            }
        });

        // The formatting watcher's afterTextChanged is overridden, so the typed text is used only
        // as a filter.
        phonenumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            private boolean backspacingFlag = false;
            private boolean editedFlag = false;
            private int cursorComplement;

            @Override
            public void afterTextChanged(Editable text) {
                try{
                    // Each edit starts from a fresh list, so the filter always runs against the
                    // full contacslist rather than the previous result.
                    contacslist2 = new ArrayList();
                    String searchstring=phonenumber.getText().toString();
                    for (Object string : contacslist) {
                        // Matching is a case-insensitive substring test on the whole encoded
                        // entry, so typed text can hit the name, the number or id field, or the
                        // email. For example, "ma" keeps "Maple$42$nothing$noemail", and "no"
                        // matches every entry that carries the "nothing" or "noemail" placeholder.
                        if (string.toString().toUpperCase().contains(searchstring.toUpperCase()))
                        {
                            contacslist2.add(string);
                        }
                    }

                    // Clearing the field turns searching off, so the adapter goes back to the full
                    // list.
                    if(searchstring.length()>0){
                        seacrhing=true;
                    }
                    else {
                        seacrhing=false;
                    }


                    // A new adapter is set on every keystroke; its getCount and getView read the
                    // lists and the flag at call time.
                    CustomerAdapterMobileContacts customerAdapter2 = new CustomerAdapterMobileContacts();
                    mobilecontactslistview.setAdapter(customerAdapter2);
                    customerAdapter2.notifyDataSetChanged();

                }catch (Exception e)
                {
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

        // Rebuilds the picked contact from the provider rather than from the row text, keyed by
        // the digits shown in the row's number view.
        mobilecontactslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView contactnumber = (TextView) view.findViewById(R.id.contactnumber);
                TextView contactname = (TextView) view.findViewById(R.id.contactname);
                TextView emailView = (TextView) view.findViewById(R.id.emailview);

                // With the list built by the task, this text is the contact's _ID, so stripping
                // non-digits leaves the id to query by; a row showing "42" queries CONTACT_ID =
                // "42". A row built by showMobileContacts holds a phone number here instead.
                String contactName = contactnumber.getText().toString().replaceAll("[^0-9]+", "");


                String Mobilenumber = "";
                String Mobileemail = "";
                try {
                    ContentResolver cr = contactResolver;
                    String where =
                            ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ? AND " +
                                    ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";

                    String[] params = new String[]{
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            contactName
                    };

                    // Both names are cleared first so values from an earlier pick do not carry
                    // over.
                    session.setgreetingtype("contactnamefirst", "");
                    session.setgreetingtype("contactnamelast", "");
                    Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params,
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

                    // If several name rows exist, the last non-null given and family names are the
                    // ones left in the session. When the contact has no name row, both are left
                    // empty.
                    while (cur.moveToNext()) {

                        String firstNameTxt = "";

                        String lastNameTxt = "";

                        firstNameTxt = cur.getString(cur.getColumnIndex(
                                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        if (firstNameTxt != null) {
                            session.setgreetingtype("contactnamefirst", firstNameTxt);
                        }

                        lastNameTxt = cur.getString(cur.getColumnIndex(
                                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        if (lastNameTxt != null) {
                            session.setgreetingtype("contactnamelast", lastNameTxt);
                        }

                    }
                    cur.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the first phone row is kept; the length check skips every later row.
                try {
                    // Fetch the mobile contacts related information
                    Cursor pCur = contactResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactName}, null);
                    while (pCur.moveToNext()) {
                        if (Mobilenumber.length() < 1) {
                            Mobilenumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String phoneType = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // A null or non-numeric TYPE throws NumberFormatException here and
                            // ends the loop, but the number read just before is kept. This block
                            // catches only that exception type.
                            String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), Integer.parseInt(phoneType), "");
                            Log.d("TAG", type + " phone: " + Mobilenumber);
                        }

                    }
                    pCur.close();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {

                    // Fetch the email related information
                    Cursor emailCur = contactResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactName}, null);
                    // As with the phone, only the first email address is kept.
                    while (emailCur.moveToNext()) {
                        if (Mobileemail.length() < 1) {
                            Mobileemail = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                            int eType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            String emailType = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), eType, "");
                            Log.d("TAG", emailType + " email: " + Mobileemail);
                        }

                    }
                    emailCur.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Marks that NewUser is being opened with an imported contact.
                    session.setgreetingtype("comingfromimport","true");

                    session.setgreetingtype("contactemail", Mobileemail);

                    String phonenumber = Mobilenumber;
                    // Formatting characters are removed before numberformat, which reformats only
                    // digit-only strings; when no phone row was found, the empty string passes
                    // through unchanged.
                    String numberOnly = phonenumber.replaceAll("[^\\d]", "");
                    session.setgreetingtype("mobilenumber", numberformat(numberOnly));
                    Intent i2 = new Intent(ImportContacts.this, NewUser.class);
                    startActivity(i2);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }



            }
        });



        // The cursor is sorted by the upper-cased display name, so the task produces a list in
        // alphabetical order regardless of case.
        try {
            contactResolver = this.getContentResolver();
            cursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");

            importcontactsbg = new importcontacts();
            importcontactsbg.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }



    }




    /**
     * Builds contacslist synchronously with real contact data. For each contact it runs a phone
     * query and an email query, keeps the last phone number and last email seen, encodes the photo
     * as Base64 and stores name$digits$photo$email. Contacts whose phone number is not longer than
     * one character are left out.
     */
    public void showMobileContacts() {
        contacslist = new ArrayList();
        try {
            ContentResolver cr = getContentResolver();
            Cursor cur = cr
                    .query(ContactsContract.Contacts.CONTENT_URI,
                            new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID},
                            null,
                            null,
                            null);
            if (cur.getCount() > 0)
            {
                while (cur.moveToNext())
                {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String idWithoutdashes = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String number = "";
                    Bitmap photo=null;
                    String email="";

                    try {
                        // A contact without a photo has a null PHOTO_ID and keeps a null bitmap.
                        photoId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                        if(photoId != null) {
                            photo = queryContactBitmap(photoId);
                        }

                    }catch (Exception e)
                    {
                        e.printStackTrace();

                    }




                    Log.d("TAG", " Name: " + name);

                    // Fetch the mobile contacts related information
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // Each phone row overwrites number, so the last row returned wins.
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{idWithoutdashes}, null);
                        while (pCur.moveToNext()) {
                            number = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String numbertype = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), Integer.parseInt(numbertype), "");
                            Log.d("TAG", type + " phone: " + number);

                        }

                        pCur.close();
                    }

                    try {
                        // "noemail" is the placeholder the adapter shows as an empty email line;
                        // the last email row, if any, overwrites it.
                        email="noemail";
                        // Fetch the email related information
                        Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{idWithoutdashes}, null);
                        while (emailCur.moveToNext()) {
                            email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                            int eType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            String emailType = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), eType, "");
                            Log.d("TAG", emailType + " email: " + email);
                        }
                        emailCur.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                    if(number.length()>1){
                        // The check compares the whole encoded string, so two contacts with the
                        // same name and number but different photos or emails are both kept, while
                        // an exact repeat is added only once.
                        if(!contacslist.contains(name + "$" + number.replaceAll("[^0-9]", "") + "$"+ BitMapToString(photo)+"$"+email)) {
                            contacslist.add(name + "$" + number.replaceAll("[^0-9]", "") + "$" + BitMapToString(photo)+"$"+email);
                        }
                    }
                    }catch (Exception e)
                    {
                        // Without a usable photo the entry is stored with the "nothing" placeholder
                        if(!contacslist.contains(name + "$" + number.replaceAll("[^0-9]", "")+"$" +"nothing"+"$"+email)) {
                            contacslist.add(name + "$" + number.replaceAll("[^0-9]", "") + "$" +"nothing"+ "$"+email);
                        }
                        e.printStackTrace();
                    }
                }

            }
            try {
                cur.close();
            } catch (Exception e) {


                e.printStackTrace();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The adapter is attached after the loop so the list shows the finished contacslist.
        try {
            CustomerAdapterMobileContacts customerAdapter = new CustomerAdapterMobileContacts();
            mobilecontactslistview.setAdapter(customerAdapter);
            customerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On API 23 and later without READ_CONTACTS, this asks for the permission and returns; the
     * load then happens from onRequestPermissionsResult, which calls back into this method.
     */
    private void showContacts() {
        // Check the SDK version and whether the permission is already granted or not.

        if (android.os.Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            showMobileContacts();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // An empty grantResults array means the request was cancelled and is treated like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContacts();
                    //call the contacts list method.

                } else {
                    // Permission Denied
                    Toast.makeText(ImportContacts.this, "Until you grant the permission, we cannot display the names", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
        }
    }

    /**
     * Looks up the Data row whose _ID is the contact's PHOTO_ID and decodes its blob; returns null
     * when there is no row, the blob cannot be decoded or the query throws.
     */
    private Bitmap queryContactBitmap(String photoId) {
        Bitmap bitmap = null;
        try {
            photo = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, ContactsContract.Data._ID + "=?", new String[]{photoId}, null);
            if (photo.moveToFirst()) {
                byte[] data = photo.getBlob(photo.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            photo.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Maps a one-letter string to a palette colour in groups of four letters, or three for U-W and
     * X-Z, which use fontcolor7 and fontcolor6. Callers pass an upper-case letter. For example,
     * "K" matches [IJKL] and gives fontcolor3. Because each pattern ends in ?, an empty string
     * also matches the first group, and anything else, such as a digit or a lower-case letter,
     * falls to fontcolor1.
     */
    public String getcolorfont(String first)
    {

        String finalcolor="";
        if (Pattern.matches("[ABCD]?",first))
        {
            finalcolor=fontcolor1;
        }
        else if(Pattern.matches("[EFGH]?",first))
        {
            finalcolor=fontcolor2;
        }
        else if(Pattern.matches("[IJKL]?",first))
        {
            finalcolor=fontcolor3;
        }
        else if(Pattern.matches("[MNOP]?",first))
        {
            finalcolor=fontcolor4;
        }
        else if(Pattern.matches("[QRST]?",first))
        {
            finalcolor=fontcolor5;
        }
        else if(Pattern.matches("[UVW]?",first))
        {
            finalcolor=fontcolor7;
        }
        else if(Pattern.matches("[XYZ]?",first))
        {
            finalcolor=fontcolor6;
        }
        else {
            finalcolor=fontcolor1;
        }

        return finalcolor;
    }

    /**
     * Crops a bitmap to the oval inscribed in its bounds: the oval is painted opaque on a
     * transparent canvas, then SRC_IN draws the source only where the oval already is. The input
     * is recycled, so callers must not use it afterwards; getView passes a freshly decoded bitmap.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output;
        if (bitmap==null){
            Bitmap largeIcon= BitmapFactory.decodeResource(getResources(), R.drawable.callerpoplogo);

            output = Bitmap.createBitmap(largeIcon.getWidth(),
                    largeIcon.getHeight(), Bitmap.Config.ARGB_8888);
        }
        else {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0,bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Encodes the bitmap as PNG, whose quality argument is ignored, then as Base64. The Base64
     * alphabet has no "$", so the result can sit inside a "$"-joined entry without breaking the
     * split in getView. A null bitmap throws here, and the caller's catch then stores "nothing".
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }
    /**
     * Reverses BitMapToString; returns null when the string is not valid Base64, and
     * decodeByteArray itself returns null for bytes that are not an image.
     */
    public Bitmap StringToBitMap(String encodedString){
        try {
            byte [] encodeByte= Base64.decode(encodedString,Base64.DEFAULT);
            Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }
    /**
     * Shows the help text in a dialog sized to the full screen measured in onCreate; tapping
     * popoklayout cancels it, which is why the dialog is kept in a field the click listener can
     * reach.
     */
    public void directlinesdialog(){
        Typeface.createFromAsset(getAssets(), "helveticaneue-regular-webfont.ttf");
        Typeface.createFromAsset(getAssets(), "HelveticaNeue Medium.ttf");
        dialog3 = new Dialog(ImportContacts.this, R.style.ransparent);
        dialog3.setContentView(R.layout.customwhiteralert);
        dialog3.getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout poptitle = (RelativeLayout) dialog3.findViewById(R.id.popoklayout);
        TextView popuptext = (TextView) dialog3.findViewById(R.id.popuptext);
        popuptext.setText("Tap on contact to import to LinkedPhone business contacts." +
                "Contacts are visible by you and your team in the app.");
        dialog3.show();
        poptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.cancel();
            }
        });
    }

    /**
     * super.onBackPressed is not called, so this activity is not finished; NewUser is started on
     * top of it with comingfromimport set to false.
     */
    @Override
    public void onBackPressed() {
        session.setgreetingtype("comingfromimport","false");
        Intent a = new Intent(ImportContacts.this ,NewUser.class);
        startActivity(a);
        return;
    }
    /**
     * Loads the list off the UI thread using only the cursor opened in onCreate. No phone, email
     * or photo queries are made, so each entry carries the contact's _ID in the number slot, along
     * with the "nothing" and "noemail" placeholders.
     */
    class importcontacts extends AsyncTask<String,String,String> {
        List loadedlist = new ArrayList();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress view is visible for the
            // whole load.
            progressbarview.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            // Entries are collected in a list owned by this task and handed to the list field on
            // the UI thread in onPostExecute.
            loadedlist = new ArrayList();
            try {


                // An empty provider yields an empty list, and the adapter then shows no rows.
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext()) {

                        String displayname = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String contactid = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        Log.d("TAG", " Name: " + displayname);
                        // _ID values are numeric, so stripping non-digits leaves them as read; an
                        // identical entry is added only once.
                        if(!loadedlist.contains(displayname + "$" + contactid.replaceAll("[^0-9]", "")+"$" +"nothing"+"$"+"noemail")) {
                            loadedlist.add(displayname + "$" + contactid.replaceAll("[^0-9]", "") + "$" + "nothing"+ "$"+"noemail");
                        }
                    }

                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressbarview.setVisibility(View.GONE);
            contacslist = loadedlist;

            try {
                CustomerAdapterMobileContacts customerAdapter = new CustomerAdapterMobileContacts();
                mobilecontactslistview.setAdapter(customerAdapter);
                customerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Reads entries straight from contacslist or contacslist2 on each call, choosing by seacrhing.
     * getItem and getItemId return placeholders, so the click handler reads its data from the
     * row's views instead.
     */
    class CustomerAdapterMobileContacts extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            int count = 0;
            if(seacrhing){
                count = contacslist2.size();
            }
            else {
                count = contacslist.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        /**
         * Binds one encoded entry to a row. Views are looked up on every call and stored in
         * activity fields, which the next row bound overwrites.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup)
        {
            LayoutInflater li = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused as it is, so every view it shows must be set again below.
            if (convertView == null) {
                convertView = li.inflate(R.layout.importcontactslistitem, null,
                        false);
            }

            contactname = (TextView) convertView
                    .findViewById(R.id.contactname);
            contactnumber = (TextView) convertView
                    .findViewById(R.id.contactnumber);
            contactname.setTextColor(getResources().getColor(R.color.block));

            contacticonrl = (RelativeLayout) convertView
                    .findViewById(R.id.contacticonrl);
            contactpic = (ImageView) convertView
                    .findViewById(R.id.contactpic);

            firstnametv = (TextView) convertView
                    .findViewById(R.id.firstnamefont);

            lastnametv = (TextView) convertView
                    .findViewById(R.id.lastnamefont);

            emailview=(TextView)convertView
                    .findViewById(R.id.emailview);



            contactpic.setVisibility(View.GONE);


            String profilepicstring = "";
            if(seacrhing){
                profilepicstring = contacslist2.get(i) + "";
            }
            else {
                profilepicstring = contacslist.get(i) + "";
            }

            if (!TextUtils.isEmpty(profilepicstring)) {
                try {
                    // Entries are stored as name$number$photo$email
                    String conArr[] = profilepicstring
                            .split("\\$");
                    String Nameofcontacts=conArr[0].trim();
                    String Numberofcontacts=conArr[1];
                    // Both builders write four fields, so index 3 exists; an entry with fewer
                    // fields would throw, and the outer catch would log it.
                    String emailofcontact=conArr[3];

                    contactnumber.setText(Numberofcontacts);
                    contactname.setText(Nameofcontacts);

                    // "noemail" is the placeholder from both builders and shows as an empty line.
                    if(emailofcontact.equalsIgnoreCase("noemail")){
                        emailview.setText("");
                    }
                    else {
                        emailview.setText(emailofcontact);
                    }

                    // The photo branch depends on WRITE_EXTERNAL_STORAGE; without it, every row
                    // shows the letter avatar even when a photo was encoded.
                    if (ContextCompat.checkSelfPermission(ImportContacts.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        contactpic.setVisibility(View.GONE);
                        contacticonrl.setVisibility(View.VISIBLE);


                        // The avatar is the upper-cased first character coloured by getcolorfont;
                        // for example, "maple" shows "M" in fontcolor4. An empty name throws here,
                        // and the outer catch logs it.
                        firstnametv.setText(Character.toUpperCase(Nameofcontacts.trim().charAt(0))+"");
                        firstnametv.setTextColor(Color.parseColor(getcolorfont(Character.toUpperCase(Nameofcontacts.charAt(0))+"")));
                    }
                    else {
                        contactpic.setVisibility(View.VISIBLE);
                        contacticonrl.setVisibility(View.GONE);
                        try{
                            String bitmapstr=conArr[2];
                            // Entries from the task always carry "nothing" here, so they take the
                            // letter avatar.
                            if(!bitmapstr.equalsIgnoreCase("nothing")){

                                contactpic.setImageBitmap(getCircleBitmap(StringToBitMap(bitmapstr)));
                                }
                                else {
                                contactpic.setVisibility(View.GONE);
                                contacticonrl.setVisibility(View.VISIBLE);
                                firstnametv.setText(Character.toUpperCase(Nameofcontacts.charAt(0))+"");
                                firstnametv.setTextColor(Color.parseColor(getcolorfont(Character.toUpperCase(Nameofcontacts.charAt(0))+"")));
                                   }
                                   }
                                    catch (Exception e)
                                    {
                                    // If decoding or cropping throws, the row falls back to the
                                    // avatar box.
                                    contactpic.setVisibility(View.GONE);
                                    contacticonrl.setVisibility(View.VISIBLE);
                                    e.printStackTrace();
                                    }


                    }

                }
                catch (Exception ex) {
                    Log.e("Exception : ", ex.toString());
                }
            }

            return convertView;
        }
    }
    public static String caseFirst(String str){
        return str;
    }
    /**
     * Reformats digit-only strings longer than two characters into a bracketed area-code form
     * chosen by length. With 11 digits the first is dropped: "12345678901" becomes "(234)
     * 567-8901". With 10 digits all are used, with a dash after the bracket: "1234567890" becomes
     * "(123)-456-7890". With 12 digits the first two are dropped. Other lengths, empty input and
     * strings with other characters come back unchanged.
     */
    public static String numberformat(String numberOnly){
        if (numberOnly.matches("^[0-9]*$") && numberOnly.length() > 2) {
            if(numberOnly.length()==11){
                numberOnly = "("+ numberOnly.substring(1, 4) + ") " + numberOnly.substring(4, 7) + "-" + numberOnly.substring(7);
            }
            // Each formatted result is 14 characters long, so a later length check never fires a
            // second time.
            if(numberOnly.length()==10){
                numberOnly = "("+ numberOnly.substring(0, 3) + ")" + "-" + numberOnly.substring(3, 6)+"-" + numberOnly.substring(6);
            }
            if(numberOnly.length()==12){
                numberOnly = "("+ numberOnly.substring(2, 5) + ") " + numberOnly.substring(5, 8) + "-" + numberOnly.substring(8);
            }
        }
        return numberOnly;
    }
    /**
     * Cancels the load so that onPostExecute does not run for a destroyed activity; once a task is
     * cancelled, AsyncTask calls onCancelled instead. Runtime.gc is only a request to the
     * collector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(importcontactsbg != null) {
            importcontactsbg.cancel(true);
        }
        try {
            Runtime.getRuntime().gc();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }
}
