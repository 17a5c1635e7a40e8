/*
 * Shows a swipe-to-refresh list that switches between customer contacts and the company's team. It
 * reads rows from AppDatabaseHelper into parallel lists, and CustomAdapterContacts draws them by
 * position. The SessionManager value contactstype decides which list shows: "contacts" means
 * customers, and the company name means the team. loadingcontacts rebuilds the lists and the
 * adapter from that value, and the same session store carries the ids and flags that the
 * Contactinfo and NewUser screens read when a row or button opens them. A pull to refresh fetches
 * data on a worker thread, writes it to the database on the UI thread, then starts an AsyncTask
 * that downloads profile pictures to external storage and rebinds the list when done. A search
 * dialog queries the database on each keystroke; the session flags customercontactsrefreshing and
 * fromserver link the refresh, the picture tasks and onDestroy.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a platform android.app.Fragment, so getActivity() returns null once it is detached; the
 * server callbacks check for that before they post work back to the UI thread.
 */
public class Contacts extends Fragment {
    View rootView;
    Typeface face_avenir;
    ListView contactsListView;
    /**
     * clientcustomerid, clientfirstname, clientlastname, contactstatus and agentstatus are
     * parallel lists where index i of each describes row i. getCount uses the size of
     * clientcustomerid, so every list that getView reads must hold at least that many entries.
     * agentstatus is filled only in team mode, which is the only mode that reads it.
     */
    List<String> clientcustomerid = new ArrayList<>();
    /**
     * nameofcontact and contactid are the parallel name and id lists behind the search results;
     * each search creates them anew, and they are null until the first search runs.
     */
    List<String> nameofcontact;
    List<String> contactid;
    List<String> clientfirstname = new ArrayList<>();
    List<String> clientlastname = new ArrayList<>();
    List<String> contactstatus = new ArrayList<>();
    List<String> agentstatus = new ArrayList<>();
    /**
     * Replaced with a new AppDatabaseHelper by loadingcontacts and by both search loaders, so it
     * always points to the latest instance.
     */
    AppDatabaseHelper helper;
    ImageView clientsicon;
    ImageView teamicon;
    LinearLayout clientsiconlayout,teamiconlayout;
    /**
     * Holds either "Contacts" or the company name, and the main list's item click listener reads
     * it back to tell which list is showing.
     */
    TextView showText;
    TextView newuser;
    ImageView newcontact;
    RelativeLayout newuserlayout;
    RelativeLayout subheaderlt;
    SessionManager session;
    @SuppressWarnings("deprecation")
    Context thiscontext;
    SwipeRefreshLayout contactsrefresh;
    /**
     * The inline search field on the main screen; touching it opens the search dialog instead of
     * taking input.
     */
    EditText searchedittext;
    /**
     * The result list inside the search dialog, distinct from contactsListView, which shows the
     * full list.
     */
    ListView contactslv;
    RelativeLayout whitebg;
    /**
     * Created anew on each call to searchcontactdialog; the close paths cancel it.
     */
    Dialog dialog3;
    /**
     * The text field inside the search dialog; it is null until searchcontactdialog first runs.
     */
    EditText searchtext;
    /**
     * Screen size in pixels, cached in onCreateView; it sizes the search dialog, the new-user
     * button and the custom dialog.
     */
    int screenwidth,screenheight;
    /**
     * The customer picture task currently running, kept so onDestroy can cancel it.
     */
    loadingimages backgroundloadingiamges;

    /**
     * The team picture task currently running, kept so onDestroy can cancel it.
     */
    loadingagentimages backgroundagentimages;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept so the intents and row sizing code have a Context without calling getActivity()
        // again.
        thiscontext = activity;
    }

    @Nullable
    @SuppressWarnings({})
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(R.layout.contactsfragment,
                container, false);
        // Pixel dimensions of the display; a 1080 by 2280 screen gives screenwidth 1080 and
        // screenheight 2280.
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        face_avenir = null;
        session = new SessionManager(getActivity().getApplicationContext());
        clientsicon=(ImageView)rootView.findViewById(R.id.clientsicon);
        teamicon=(ImageView)rootView.findViewById(R.id.teamicon);
        showText=(TextView)rootView.findViewById(R.id.showtext);
        newcontact = (ImageView)rootView.findViewById(R.id.newcontact);
        newuserlayout = (RelativeLayout) rootView.findViewById(R.id.newuserlayout);
        teamiconlayout= (LinearLayout) rootView.findViewById(R.id.teamiconlayout);
        clientsiconlayout= (LinearLayout) rootView.findViewById(R.id.clientsiconlayout);

        int padding_in_dp = 180;
        // A display at least 2220 pixels tall gets a 200 dp width here instead of 180 dp.
        if(screenheight>=2220){
            padding_in_dp=200;
        }
        final float scale2 = getResources().getDisplayMetrics().density;
        int padding_in_px2 = (int) (35* scale2 + 0.5f);
        newuserlayout.getLayoutParams().height = padding_in_px2;
        int padding_in_px3 = (int) (padding_in_dp  * scale2 + 0.5f);
        newuserlayout.getLayoutParams().width = padding_in_px3;
        // The final button size follows the screen width, using integer division before
        // multiplying: a 1080-pixel-wide screen gives height 1080/10 = 108 and width 1080/5*2 =
        // 216*2 = 432.
        newuserlayout.getLayoutParams().height = screenwidth/10;
        newuserlayout.getLayoutParams().width = screenwidth/5*2;


        final float scale = getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels, rounding to the nearest pixel: at density 2.625 this gives
        // 131.25 + 0.5 = 131.75, cast to 131.
        int padding_in_px = (int) (50* scale + 0.5f);
        newcontact.getLayoutParams().height = padding_in_px;
        newcontact.getLayoutParams().width = padding_in_px;

        subheaderlt = (RelativeLayout) rootView.findViewById(R.id.subheaderlt);
        final float scale1 = getResources().getDisplayMetrics().density;
        // The 36 dp sub-header height; at density 3.0 this becomes 108.5, cast to 108 pixels.
        int padding_in_px1 = (int) (36* scale1 + 0.5f);
        subheaderlt.getLayoutParams().height = padding_in_px1;

        searchedittext = (EditText) rootView.findViewById(R.id.searchedittext);
        // The cursor is hidden because this field only opens the search dialog and never receives
        // typing itself.
        searchedittext.setCursorVisible(false);

        helper = new AppDatabaseHelper(getActivity());
        contactsListView = (ListView)rootView.findViewById(R.id.contactslistview);
        contactsrefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.contactListLayout2);
        // A pull to refresh fetches either customers or team members, depending on which list
        // contactstype currently selects; each fetch stops the spinner itself.
        contactsrefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(session.GetGreetingType("contactstype").equalsIgnoreCase("contacts")){
                    getcontactsfromserver();

                }
                else{
                    getagentcontactsfromserver();
                }
            }
        });
        // Fills the list at once from the local database, before any server refresh runs.
        loadingcontacts();
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Compares the visible title to "contacts" to tell the customer list apart from
                // the team list.
                if(showText.getText().toString().toLowerCase().equalsIgnoreCase("contacts"))
                {
                    // Sets the session keys Contactinfo reads for an existing customer: no notes
                    // page, not editing, not a new contact, and opened from the home contacts tab.
                    session.setgreetingtype("contactinfopagenotes","false");
                    session.setgreetingtype("contacttype","customer");
                    session.setgreetingtype("editcontact","false");
                    // The id comes from the hidden customerid TextView that getView filled, not
                    // from the lists by position.
                    TextView customerid = (TextView) arg1.findViewById(R.id.customerid);
                    session.setgreetingtype("newcontact","false");
                    session.setgreetingtype("fromhome","contacts");
                    session.setgreetingtype("updateprofilepic","false");
                    session.setgreetingtype("comingfromhomepage","true");
                    Intent thisintent = new Intent(thiscontext, Contactinfo.class);
                    // Saves the first visible row, so that loadingcontacts can restore the scroll
                    // position when the list is rebuilt.
                    session.setgreetingtype("contactslistcurrentposition", ""+contactsListView.getFirstVisiblePosition());
                    session.setgreetingtype("customerid" , customerid.getText().toString());
                    // teamagentid is cleared, so Contactinfo sees only a customer id.
                    session.setgreetingtype("teamagentid", "");
                    startActivity(thisintent);

                }else{
                    session.setgreetingtype("comingfromhomepage","true");
                    session.setgreetingtype("contactinfopagenotes","false");
                    session.setgreetingtype("contacttype","agent");
                    session.setgreetingtype("editcontact","false");
                    TextView customerid = (TextView) arg1.findViewById(R.id.customerid);
                    session.setgreetingtype("newcontact","false");
                    session.setgreetingtype("fromhome","contacts");
                    session.setgreetingtype("updateprofilepic","false");
                    // For a team member, the phone number is looked up in the agents table by the
                    // id shown in the row.
                    String agentnumber = helper.getagentphonenumberonly(customerid.getText().toString());
                    session.setgreetingtype("selectedcustomernumber" , agentnumber);
                    Intent thisintent = new Intent(thiscontext, Contactinfo.class);
                    session.setgreetingtype("contactslistcurrentposition", ""+contactsListView.getFirstVisiblePosition());
                    // Team rows pass the id as teamagentid and clear customerid, the reverse of
                    // the customer branch.
                    session.setgreetingtype("teamagentid" , customerid.getText().toString());
                    session.setgreetingtype("customerid" , "");
                    startActivity(thisintent);

                }
            }
        });
        searchedittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the dialog; returning false lets the field still handle
                // the event itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchcontactdialog();
                }
                return false;
            }
        });

        newuser = (TextView)rootView.findViewById(R.id.newuser);
        newuser.setTypeface(face_avenir);
        newuserlayout.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow));

        // Swaps to the pressed background on ACTION_DOWN and back on ACTION_UP; returning false
        // lets the click listener below still fire.
        newuserlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newuserlayout.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow2));

                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    newuserlayout.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow));

                }
                return false;
            }
        });
        newuserlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The +1 counts the signed-in user, who is kept in the session rather than in the
                // agents table. The team refresh skips its own agentID when storing rows. With
                // maxagents 5 and 4 stored agents, 5 <= 5 shows the limit dialog; with 3 stored
                // agents, 5 <= 4 is false and NewUser opens.
                if(Integer.parseInt(session.GetGreetingType("maxagents"))<=(helper.getagentscount()+1)){
                    com.admin.linkedphone.util.Utils.customdialog("Oops! You've exceeded the number of users included in your LinkedPhone plan. Please contact support@callservice.example or text us to customize a plan to meet your needs. If you received this message in error, again, please contact us.",getActivity(),screenwidth,screenheight,face_avenir);
                }
                else{
                    // Tells NewUser that it was opened from the home screen and not from an
                    // import.
                    session.setgreetingtype("comingfromimport", "false");
                    session.setgreetingtype("newusercomingfrom", "home");
                    Intent thisintent = new Intent(thiscontext,NewUser.class);
                    startActivity(thisintent);
                }
            }
        });
        newcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the Contactinfo keys for a new customer: a blank customerid, a blank number
                // and picture, and newcontact "true".
                session.setgreetingtype("contactinfopagenotes","false");
                session.setgreetingtype("editcontact","false");
                session.setgreetingtype("contacttype","customer");
                session.setgreetingtype("fromhome","contacts");
                session.setgreetingtype("comingfromhomepage","true");
                session.setgreetingtype("profilepicbitmap","");
                Intent thisintent = new Intent(thiscontext,Contactinfo.class);
                session.setgreetingtype("customerid" ,"");
                session.setgreetingtype("newcontact","true");
                session.setgreetingtype("selectedcustomernumber" ,"");
                session.setgreetingtype("messagenumber" ,"");
                startActivity(thisintent);
            }
        });
        clientsiconlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the customer list and rebuilds it; loadingcontacts then disables
                // this icon and enables the team icon.
                session.setgreetingtype("contactstype","contacts");
                loadingcontacts();
            }
        });
        teamiconlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The team list is chosen by storing the company name as contactstype, which
                // loadingcontacts and the picture tasks compare against.
                session.setgreetingtype("contactstype",session.getcompanyname());
                loadingcontacts();
            }
        });



        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Rebuilds the visible list from the local database for the mode that contactstype selects,
     * and resets the header icons, title and buttons to match. The server refreshes and the icon
     * clicks call it.
     */
    public void loadingcontacts(){
        session.setgreetingtype("Isvisible", "true");
        teamicon.setVisibility(View.VISIBLE);
        clientsicon.setVisibility(View.VISIBLE);
        // Hides the keyboard for both search fields. Before the dialog has ever opened, searchtext
        // is null and the second call throws; the catch prints the exception, and the first field
        // has already been handled.
        try{
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchedittext.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        session.setgreetingtype("notesvisible","false");
        if( session.GetGreetingType("contactstype").equalsIgnoreCase("contacts")){
            showText.setText("Contacts");
        }
        else{
            showText.setText(session.GetGreetingType("contactstype"));
        }
        // New empty lists replace the old ones. The old adapter reads these fields, so notifying
        // it shows an empty list until a new adapter is set below.
        helper = new AppDatabaseHelper(getActivity());
        clientfirstname = new ArrayList<>();
        clientlastname = new ArrayList<>();
        clientcustomerid = new ArrayList<>();
        agentstatus = new ArrayList<>();
        contactstatus = new ArrayList<>();
        if(contactsListView.getAdapter() != null){
            ((BaseAdapter)contactsListView.getAdapter()).notifyDataSetChanged();
        }

        List<Movie> list = new ArrayList<Movie>();
        if(session.GetGreetingType("contactstype").equalsIgnoreCase("contacts")){
            session.setgreetingtype("contacttype","customer");
            showText.setText("Contacts");
            // Customer mode hides the new-user button, shows the new-contact button and disables
            // the customers icon, since that list is already showing.
            newuserlayout.setVisibility(View.INVISIBLE);
            clientsiconlayout.setEnabled(false);
            teamiconlayout.setEnabled(true);
            newcontact.setVisibility(View.VISIBLE);
            clientsicon.setBackgroundResource(R.drawable.clients2);
            teamicon.setBackgroundResource(R.drawable.team);
            // An empty customers table skips building an adapter and goes to the else branch,
            // which clears the rows.
            int customercount = helper.getclientscount();
            if(customercount>0){

                // Fast scroll is turned on only for more than 50 customers; it is not turned off
                // again for smaller lists.
                if(customercount>50){
                    contactsListView.setFastScrollEnabled(true);
                }
                // Each row is a String array: index 0 is the id, 1 the first name, 2 the last
                // name, and 3 the picture flag that getView compares with "true".
                ArrayList contactlist = helper.getclients();
                try{
                    for(int i=0;i<contactlist.size();i++ ){
                        String[] messages = (String[])contactlist.get(i);
                        clientcustomerid.add(messages[0]);
                        clientfirstname.add(messages[1]);
                        clientlastname.add(messages[2]);
                        contactstatus.add(messages[3]);
                    }
                }catch(Exception ef){
                    ef.printStackTrace();
                }

                try{
                    CustomAdapterContacts contactslistadapter = new CustomAdapterContacts();
                    contactsListView.setAdapter(contactslistadapter);
                    // The saved position is parsed to an int. If it is empty or not a number,
                    // parseInt throws, the catch skips the scrolling and the notify call, and the
                    // adapter set above stays.
                    contactsListView.setSelectionFromTop(Integer.parseInt(session.GetGreetingType("contactslistcurrentposition")),0);
                    contactsListView.smoothScrollToPosition(Integer.parseInt(session.GetGreetingType("contactslistcurrentposition")),0);
                    contactslistadapter.notifyDataSetChanged();
                }catch(Exception ef){
                    ef.printStackTrace();
                }

            }
            else{
                try{
                    // Removes the row views directly, because no new adapter is set when there are
                    // no customers.
                    contactsListView.removeAllViewsInLayout();
                    contactsListView.deferNotifyDataSetChanged();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        else{
            // Neither branch runs when contactstype matches neither "contacts" nor the current
            // company name, such as after the company name changed. The list is left empty.
            if(session.GetGreetingType("contactstype").equalsIgnoreCase(session.getcompanyname())){
                // Team mode sets contacttype to "agent", disables the team icon and shows the
                // company name as the title.
                session.setgreetingtype("contacttype","agent");
                showText.setText(session.getcompanyname());
                clientsiconlayout.setEnabled(true);
                teamiconlayout.setEnabled(false);
                // The new-user button is visible only while the session value weightsum equals
                // "5".
                if(session.GetGreetingType("weightsum").equalsIgnoreCase("5")){
                    newuserlayout.setVisibility(View.VISIBLE);
                }else{
                    newuserlayout.setVisibility(View.INVISIBLE);
                }
                newcontact.setVisibility(View.INVISIBLE);
                teamicon.setBackgroundResource(R.drawable.team2);
                clientsicon.setBackgroundResource(R.drawable.clients);
                // The signed-in user always forms the first team row, built from session values,
                // and the stored agents follow.
                clientcustomerid.add(session.GetGreetingType("agentid"));
                clientfirstname.add(session.GetGreetingType("adminfirstname"));
                clientlastname.add(session.GetGreetingType("adminlastname"));
                // Status words are compared ignoring case: "READY" or "enabled" becomes Online,
                // Disabled becomes Offline, Busy stays Busy, and any other value becomes Offline.
                if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Ready")||session.GetGreetingType("agentsstatus").equalsIgnoreCase("Enabled")) {
                    agentstatus.add("Online");
                } else if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Disabled")){
                    agentstatus.add("Offline");
                }else if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Busy")){
                    agentstatus.add("Busy");
                }else{
                    agentstatus.add("Offline");
                }
                contactstatus.add(session.GetGreetingType("agentsprofilestatus"));
                // Each agent row holds 0 the id, 1 the first name, 2 the last name, 3 the raw
                // status and 4 the picture flag; the status is mapped the same way as the user's
                // own.
                ArrayList<String[]> agents = helper.getagents();
                for(int i=0;i<agents.size();i++){
                    String[] agent = agents.get(i);
                    clientcustomerid.add(agent[0]);
                    clientfirstname.add(agent[1]);
                    clientlastname.add(agent[2]);

                    if (agent[3].equalsIgnoreCase("Ready") || agent[3].equalsIgnoreCase("Enabled")) {
                        agentstatus.add("Online");
                    } else if (agent[3].equalsIgnoreCase("Disabled")) {
                        agentstatus.add("Offline");
                    }else if (agent[3].equalsIgnoreCase("Busy")) {
                        agentstatus.add("Busy");
                    }else {
                        agentstatus.add("Offline");
                    }
                    contactstatus.add(agent[4]);
                }

                try{
                    // A new adapter is set here; unlike the customer branch, team mode does not
                    // restore the saved scroll position.
                    CustomAdapterContacts contactslistadapter = new CustomAdapterContacts();
                    contactsListView.setAdapter(contactslistadapter);
                    contactslistadapter.notifyDataSetChanged();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a full-screen dialog that searches the current list as the user types. The dialog
     * slides up, focuses its field and shows the keyboard. Three close paths (the back key, a
     * touch on the backdrop and a touch on the cancel label) each slide it down, cancel it and
     * show the inline field again.
     */
    public void searchcontactdialog(){
        // The inline field is hidden while the dialog shows, and each close path makes it visible
        // again.
        searchedittext.setVisibility(View.INVISIBLE);
        dialog3 = new Dialog(getActivity(), R.style.ransparent);
        dialog3.setContentView(R.layout.searchlayout);
        // The dialog window is set to the full cached screen size, so it covers the whole
        // fragment.
        dialog3.getWindow().setLayout(screenwidth, screenheight);
        final TextView searchcntcancel = (TextView)dialog3.findViewById(R.id.searchcntcancel);
        searchtext = (EditText) dialog3.findViewById(R.id.searchedittext);
        final RelativeLayout mainrl = (RelativeLayout)dialog3.findViewById(R.id.dummyrl);
        contactslv=(ListView)dialog3.findViewById(R.id.contactslistview2);
        // The result list and its white backing stay hidden until the text watcher sees at least
        // one character.
        contactslv.setVisibility(View.GONE);
        whitebg=(RelativeLayout)dialog3.findViewById(R.id.whitebg);
        whitebg.setVisibility(View.GONE);
        Animation slideUP = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
        mainrl.startAnimation(slideUP);

        // The 500 ms delay lets dialog3.show(), which runs later in this method, put the window on
        // screen before focus and the keyboard are requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchtext.requestFocus();
                try{
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(searchtext, InputMethodManager.SHOW_IMPLICIT);
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        },500);

        final Animation animation1 = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_up);
        final Animation animation3 = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_up);
        // The cancel label plays slide_out_up while it becomes visible; animation3 is kept for the
        // close paths.
        searchcntcancel.startAnimation(animation1);

        searchcntcancel.setVisibility(View.VISIBLE);
        dialog3.show();

        searchtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try{
                    // Index 2 of getCompoundDrawables() is the right-hand drawable, since the
                    // array order is left, top, right, bottom. With no clear icon set, that entry
                    // is null and the catch absorbs the exception.
                    final int DRAWABLE_RIGHT = 2;
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        // Tap on the clear icon at the right end empties the search field
                        if(event.getX()>=(searchtext.getWidth()-searchtext.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())){
                            // Emptying the text fires onTextChanged with an empty string, which
                            // hides the results and the clear icon. The two calls below remove the
                            // icon at once as well.
                            searchtext.getText().clear();
                            searchtext.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                            searchtext.setCompoundDrawables(null,null,null,null);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        searchtext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both the press and the release of the back key; the dialog
                // closes on whichever comes first.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    Animation slideUP = AnimationUtils.loadAnimation(getActivity(),R.anim.down_from_top);

                    mainrl.startAnimation(slideUP);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenwidth,screenheight);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    // convertPixelsToDp(10) supplies the margins; at 480 dpi, 10 / (480/160) =
                    // 3.33, truncated to 3, on each side.
                    layoutParams.setMargins(convertPixelsToDp(10,getActivity()), 0, convertPixelsToDp(10,getActivity()),0);
                    searchtext.setLayoutParams(layoutParams);
                    searchcntcancel.setVisibility(View.GONE);
                    searchtext.startAnimation(animation3);
                    // Cancelling the dialog ends the search and leaves the main list unchanged.
                    dialog3.cancel();
                    searchedittext.setVisibility(View.VISIBLE);

                    try{
                        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
                        // Toggles the keyboard after hiding it for the dialog field, so its state
                        // changes for the window that remains.
                        mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Any touch on the dialog backdrop, of any action type, closes the search.
        mainrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation slideUP = AnimationUtils.loadAnimation(getActivity(),R.anim.down_from_top);

                mainrl.startAnimation(slideUP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenwidth,screenheight);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.setMargins(convertPixelsToDp(10,getActivity()), 0, convertPixelsToDp(10,getActivity()),0);
                searchtext.setLayoutParams(layoutParams);
                searchcntcancel.setVisibility(View.GONE);
                searchcntcancel.startAnimation(animation3);
                searchtext.startAnimation(animation3);
                dialog3.cancel();
                searchedittext.setVisibility(View.VISIBLE);


                try{
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
                    mgr.hideSoftInputFromWindow(searchedittext.getWindowToken(), 0);
                    // getCurrentFocus() can return null when nothing has focus; the exception is
                    // caught, so the toggle on the next line is skipped in that case.
                    mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        // A touch on the cancel label closes the search the same way a backdrop touch does.
        searchcntcancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation slideUP = AnimationUtils.loadAnimation(getActivity(),R.anim.down_from_top);

                mainrl.startAnimation(slideUP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenwidth,screenheight);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.setMargins(convertPixelsToDp(10,getActivity()), 0, convertPixelsToDp(10,getActivity()),0);
                searchtext.setLayoutParams(layoutParams);
                searchcntcancel.setVisibility(View.GONE);
                searchtext.startAnimation(animation3);
                dialog3.cancel();
                searchedittext.setVisibility(View.VISIBLE);


                try{
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
                    mgr.hideSoftInputFromWindow(searchedittext.getWindowToken(), 0);
                    mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        // A result row opens Contactinfo for that contact and then cancels the dialog; the inline
        // field is shown again first.
        contactslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                searchedittext.setVisibility(View.VISIBLE);
                searchtext.startAnimation(animation3);
                try{
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
                    mgr.hideSoftInputFromWindow(searchedittext.getWindowToken(), 0);
                    mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
                session.setgreetingtype("contactinfopagenotes","false");
                // Search rows keep their id in the contactid view, not the customerid view that
                // the main list uses.
                TextView customerid = (TextView) arg1.findViewById(R.id.contactid);
                session.setgreetingtype("fromhome","contacts");
                session.setgreetingtype("comingfromhomepage","true");
                Intent thisintent = new Intent(getActivity(),Contactinfo.class);
                // customerid is always set first; in team mode the block below moves the id to
                // teamagentid and clears customerid.
                session.setgreetingtype("customerid" , customerid.getText().toString());
                if(!session.GetGreetingType("contactstype").equalsIgnoreCase("contacts")){
                    // A team result is a user, handed on as the team list's rows do.
                    session.setgreetingtype("teamagentid" , customerid.getText().toString());
                    session.setgreetingtype("selectedcustomernumber" , helper.getagentphonenumberonly(customerid.getText().toString()));
                    session.setgreetingtype("customerid" , "");
                }
                startActivity(thisintent);
                dialog3.cancel();
            }
        });
        // Only onTextChanged does any work; each change runs a new database query against the
        // whole current text.
        searchtext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try{
                    // The query is lowercased before it is passed to the database helper.
                    String searchedittextvalue = searchtext.getText().toString().toLowerCase();

                    if(searchedittextvalue.toString().length()>0){
                        // Customers are searched while contactstype is "contacts"; any other value
                        // searches the team.
                        if(session.GetGreetingType("contactstype").equalsIgnoreCase("contacts")){
                            loadingsearchingcontacts(searchedittextvalue.toString());
                        }else{
                            loadingsearchingagentcontacts(searchedittextvalue.toString());
                        }

                        contactslv.setVisibility(View.VISIBLE);
                        whitebg.setVisibility(View.VISIBLE);
                        // The clear icon appears once there is text; the touch listener on
                        // searchtext uses it as the tap target.
                        searchtext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_highlight_off_black_24dp, 0);
                    }else{
                        contactslv.setVisibility(View.GONE);
                        whitebg.setVisibility(View.GONE);
                        searchtext.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        searchtext.setCompoundDrawables(null,null,null,null);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    /**
     * Divides the value by densityDpi/160: at 480 dpi, 10 becomes (int)(10 / 3.0) = 3. At 160 dpi
     * the value passes through unchanged.
     */
    public static int convertPixelsToDp(float px, Context context) {
        int dp = (int) (px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Draws the search results from nameofcontact and contactid. A row is filled only when it is
     * first inflated, because each position has its own view type.
     */
    class CustomAdapterContactsforsearching extends BaseAdapter{
        // One view type per row, so a row view is only ever reused for its own position
        public int getViewTypeCount() {
            return Math.max(1, contactid.size());
        }

        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {

            // Sized by contactid; nameofcontact must be at least as long, or getView catches the
            // IndexOutOfBoundsException and leaves the name blank.
            return contactid.size();
        }
        @Override
        public Object getItem(int position) {

            // Returns null because the click listener reads the id from the row view, not from the
            // adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View thisview = convertView;
            LayoutInflater inflater;
            TextView contactname;
            TextView contactidofuser;
            inflater = (LayoutInflater) getActivity().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // A view handed back for reuse came from the same position, so it already shows the
            // right name and id.
            if (convertView == null) {
                thisview = inflater.inflate(R.layout.contactslist, null, false);
                contactname = (TextView) thisview.findViewById(R.id.contactname);
                contactidofuser = (TextView) thisview.findViewById(R.id.contactid);
                try{
                    contactidofuser.setText(contactid.get(position));
                }catch(Exception e){
                    e.printStackTrace();
                }
                try {
                    // The trimmed name is passed through Utils.caseFirst before being shown.
                    contactname.setText(com.admin.linkedphone.util.Utils.caseFirst(nameofcontact.get(position).trim()));
                }catch(Exception e){
                    e.printStackTrace();
                }

                contactname.setTextColor(getResources().getColor(R.color.block));

            }
            return thisview;
        }
    }

    /**
     * Loads customer names matching the query into the search lists and binds a new search adapter
     * to contactslv.
     */
    public void loadingsearchingcontacts(String query){
        helper = new AppDatabaseHelper(getActivity());
        nameofcontact = new ArrayList<String>();
        contactid = new ArrayList<String>();
        List<Movie> list = new ArrayList<Movie>();

        // The query runs only while the customers table has rows. When it has none, contactslv
        // keeps whatever adapter it had.
        int customercount = helper.getclientscount();
        if (customercount > 0) {
            ArrayList contactlist = helper.getcontactnames(query);
            try {
                for (int i = 0; i < contactlist.size(); i++) {
                    String[] messages = (String[]) contactlist.get(i);
                    // Each match row holds the name at index 0 and the id at index 1, which is the
                    // reverse of the order in getclients().
                    nameofcontact.add(messages[0]);
                    contactid.add(messages[1]);
                }
            } catch (Exception ef) {
                ef.printStackTrace();
            }

            try {
                CustomAdapterContactsforsearching contactslistadapter = new CustomAdapterContactsforsearching();
                contactslv.setAdapter(contactslistadapter);
                contactslistadapter.notifyDataSetChanged();
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
    }


    /**
     * The team counterpart of loadingsearchingcontacts; it is gated on the agents count and
     * queries agent names.
     */
    public void loadingsearchingagentcontacts(String query){
        helper = new AppDatabaseHelper(getActivity());
        nameofcontact = new ArrayList<String>();
        contactid = new ArrayList<String>();
        List<Movie> list = new ArrayList<Movie>();
        int customercount = helper.getagentscount();
        if (customercount > 0) {
            // Rows keep the same layout, with the name at index 0 and the id at index 1.
            ArrayList contactlist = helper.getagentcontactnames(query);
            try {
                for (int i = 0; i < contactlist.size(); i++) {
                    String[] messages = (String[]) contactlist.get(i);
                    nameofcontact.add(messages[0]);
                    contactid.add(messages[1]);
                }
            } catch (Exception ef) {
                ef.printStackTrace();
            }

            try {
                CustomAdapterContactsforsearching contactslistadapter = new CustomAdapterContactsforsearching();
                contactslv.setAdapter(contactslistadapter);
                contactslistadapter.notifyDataSetChanged();
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
    }

    /**
     * Draws the main list from the parallel client lists. A new instance is set as the adapter on
     * every rebuild, which is when ListView reads getViewTypeCount, so the count follows the
     * current list size.
     */
    class CustomAdapterContacts extends BaseAdapter {
        // One view type per row, so a row view is only ever reused for its own position
        public int getViewTypeCount() {
            return Math.max(1, clientcustomerid.size());
        }

        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {

            // Reads only the size of clientcustomerid; a rebuild that fills the lists must keep
            // the other lists in step.
            return clientcustomerid.size();
        }
        @Override
        public Object getItem(int position) {

            // Returns null because the row clicks read the hidden customerid view instead.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View thisview = convertView;
            final ViewHolder holder;
            LayoutInflater inflater;

            inflater = (LayoutInflater) getActivity().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // All the drawing happens on the first inflate. A reused view only brings back its
            // holder, which holds the views already filled for this position.
            if (convertView == null) {
                holder = new ViewHolder();
                thisview = inflater.inflate(R.layout.contactslistrow, null, false);
                Typeface tp = Typeface.createFromAsset(getActivity().getAssets(), "avenir-next-regular.ttf");

                holder.contactname = (TextView) thisview.findViewById(R.id.contactname);
                holder.customerid= (TextView) thisview.findViewById(R.id.customerid);
                holder.contactname.setTextColor(getResources().getColor(R.color.block));
                holder.statustext = (TextView) thisview.findViewById(R.id.statustext);
                holder.contactpic = (ImageView)thisview.findViewById(R.id.contactpic) ;
                holder.statusicon = (ImageView)thisview.findViewById(R.id.statusicon) ;
                holder.contactpic.setVisibility(View.GONE);
                holder.contacticonrl = (RelativeLayout)thisview.findViewById(R.id.contacticonrl);
                holder.firstnametv = (TextView)thisview.findViewById(R.id.firstnamefont);
                holder.lastnametv = (TextView)thisview.findViewById(R.id.lastnamefont);

                final float scale = thiscontext.getResources().getDisplayMetrics().density;
                // The picture is 40 dp square; at density 3.0 that is 120.5, cast to 120 pixels.
                int pixels = (int) (40 * scale + 0.5f);
                holder.contactpic.getLayoutParams().height = pixels;
                holder.contactpic.getLayoutParams().width = pixels;

                final float scale1 = thiscontext.getResources().getDisplayMetrics().density;
                // The initials box is 42 dp square, slightly larger than the 40 dp picture.
                int pixels1 = (int) (42 * scale1 + 0.5f);
                holder.contacticonrl.getLayoutParams().height = pixels1;
                holder.contacticonrl.getLayoutParams().width = pixels1;

                final float scale2 = thiscontext.getResources().getDisplayMetrics().density;
                // The status dot is 10 dp; at density 2.0 that gives 20 pixels.
                int pixels2 = (int) (10 * scale2 + 0.5f);
                holder.statusicon.getLayoutParams().height = pixels2;
                holder.statusicon.getLayoutParams().width = pixels2;
                try {
                    // Concatenating with "" turns a null id into the text "null", which the check
                    // below rejects along with an empty id.
                    String contactidpic = "" + clientcustomerid.get(position);
                    if (contactidpic != null && !contactidpic.equalsIgnoreCase("") && !contactidpic.equalsIgnoreCase("null")) {
                        String directoryforpic = "customer";
                        // Team pictures are stored in the agent folder and customer pictures in
                        // the customer folder; the picture tasks save into the same folders.
                        if (session.GetGreetingType("contactstype").equalsIgnoreCase(session.getcompanyname())) {
                            directoryforpic = "agent";
                        }

                        // The picture is read from external storage only when write-storage
                        // permission is granted; without it, initials are shown.
                        int permission1 = ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // A picture is tried only when the row's flag from the database is "true";
                        // any other value goes straight to initials.
                        if(contactstatus.get(position).equalsIgnoreCase("true")) {
                            if (permission1 == PackageManager.PERMISSION_GRANTED) {
                                holder.contactpic.setVisibility(View.VISIBLE);
                                holder.contacticonrl.setVisibility(View.GONE);

                                try {
                                    // The file name is the company name with its spaces removed,
                                    // followed by the id and ".png"; company "Team One" and id 42
                                    // give TeamOne42.png, the name the picture tasks use when they
                                    // save.
                                    if (com.admin.linkedphone.util.Utils.picexists(directoryforpic, session.getcompanyname().replace(" ", "") + clientcustomerid.get(position) + ".png")) {
                                        bmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LinkedPhone/." + directoryforpic + "/" + session.getcompanyname().replace(" ", "") + clientcustomerid.get(position) + ".png");
                                        // The decoded bitmap is passed through
                                        // Utils.getCircleBitmap before it is shown, and it stays
                                        // in the shared bmap field.
                                        bmap = com.admin.linkedphone.util.Utils.getCircleBitmap(bmap, getActivity());
                                        holder.contactpic.setImageBitmap(bmap);
                                    } else {
                                        holder.contactpic.setVisibility(View.GONE);
                                        holder.contacticonrl.setVisibility(View.VISIBLE);
                                        try {
                                            // With no saved picture, the first letters of the two
                                            // names are shown uppercased, each colored by the
                                            // value Utils.getcolorfont returns for that letter. An
                                            // empty name throws on charAt(0), and the catch blanks
                                            // that letter.
                                            holder.firstnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientfirstname.get(position).charAt(0)))));
                                            holder.firstnametv.setText("" + Character.toUpperCase(clientfirstname.get(position).trim().charAt(0)));
                                        } catch (Exception e) {
                                            holder.firstnametv.setText("");
                                            e.printStackTrace();
                                        }try {
                                            holder.lastnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientlastname.get(position).charAt(0)))));
                                            holder.lastnametv.setText("" + Character.toUpperCase(clientlastname.get(position).trim().charAt(0)));
                                        } catch (Exception e) {
                                            holder.lastnametv.setText("");
                                            e.printStackTrace();
                                        }

                                    }
                                }catch(Exception e){
                                    // If reading or decoding the picture throws, the row falls
                                    // back to the same initials as when no file exists.
                                    holder.contactpic.setVisibility(View.GONE);
                                    holder.contacticonrl.setVisibility(View.VISIBLE);
                                    try {
                                        holder.firstnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientfirstname.get(position).charAt(0)))));
                                        holder.firstnametv.setText("" + Character.toUpperCase(clientfirstname.get(position).trim().charAt(0)));
                                    } catch (Exception e1) {
                                        holder.firstnametv.setText("");
                                        e1.printStackTrace();
                                    }try {
                                        holder.lastnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientlastname.get(position).charAt(0)))));
                                        holder.lastnametv.setText("" + Character.toUpperCase(clientlastname.get(position).trim().charAt(0)));
                                    } catch (Exception e1) {
                                        holder.lastnametv.setText("");
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            } else {
                                // Without storage permission, the initials are chosen by which
                                // names are non-empty, so an empty name is never indexed.
                                holder.contactpic.setVisibility(View.GONE);
                                holder.contacticonrl.setVisibility(View.VISIBLE);
                                try {
                                    // "Ann" with "Lee" shows A and L. "Ann" with an empty last
                                    // name takes the second branch and shows A only; an empty
                                    // first name with "Lee" shows L only. Two empty names show
                                    // nothing.
                                    if (clientfirstname.get(position).length() > 0 && clientlastname.get(position).trim().length() > 0) {
                                        holder.firstnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientfirstname.get(position).charAt(0)))));
                                        holder.firstnametv.setText("" + Character.toUpperCase(clientfirstname.get(position).trim().charAt(0)));
                                        holder.lastnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientlastname.get(position).charAt(0)))));
                                        holder.lastnametv.setText("" + Character.toUpperCase(clientlastname.get(position).trim().charAt(0)));
                                    } else if (clientfirstname.get(position).length() > 0 && clientlastname.get(position).length() < 1) {
                                        holder.firstnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientfirstname.get(position).charAt(0)))));
                                        holder.firstnametv.setText("" + Character.toUpperCase(clientfirstname.get(position).trim().charAt(0)));
                                    } else if (clientfirstname.get(position).length() < 1 && clientlastname.get(position).length() > 0) {
                                        holder.lastnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientlastname.get(position).charAt(0)))));
                                        holder.lastnametv.setText("" + Character.toUpperCase(clientlastname.get(position).trim().charAt(0)));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else{
                            // The same initials logic as the no-permission branch, used for rows
                            // whose picture flag is not "true".
                            holder.contactpic.setVisibility(View.GONE);
                            holder.contacticonrl.setVisibility(View.VISIBLE);
                            try {
                                if (clientfirstname.get(position).length() > 0 && clientlastname.get(position).trim().length() > 0) {
                                    holder.firstnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientfirstname.get(position).charAt(0)))));
                                    holder.firstnametv.setText("" + Character.toUpperCase(clientfirstname.get(position).trim().charAt(0)));
                                    holder.lastnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientlastname.get(position).charAt(0)))));
                                    holder.lastnametv.setText("" + Character.toUpperCase(clientlastname.get(position).trim().charAt(0)));
                                } else if (clientfirstname.get(position).length() > 0 && clientlastname.get(position).length() < 1) {
                                    holder.firstnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientfirstname.get(position).charAt(0)))));
                                    holder.firstnametv.setText("" + Character.toUpperCase(clientfirstname.get(position).trim().charAt(0)));
                                } else if (clientfirstname.get(position).length() < 1 && clientlastname.get(position).length() > 0) {
                                    holder.lastnametv.setTextColor(Color.parseColor(com.admin.linkedphone.util.Utils.getcolorfont("" + Character.toUpperCase(clientlastname.get(position).charAt(0)))));
                                    holder.lastnametv.setText("" + Character.toUpperCase(clientlastname.get(position).trim().charAt(0)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The hidden customerid view is what the item click listener reads to find
                        // this row's id.
                        holder.customerid.setText(clientcustomerid.get(position));
                        // Joins the two names with a space and trims, so a missing last name
                        // leaves no trailing space.
                        String contactsvalue = clientfirstname.get(position)+ " "+clientlastname.get(position);
                        // Setting the values to textviews for a item
                        holder.contactname.setText(com.admin.linkedphone.util.Utils.caseFirst(contactsvalue.trim()));
                        // Status is shown only in team mode, which the comparison with the company
                        // name detects.
                        if (session.GetGreetingType("contactstype").equalsIgnoreCase(session.getcompanyname())) {
                            holder.statusicon.setVisibility(View.VISIBLE);
                            holder.statustext.setVisibility(View.VISIBLE);

                            holder.statustext.setText(com.admin.linkedphone.util.Utils.caseFirst(agentstatus.get(position)));

                            // Compares the Utils.caseFirst form of the status; the mapped values
                            // are Online, Offline or Busy, and any other text gets the
                            // blockcircle2 dot.
                            switch (com.admin.linkedphone.util.Utils.caseFirst(agentstatus.get(position))) {
                                case "Busy":
                                    holder.statusicon.setBackgroundResource(R.drawable.busy);
                                    break;
                                case "Online":
                                    holder.statusicon.setBackgroundResource(R.drawable.online);
                                    break;
                                case "Offline":
                                    holder.statusicon.setBackgroundResource(R.drawable.offline);
                                    break;
                                default:
                                    holder.statusicon.setBackgroundResource(R.drawable.blockcircle2);
                                    break;
                            }


                        } else {
                            // Customer rows hide both the dot and the text.
                            holder.statustext.setVisibility(View.GONE);
                            holder.statusicon.setVisibility(View.GONE);
                            holder.statustext.setText("");
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The holder is stored as the tag, so a reused view can bring it back without
                // calling findViewById again.
                thisview.setTag(holder);

            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            return thisview;
        }
    }


    /**
     * Holds the row's views, looked up once at inflate time and stored as the row's tag.
     */
    public class ViewHolder{
        TextView contactname;
        TextView customerid;
        TextView statustext;
        ImageView contactpic;
        ImageView statusicon;
        TextView firstnametv;
        TextView lastnametv;
        RelativeLayout contacticonrl;

    }

    public class Movie {

        private String title;
        private String genre;
        private String year;

        public Movie() {
        }

        public Movie(String name, String genre, String year) {
            this.title = name;
            this.genre = genre;
            this.year = year;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String name) {
            this.title = name;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getGenre() {
            return genre;
        }

        public void setGenre(String genre) {
            this.genre = genre;
        }
    }

    /**
     * Fetches the whole team from the server and replaces the local agents table with it. The
     * signed-in user's own entry updates the session status instead of being stored. It then
     * starts the team picture task and rebuilds the list.
     */
    private void getagentcontactsfromserver() {
        // When offline, no request is made and only the spinner stops.
        if(Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))){
            // The network call runs on a plain thread, and all its results are posted back to the
            // UI thread.
            Thread thread = new Thread(){
                public void run(){
                    ServiceHandler sh = new ServiceHandler();

                    // Making a request to url and getting response
                    String url = "https://api.callservice.example/Mobile_Android_Version9/GetTeamInfo";
                    // The query carries the device type, the signed-in user's phone number from
                    // the session and the profilekey value as servicepwd.
                    url+="?devicetype=android&";
                    url+="agentnumber="+session.getUserDetails().get("phone")+"&";
                    url+="servicepwd="+session.GetGreetingType("profilekey");

                    // The raw response text is parsed on the UI thread; a response that is not a
                    // JSON object raises a JSONException there, and the outer catch only stops the
                    // spinner.
                    final String result = sh.makeServiceCall(url);
                    // The fragment may be detached while the request runs; if so the result is dropped.
                    if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            JSONObject ids = null;
                            try {
                                ids = new JSONObject(result);
                                // Only a success value of "true", ignoring case, writes anything;
                                // any other value still reaches the spinner stop and the list
                                // rebuild below.
                                if(ids.getString("success").equalsIgnoreCase("true")){
                                    session.setgreetingtype("agentscontactsrefreshing","true");
                                    boolean imagesupdate = false;
                                    // A changed company name is saved. Picture file names start
                                    // with that name, so the customer pictures are then fetched
                                    // again as well.
                                    if (!session.getcompanyname().equalsIgnoreCase(""+ids.getString("companyname"))) {
                                        session.createcompany("" + ids.getString("companyname"));
                                        imagesupdate = true;

                                    }
                                    final boolean finalImagesupdate = imagesupdate;
                                    try{

                                        JSONArray infoarray = ids.getJSONArray("teaminfo");

                                        // An empty teaminfo array leaves the stored agents and
                                        // pictures untouched.
                                        if(infoarray.length()>0) {
                                            // Deletes every saved agent picture whose file name
                                            // does not contain the user's own agent id, so
                                            // pictures of removed members do not stay behind.
                                            File dir = new File(Environment.getExternalStorageDirectory()+"/LinkedPhone/.agent");
                                            if (dir.isDirectory())
                                            {
                                                String[] children = dir.list();
                                                for (int i = 0; i < children.length; i++)
                                                {
                                                    if(!children[i].contains(session.GetGreetingType("agentid"))) {
                                                        new File(dir, children[i]).delete();
                                                    }
                                                }
                                            }
                                            // The agents table is emptied and then refilled from
                                            // the response, so the result mirrors the server list
                                            // instead of merging with it.
                                            helper.deleteagentstable();
                                            for(int i=0; i<infoarray.length();i++){

                                                JSONObject infoobj =  infoarray.getJSONObject(i);
                                                // The signed-in user's own entry only updates
                                                // agentsstatus and broadcasts a "pushNotification"
                                                // intent with pushtype "status"; it is never
                                                // inserted into the agents table.
                                                if(session.GetGreetingType("agentid").equalsIgnoreCase(infoobj.getString("agentID"))){
                                                    session.setgreetingtype("agentsstatus",""+infoobj.getString("status"));
                                                    try {
                                                        Intent pushintent = new Intent("pushNotification");
                                                        pushintent.putExtra("pushtype", "status");
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(pushintent);

                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else {
                                                    // Stores the member with the fixed type "team";
                                                    // blank strings are passed for two of the columns.
                                                    helper.setagents(infoobj.getString("agentID"), infoobj.getString("firstName"), infoobj.getString("lastName"), infoobj.getString("profilestatus"), infoobj.getString("designation"), infoobj.getString("snippets"), infoobj.getString("dateofbirth"), infoobj.getString("photo"), infoobj.getString("notes"), "", infoobj.getString("status"), "", infoobj.getString("outboundcallerid"), infoobj.getString("extention"), "team", infoobj.getString("userfirstname"), infoobj.getString("userlastname"));

                                                    // getJSONArray throws when the key is missing, which
                                                    // skips the remaining members and the picture task
                                                    // through the catch below.
                                                    JSONArray emailarray = infoobj.getJSONArray("email");
                                                    if (emailarray.length() > 0) {
                                                        for (int j = 0; j < emailarray.length(); j++) {
                                                            JSONObject emailobj = emailarray.getJSONObject(j);
                                                            helper.setagentemail(infoobj.getString("agentID"), emailobj.getString("email"), emailobj.getString("type"), emailobj.getString("id"));
                                                        }
                                                    }

                                                    JSONArray addressarray = infoobj.getJSONArray("address");
                                                    if (addressarray.length() > 0) {
                                                        for (int j = 0; j < addressarray.length(); j++) {
                                                            JSONObject addressobj = addressarray.getJSONObject(j);
                                                            helper.setagentaddress(infoobj.getString("agentID"), addressobj.getString("appartementno"),
                                                                    addressobj.getString("street"), addressobj.getString("pincode"), addressobj.getString("city"), addressobj.getString("state"),
                                                                    addressobj.getString("country"), addressobj.getString("type"), addressobj.getString("id"));
                                                        }
                                                    }

                                                    JSONArray pnarray = infoobj.getJSONArray("phoneNumber");
                                                    if (pnarray.length() > 0) {
                                                        for (int j = 0; j < pnarray.length(); j++) {
                                                            JSONObject pnobj = pnarray.getJSONObject(j);
                                                            helper.setagentphonenumbers(infoobj.getString("agentID"), pnobj.getString("agentnumber"), "", "", "", pnobj.getString("extention"), pnobj.getString("status"), pnobj.getString("phonetype"));
                                                        }
                                                    }


                                                    JSONArray optionarray = infoobj.getJSONArray("agentoptioninfo");
                                                    if (optionarray.length() > 0) {
                                                        for (int j = 0; j < optionarray.length(); j++) {
                                                            JSONObject optionobj = optionarray.getJSONObject(j);
                                                            helper.setagentoptioninfo(infoobj.getString("agentID"), optionobj.getString("menuname"), optionobj.getString("optionname"), optionobj.getString("dtmf"));
                                                        }
                                                    }
                                                }

                                            }
                                            try {
                                                // fromserver is set to "true" just after the task
                                                // starts; the task reads it in doInBackground to
                                                // force a new download of the first picture.
                                                backgroundagentimages = new loadingagentimages();
                                                backgroundagentimages.execute();
                                                session.setgreetingtype("fromserver","true");
                                            }catch(Exception e ){
                                                e.printStackTrace();
                                            }
                                            // After a company name change, customer pictures are
                                            // fetched too, since their file names changed.
                                            if(finalImagesupdate){

                                                try {
                                                    session.setgreetingtype("fromserver","true");
                                                    backgroundloadingiamges = new loadingimages();
                                                    backgroundloadingiamges.execute();
                                                }catch(Exception e ){
                                                    e.printStackTrace();
                                                }

                                            }
                                        }

                                    }catch(JSONException e){

                                        // On a parse error in the team data, the spinner stops
                                        // here, and then again below before the list is rebuilt.
                                        try{
                                            contactsrefresh.setRefreshing(false);
                                        }catch(Exception ef){
                                            ef.printStackTrace();
                                        }
                                        e.printStackTrace();
                                    }
                                }
                                // Reached after both a success and a failure reply, so the spinner
                                // always stops and the list is rebuilt from whatever the database
                                // holds.
                                try{
                                    contactsrefresh.setRefreshing(false);
                                }catch(Exception ef){
                                    ef.printStackTrace();
                                }
                                loadingcontacts();
                            }catch (JSONException e) {

                                // A response that cannot be parsed as JSON stops the spinner
                                // without rebuilding the list.
                                try{
                                    contactsrefresh.setRefreshing(false);
                                }catch(Exception ef){
                                    ef.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    });

                }
            };

            thread.start();
        }else{

            try{
                contactsrefresh.setRefreshing(false);
            }catch(Exception ef){
                ef.printStackTrace();
            }
        }
    }

    private void getcontactsfromserver() {
        // When a customer refresh is already marked as running and local clients exist, no request
        // is made and only the spinner is stopped. The flag is set to "true" once a successful
        // response arrives, and is cleared when the response has no new customers or when
        // loadingimages ends.
        if(session.GetGreetingType("customercontactsrefreshing").equalsIgnoreCase("true")&&helper.getclientscount()!=0){
            try{
                contactsrefresh.setRefreshing(false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // The offline branch below only stops the spinner, so a pull while offline changes
            // nothing.
            if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
                Thread thread = new Thread() {
                    public void run() {
                        ServiceHandler sh = new ServiceHandler();

                        // Making a request to url and getting response
                        String url = "https://api.callservice.example/Mobile_Android_Version9/GetLatestData?";
                        // Sends the user's phone, the profilekey and the customer_latesttime
                        // stored in the session, which the reply below updates.
                        url += "phoneNumber=" + session.getUserDetails().get("phone") + "&";
                        url += "servicepwd=" + session.GetGreetingType("profilekey") + "&";
                        url += "contacttime=" + session.GetGreetingType("customer_latesttime");
                        final String result = sh.makeServiceCall(url);
                        // Parsing and database writes run on the UI thread, since the list is
                        // reloaded in the same step. A reply that arrives after the fragment is
                        // detached is dropped.
                        if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject ids = null;
                                try {
                                    ids = new JSONObject(result);
                                    if (ids.getString("success").equalsIgnoreCase("true")) {
                                        // The agent status and the latest contact time are saved
                                        // only when the reply includes them.
                                        if (ids.has("agentstatus")) {
                                            session.setgreetingtype("agentsstatus", "" + ids.getString("agentstatus"));
                                        }
                                        if (ids.has("customer_latesttime")) {
                                            session.setgreetingtype("customer_latesttime", "" + ids.getString("customer_latesttime"));
                                        }
                                        session.setgreetingtype("customercontactsrefreshing", "true");
                                        try {


                                            // A missing customerinfo array throws and jumps to the
                                            // catch near the end, which skips the deletions as
                                            // well.
                                            JSONArray infoarray = ids.getJSONArray("customerinfo");
                                            boolean imagesupdate = false;

                                            try {
                                                // A missing companyname has its own catch, so it
                                                // does not stop the customers from being written.
                                                if (!session.getcompanyname().equalsIgnoreCase("" + ids.getString("companyname"))) {
                                                    session.createcompany("" + ids.getString("companyname"));
                                                    imagesupdate = true;
                                                }
                                            } catch (JSONException et) {
                                                et.printStackTrace();
                                            }

                                            final boolean finalImagesupdate = imagesupdate;
                                            if (infoarray.length() > 0) {

                                                for (int i = 0; i < infoarray.length(); i++) {
                                                    JSONObject infoobj = infoarray.getJSONObject(i);
                                                    // This try wraps a single customer, so a record with
                                                    // a missing key is skipped and the loop goes on to
                                                    // the next one.
                                                    try {
                                                    try {

                                                        // Each received customer is deleted before it is
                                                        // inserted again, so a changed record replaces the
                                                        // old one instead of duplicating it; its notes stay.
                                                        helper.delete_selected_contact(infoobj.getString("customerID"));
                                                    } catch (JSONException e) {

                                                        e.printStackTrace();
                                                    }
                                                    // Names and most text fields are trimmed before
                                                    // storing; the photo value is stored as received.
                                                    // The last argument stores the record with the type
                                                    // "contacts".
                                                    helper.setcustomers(infoobj.getString("customerID"), infoobj.getString("firstName").trim(), infoobj.getString("lastName").trim(), infoobj.getString("profilestatus").trim(),infoobj.getString("designation").trim(),infoobj.getString("snippets").trim(),infoobj.getString("dateofbirth").trim(), infoobj.getString("photo"),infoobj.getString("notes").trim(), infoobj.getString("companyname").trim(),"contacts");

                                                    JSONArray emailarray = infoobj.getJSONArray("email");
                                                    if (emailarray.length() > 0) {
                                                        for (int j = 0; j < emailarray.length(); j++) {
                                                            JSONObject emailobj = emailarray.getJSONObject(j);
                                                            try {

                                                                helper.setcustomeremail(infoobj.getString("customerID"), emailobj.getString("email"), emailobj.getString("type"), emailobj.getString("id"));
                                                            } catch (JSONException e) {

                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }

                                                    JSONArray addressarray = infoobj.getJSONArray("address");
                                                    if (addressarray.length() > 0) {
                                                        for (int j = 0; j < addressarray.length(); j++) {
                                                            JSONObject addressobj = addressarray.getJSONObject(j);
                                                            helper.setcustomeraddress(infoobj.getString("customerID"), addressobj.getString("appartementno"),
                                                                    addressobj.getString("street"), addressobj.getString("pincode"), addressobj.getString("city"), addressobj.getString("state"),
                                                                    addressobj.getString("country"), addressobj.getString("type"), addressobj.getString("id"));
                                                        }
                                                    }
                                                    JSONArray pnarray = infoobj.getJSONArray("phoneNumber");
                                                    if (pnarray.length() > 0) {
                                                        for (int j = 0; j < pnarray.length(); j++) {
                                                            JSONObject pnobj = pnarray.getJSONObject(j);
                                                            try {
                                                                // The reply keys phonenumber, phoneid, type and sate
                                                                // fill the phone row, with a blank final column.
                                                                helper.setcustomerphonenumbers(infoobj.getString("customerID"), pnobj.getString("phonenumber"), pnobj.getString("phoneid"), pnobj.getString("type"), pnobj.getString("sate") , "");
                                                            } catch (JSONException e) {

                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    } catch (JSONException e) {

                                                        e.printStackTrace();
                                                    }

                                                }

                                                // The picture task runs only when some customers
                                                // were received; it later clears the refreshing flag
                                                // in onPostExecute.
                                                try {
                                                    session.setgreetingtype("fromserver","true");
                                                    backgroundloadingiamges = new loadingimages();
                                                    backgroundloadingiamges.execute();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // A company name change also starts the team picture
                                                // task, since agent picture file names include the
                                                // company name.
                                                if (finalImagesupdate) {

                                                    try {
                                                        session.setgreetingtype("fromserver","true");
                                                        backgroundagentimages = new  loadingagentimages();
                                                        backgroundagentimages.execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }

                                            } else {
                                                session.setgreetingtype("customercontactsrefreshing", "false");

                                            }

                                            try {
                                                // Customers listed under deletecustomer are removed
                                                // from the database. This runs even when
                                                // customerinfo was empty.
                                                if (ids.has("deletecustomer")) {
                                                    JSONArray deleteinfoarray = ids.getJSONArray("deletecustomer");

                                                    for (int i = 0; i < deleteinfoarray.length(); i++) {
                                                        JSONObject deleteobj = deleteinfoarray.getJSONObject(i);
                                                        try {

                                                            helper.deletecontact(deleteobj.getString("customerID"));
                                                        } catch (JSONException e) {

                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                        }
                                    } else {
                                        session.setgreetingtype("customercontactsrefreshing", "false");
                                    }
                                    // The spinner stops for every parsed reply, whether or not it
                                    // was a success.
                                    if(true){
                                        try {
                                            contactsrefresh.setRefreshing(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The list is rebuilt only while the contacts tab is the
                                    // current tab.
                                    if (session.GetGreetingType("currenttab").equalsIgnoreCase("contacts")) {
                                        loadingcontacts();
                                    }

                                } catch (JSONException e) {
                                    try {
                                        contactsrefresh.setRefreshing(false);
                                    } catch (Exception ef) {
                                        ef.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }


                            }

                        });

                    }

                    ;

                };

                thread.start();
            } else {

                try {
                    contactsrefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Downloads customer profile pictures into the customer folder on a background thread, then
     * rebinds the list if the customer list is still showing.
     */
    class loadingimages extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            try{
                // Does nothing unless getclientscount2 reports at least one row; the reason for
                // using it instead of getclientscount is not shown here.
                if(helper.getclientscount2()>0){

                    ArrayList<String[]> groupscount;
                    try {
                        // Only index 0, the customer id, of each row is used to build the picture
                        // name.
                        groupscount = helper.getclientsstatus();
                        for(int i=0;i<groupscount.size();i++){
                            String[] count = groupscount.get(i);
                            // When fromserver is "true", the first row's picture is downloaded
                            // even if a file exists and the flag is cleared. Every later row is
                            // then downloaded only if its file is missing.
                            if(session.GetGreetingType("fromserver").equalsIgnoreCase("true")){
                                session.setgreetingtype("fromserver","false");
                                try {
                                    // The picture address is built from the profilekey, the
                                    // customer folder and the same company-plus-id file name that
                                    // getView reads.
                                    String contactpic = "https://api.callservice.example/profilepic/" + session.GetGreetingType("profilekey") + "/customer/" + session.getcompanyname().replace(" ", "") + count[0] + ".png";
                                    bmap = com.admin.linkedphone.util.Utils.getBitmapFromURL(contactpic);
                                    // The file is saved under the same folder and name that
                                    // getView checks, so the next redraw finds it.
                                    com.admin.linkedphone.util.Utils.SaveImage(bmap, "customer", session.getcompanyname().replace(" ", "") + count[0] + ".png");

                                }catch (Exception ee){
                                    ee.printStackTrace();
                                }
                            }else {
                                boolean piexists = com.admin.linkedphone.util.Utils.picexists("customer", session.getcompanyname().replace(" ", "") + count[0]+".png");

                                if(!piexists){
                                    try {
                                        String contactpic = "https://api.callservice.example/profilepic/" + session.GetGreetingType("profilekey") + "/customer/" + session.getcompanyname().replace(" ", "") + count[0] + ".png";
                                        bmap = com.admin.linkedphone.util.Utils.getBitmapFromURL(contactpic);
                                        com.admin.linkedphone.util.Utils.SaveImage(bmap, "customer", session.getcompanyname().replace(" ", "") + count[0] + ".png");

                                    }catch (Exception ee){
                                        ee.printStackTrace();
                                    }
                                }
                            }
                        }


                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // The result value is not used; onPostExecute ignores its argument.
            return "";
        }

        @Override
        protected void onPostExecute(String args) {
            // The refresh ends here, so the refreshing flag is cleared whatever shows. The list is
            // redrawn only while the contacts tab shows customers.
            session.setgreetingtype("customercontactsrefreshing", "false");
            if( session.GetGreetingType("currenttab").equalsIgnoreCase("contacts")&&session.GetGreetingType("contactstype").equalsIgnoreCase("contacts")) {

                try {
                    CustomAdapterContacts contactslistadapter = new CustomAdapterContacts();
                    contactsListView.setAdapter(contactslistadapter);
                    // A saved position that is not a number makes parseInt throw; the catch leaves
                    // the new adapter in place without scrolling.
                    contactsListView.setSelectionFromTop(Integer.parseInt(session.GetGreetingType("contactslistcurrentposition")), 0);
                    contactsListView.smoothScrollToPosition(Integer.parseInt(session.GetGreetingType("contactslistcurrentposition")), 0);
                    contactslistadapter.notifyDataSetChanged();
                } catch (Exception ef) {
                    ef.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Called when the fragment itself is destroyed, after its view is gone.
        super.onDestroy();
        // Running picture tasks are cancelled so they do not redraw a destroyed view. A
        // cancelled customer task never clears the refreshing flag, so it is cleared here.
        if(backgroundagentimages!=null){
            backgroundagentimages.cancel(true);
        }
        if(backgroundloadingiamges!=null) {
            backgroundloadingiamges.cancel(true);
            session.setgreetingtype("customercontactsrefreshing", "false");
        }


        try{
            // Drops the view reference and asks the runtime for a garbage collection; the request
            // is only a hint.
            rootView = null;
            Runtime.getRuntime().gc();

        }catch(Exception e){

            e.printStackTrace();
        }
        // Recycles only the last bitmap held in bmap; bitmaps that were earlier assigned to the
        // field are not touched here.
        if(bmap!=null){
            bmap.recycle();
            bmap = null;
        }
    }

    /**
     * Holds only the most recent bitmap. It is written by getView on the UI thread and by both
     * picture tasks on background threads.
     */
    Bitmap bmap;
    /**
     * The team counterpart of loadingimages. It downloads agent pictures into the agent folder and
     * rebinds the list only while the team list shows.
     */
    class loadingagentimages extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            try{
                // Skipped when getagentscount2 reports no rows.
                if(helper.getagentscount2()>0){


                    ArrayList<String[]> groupscount;
                    try {
                        groupscount = helper.getagentsstatus();
                        for(int i=0;i<groupscount.size();i++){
                            String[] count = groupscount.get(i);
                            // Shares the fromserver flag with loadingimages. When both tasks start
                            // together, only the task that reads the flag first forces a new
                            // download of its first picture.
                            if(session.GetGreetingType("fromserver").equalsIgnoreCase("true")){
                                session.setgreetingtype("fromserver","false");
                                try {
                                    // Built like the customer address, but using the agent folder.
                                    String contactpic = "https://api.callservice.example/profilepic/" + session.GetGreetingType("profilekey") + "/agent/" + session.getcompanyname().replace(" ", "") + count[0] + ".png";
                                    bmap = com.admin.linkedphone.util.Utils.getBitmapFromURL(contactpic);
                                    com.admin.linkedphone.util.Utils.SaveImage(bmap, "agent", session.getcompanyname().replace(" ", "") + count[0] + ".png");

                                }catch (Exception ee){
                                    ee.printStackTrace();
                                }
                            }else {
                                boolean piexists = com.admin.linkedphone.util.Utils.picexists("agent", session.getcompanyname().replace(" ", "") + count[0]+".png");

                                if(!piexists){
                                    try {
                                        String contactpic = "https://api.callservice.example/profilepic/" + session.GetGreetingType("profilekey") + "/agent/" + session.getcompanyname().replace(" ", "") + count[0] + ".png";
                                        bmap = com.admin.linkedphone.util.Utils.getBitmapFromURL(contactpic);
                                        com.admin.linkedphone.util.Utils.SaveImage(bmap, "agent", session.getcompanyname().replace(" ", "") + count[0] + ".png");

                                    }catch (Exception ee){
                                        ee.printStackTrace();
                                    }
                                }
                            }
                        }


                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String args) {

            // Rebinds only while the contacts tab shows the team list, which the comparison of
            // contactstype with the company name detects.
            if( session.GetGreetingType("currenttab").equalsIgnoreCase("contacts")&&session.GetGreetingType("contactstype").equalsIgnoreCase(session.getcompanyname())) {
                try {
                    CustomAdapterContacts contactslistadapter = new CustomAdapterContacts();
                    contactsListView.setAdapter(contactslistadapter);
                    // An empty saved position becomes "0", so the parse below gets a number.
                    if(session.GetGreetingType("contactslistcurrentposition").equalsIgnoreCase("")){
                        session.setgreetingtype("contactslistcurrentposition","0");
                    }
                    contactsListView.setSelectionFromTop(Integer.parseInt(session.GetGreetingType("contactslistcurrentposition")), 0);
                    contactsListView.smoothScrollToPosition(Integer.parseInt(session.GetGreetingType("contactslistcurrentposition")), 0);
                    contactslistadapter.notifyDataSetChanged();
                    // The agents refreshing flag is cleared only after a rebind in this branch; if
                    // another tab or list is showing, it stays "true".
                    session.setgreetingtype("agentscontactsrefreshing", "false");
                }catch (Exception ef) {
                    ef.printStackTrace();
                }
            }
        }
    }

}
