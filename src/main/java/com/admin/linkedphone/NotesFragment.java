/*
 * Shows customer notes from the local database in a swipeable list that can be filtered by state,
 * and keeps that database in step with a remote service. loadingcomments reads the stored rows
 * into index-aligned lists, installs CustomAdapterNotes and restores the scroll position saved in
 * the session. getnotesfromserver fetches changes on a worker thread, writes them into the
 * database and reloads the list on the UI thread. A state change picked in notesstatusdialog, or a
 * delete confirmed from the swipe menu, goes through updatenotestatus, which sends it and stores
 * the server's reply before reloading. Session keys such as selectednotestype,
 * notescurrentposition and pullcommentsfromserver carry state across reloads and screens.
 */
package com.admin.linkedphone;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesFragment extends Fragment {
	
	Typeface face_avenir;
	ImageView dialdetailsarrow,addphonenumberbutton,separator,vrimageview,customers_texts_iv,p2p_texts_iv,voicemail_texts_iv,
	addcontact_iv,contacts,messages,notes,keypadicon,call,backspace,
	profilepic,clientsicon,callhistoryicon,selectprofilepic,clearsearchmsg,newcontact,newmessage;
	ImageView teamicon,linkedphoneicon,agentstatusiv,completedicon,newcomment,pinicon,inprogressicon,startedicon;
    LinearLayout urgentbtnlt,incompletebtnlt,completebtnlt,commentbtnlt,p2p_texts_lt,voicemail_texts_lt,
    customers_texts_lt;
    TextView showText,notesbottomtextview;
	View rootView;
	/**
	 * comment, commentstate and the other comment* lists are parallel. Index i in each describes
	 * the same note: loadingcomments fills them together, and the adapter, the swipe menu creators
	 * and updatenotestatus all read them by row position. Adding to one list without the others
	 * would misalign every later row.
	 */
	List<String> comment=new ArrayList<String>();
	List<String> commentstate=new ArrayList<String>();
	List<String> menuoptionname=new ArrayList<String>(); 
	
	 TextView notestext,notestextview;
	 RelativeLayout notesListLayout;
	 SwipeRefreshLayout notesrefresh;
	 SwipeMenuListView notesListView;
	 int screenwidth,screenheight;
	 AppDatabaseHelper helper;
	 Context thiscontext;
	 SessionManager session;
	 List<String> commentagentname=new ArrayList<String>();
	 List<String> commentcustomerid=new ArrayList<String>();
	 List<String> commentcustomername=new ArrayList<String>();
	 List<String> commentdate=new ArrayList<String>();
	 List<String> commentoptionname=new ArrayList<String>();
	 List<String> commenttype=new ArrayList<String>();
	 List<String> commentid=new ArrayList<String>();
	 /**
	  * Set by updatenotestatus just before its request thread starts, and read inside that thread
	  * when the URL is built. If encoding fails, it keeps whatever value it held before.
	  */
	 String encodednote="";
	 String commentflag="false";
	 /**
	  * The four filter flags share one rule: true means the matching button will apply its filter
	  * on the next press, and false marks the active filter, so a second press goes back to the
	  * full list. Every handler sets the other three to true, so at most one flag is false at a
	  * time.
	  */
	 boolean pinFlag=true;
	 boolean inProgressFlag=true;
	 boolean completedFlag=true;
	 boolean startedFlag=true;
	 RelativeLayout subheaderlt;
       
 @Override
 @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           Bundle savedInstanceState) {
	 
	 rootView = inflater.inflate(R.layout.notesfragment, container, false);
	  
	  // The screen size is kept so the dialogs below can be stretched to fill the whole screen.
	  DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();			
		screenwidth = displayMetrics.widthPixels;
		screenheight = displayMetrics.heightPixels;
	  session=new SessionManager(getActivity().getApplicationContext());
	  helper=new AppDatabaseHelper(getActivity().getApplicationContext());
	  // With a null typeface, the setTypeface calls below leave the views on the default typeface.
	  face_avenir=null;
	  
	  showText=(TextView)rootView.findViewById(R.id.showtext);
	  
	  commentbtnlt=(LinearLayout)rootView.findViewById(R.id.commentbtnlt);
	  urgentbtnlt=(LinearLayout)rootView.findViewById(R.id.urgentbtnlt);
	  incompletebtnlt=(LinearLayout)rootView.findViewById(R.id.incompletebtnlt);
	  completebtnlt=(LinearLayout)rootView.findViewById(R.id.completebtnlt);
	  notestext=(TextView)rootView.findViewById(R.id.notestext);
	  notesListView=(SwipeMenuListView)rootView.findViewById(R.id.noteslistview);
	  
	  pinicon=(ImageView)rootView.findViewById(R.id.pin);
	  inprogressicon=(ImageView)rootView.findViewById(R.id.inprogress);
	  completedicon=(ImageView)rootView.findViewById(R.id.completed);
	  startedicon=(ImageView)rootView.findViewById(R.id.started);
	  newcomment=(ImageView)rootView.findViewById(R.id.newnote);
	  
	  // Converts dp to pixels, and the +0.5f rounds to the nearest pixel. At density 1.5, the 50
	  // dp button becomes 75.5, which truncates to 75 px, and the 36 dp subheader becomes 54.5,
	  // which truncates to 54 px.
	  float factor2 = getResources().getDisplayMetrics().density;
      newcomment.getLayoutParams().height=(int) (50 * factor2 + 0.5f);
      newcomment.getLayoutParams().width=(int) (50 * factor2 + 0.5f);
      subheaderlt=(RelativeLayout)rootView.findViewById(R.id.subheaderlt);
      subheaderlt.getLayoutParams().height=(int) (36 * factor2 + 0.5f);
      
      notestextview=(TextView)rootView.findViewById(R.id.notestextview);
	  notestextview.setTypeface(face_avenir);
	  notesbottomtextview=(TextView)rootView.findViewById(R.id.notesbottomtextview);
	  notesbottomtextview.setTypeface(face_avenir);
	  notestextview.setVisibility(View.GONE);
	  notesbottomtextview.setVisibility(View.GONE);
	  notesrefresh=(SwipeRefreshLayout)rootView.findViewById(R.id.notesListLayout2);
	  // Pull-to-refresh asks the server for new notes. getnotesfromserver is what turns the
	  // refresh spinner off again once the reply is handled, or at once when the device is
	  // offline.
	  notesrefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	            // Refresh items
	        	getnotesfromserver();
	        }
	    });
	  
	  newcomment.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The note editor opens only when the local database holds at least one client.
				// Otherwise a dialog explains why nothing happens.
				if(helper.getclientscount()>0){
				  Intent i=new Intent(getActivity(), Newnote.class);
				  startActivity(i);
				}
				else{
					Utils.customdialog("Oops! You don't have any contacts.",getActivity(),screenwidth,screenheight,face_avenir);
				}
			}
		});
	  try{ 
			// The intro text gets a clickable span over each match of the phrase at its end. The
			// LinkMovementMethod set further down is what routes taps on the TextView to that
			// span.
			SpannableString functionSpan = new SpannableString("LinkedNotes is an easy way to keep track of the conversations you have with each of your customers. New notes are instantly shared with your team so everyone is in the loop. View all notes in a single stream or for one specific customer. Learn More");
		   Pattern regex =Pattern.compile("Learn More");
		    Matcher matcher = regex.matcher(functionSpan);
		    while (matcher.find()) {
		       functionSpan.setSpan(new ClickableSpan() {
		           @Override
		           public void onClick(View widget) {
		        		 
		        		   try{
		        			 // Clears any highlight the tap drew on the TextView before the
		        			 // browser tab opens.
		        			 widget.setBackgroundColor(Color.TRANSPARENT);
		        		   }
		        		   catch(Exception e){
		        			   e.printStackTrace();
		        		   }
		        		   // Opens the feature page in a Custom Tab with a black toolbar and the
		        		   // default share menu item.
		        		   CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		        			builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.black));
		        			builder.addDefaultShareMenuItem();
		        			
		        			CustomTabsIntent.Builder intentBuilder2 = new CustomTabsIntent.Builder();

		        			CustomTabsIntent customTabsIntent = intentBuilder2.build();
		        			customTabsIntent = builder.build();
		        			customTabsIntent.launchUrl(getActivity(), Uri.parse("https://vendor.example/features/notes/"));
		           } 
		           @Override
		           public void updateDrawState(TextPaint ds) {
		               ds.setUnderlineText(true);
		               if(Build.VERSION.SDK_INT >= 23){
		               ds.setColor(getActivity().getResources().getColor(R.color.black,getActivity().getTheme()));
		               }
		               else{
		            	   ds.setColor(getActivity().getResources().getColor(R.color.black));
		               }
		           }
		       }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		     }
		    notestextview.setText(functionSpan);
		    notestextview.setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch(Exception e){
			notestextview.setText("Say bye to sticky notes and napkin scribbles.Say hello to LinkedNotes! Neatly keep track of conversations, to-do's, and reminders. Attach LinkedNotes to any of your contacts. If you have a team using the app, they may also view, add, and edit LinkedNotes. New LinkedNotes appear here. Learn More");
			e.printStackTrace();
		}
	  commentbtnlt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
                // Each filter button resets the saved scroll position to 0, so a newly chosen
                // filter starts at the top of the list.
                session.setgreetingtype("notescurrentposition","0");
				if(pinFlag){
					showText.setText("Comment");
					pinFlag=false;
					inProgressFlag=true;
					completedFlag=true;
					startedFlag=true;
					notestext.setVisibility(View.VISIBLE);
					notestext.setText("Cancel");
				    loadingcomments("Comment");
				}
				else{
					notestext.setVisibility(View.GONE);
					showText.setText("All LinkedNotes");
					pinFlag=true;
					inProgressFlag=true;
					completedFlag=true;
					startedFlag=true;
					loadingcomments("all");
				}
			}
		});
	  
	  notesListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
				// Opens the swipe menu as soon as a swipe begins, rather than waiting for the
				// gesture to finish.
				notesListView.smoothOpenMenu(position);
			}
			
			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
	  
	  notesListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			
			@Override
			public void onMenuOpen(int position) {
				
			}
			
			@Override
			public void onMenuClose(int position) {
				
			}
		});
	  
	  notesListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				
				  // Asks for confirmation before deleting. The labels are swapped on purpose:
				  // okView reads "Cancel", so popOkLayout only closes the dialog, while
				  // popCancelLayout, labelled "Ok", performs the delete.
				  final Dialog dialog3 = new Dialog(getActivity(),R.style.ransparent);
				  dialog3.setContentView(R.layout.customwhiteralert2);
				  dialog3.getWindow().setLayout(screenwidth,screenheight);
				  RelativeLayout popOkLayout = (RelativeLayout)dialog3.findViewById(R.id.popoklayout);
				  final RelativeLayout popCancelLayout = (RelativeLayout)dialog3.findViewById(R.id.popcancellayout);
				  LinearLayout buttonsView = (LinearLayout)dialog3.findViewById(R.id.buttonsview);
				  TextView popUpText = (TextView)dialog3.findViewById(R.id.popuptext);
				  TextView okView = (TextView)dialog3.findViewById(R.id.okview);
				  TextView cancelView = (TextView)dialog3.findViewById(R.id.cancelview);
				  okView.setText("Cancel");
				  cancelView.setText("Ok");
				  popUpText.setTypeface(face_avenir);
				  cancelView.setTypeface(face_avenir);
				  okView.setTypeface(face_avenir);
				  popUpText.setText("This LinkedNote will be deleted on all devices associated with this account after the device is signed out. Are you sure you want to do this?");
				  dialog3.show();
				  popOkLayout.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						dialog3.cancel();
					}
				});
				  popCancelLayout.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// menu.getViewType() equals the row position, because the adapter gives
						// every row its own view type. The row's note is sent to the server with
						// the state "deletednote".
						updatenotestatus("deletednote",menu.getViewType());
						dialog3.cancel();
					}
				});
				return false;
			}
		});
	  
	  incompletebtnlt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				session.setgreetingtype("notescurrentposition","0");
				if(inProgressFlag){
					showText.setText("Incomplete");
					notestext.setVisibility(View.VISIBLE);
					notestext.setText("Cancel");
					pinFlag=true;
					inProgressFlag=false;
					completedFlag=true;
					startedFlag=true;
				    loadingcomments("Incomplete");
				}
				else{
					notestext.setVisibility(View.GONE);
					showText.setText("All LinkedNotes");
					pinFlag=true;
					inProgressFlag=true;
					completedFlag=true;
					startedFlag=true;
					loadingcomments("all");
				}				
			}
		});

	  completebtnlt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				session.setgreetingtype("notescurrentposition","0");
				if(completedFlag){
					showText.setText("Complete");
					notestext.setVisibility(View.VISIBLE);
					notestext.setText("Cancel");
					pinFlag=true;
					inProgressFlag=true;
					completedFlag=false;
					startedFlag=true;
				    loadingcomments("Complete");
				}
				else{
					notestext.setVisibility(View.GONE);
					showText.setText("All LinkedNotes");
					pinFlag=true;
					inProgressFlag=true;
					completedFlag=true;
					startedFlag=true;
					loadingcomments("all");
				}
			}
		});
	  
	  urgentbtnlt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				session.setgreetingtype("notescurrentposition","0");
				if(startedFlag){
					notestext.setVisibility(View.VISIBLE);
					notestext.setText("Cancel");
					showText.setText("Urgent");
					pinFlag=true;
					inProgressFlag=true;
					completedFlag=true;
					startedFlag=false;
				    loadingcomments("Urgent");
				}
				else{
					notestext.setVisibility(View.GONE);
					showText.setText("All LinkedNotes");
					pinFlag=true;
					inProgressFlag=true;
					completedFlag=true;
					startedFlag=true;
					loadingcomments("all");
				}
			}
		});
	  
	  notestext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// The "Cancel" label leaves the active filter. Unlike the filter buttons, it saves
				// the current first visible row, so the full list reopens at that position.
				notestext.setVisibility(View.GONE);
				pinFlag=true;
				inProgressFlag=true;
				completedFlag=true;
				startedFlag=true;
				session.setgreetingtype("notescurrentposition",""+notesListView.getFirstVisiblePosition());
				loadingcomments("all");
			}
		});
	  
	  notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) {
		    	// Before opening Contactinfo, stores in the session where the user came from and
		    	// which customer was tapped. The customer id comes from the parallel list at the
		    	// tapped position.
		    	session.setgreetingtype("contactinfopagenotes","false");
		    	session.setgreetingtype("notescurrentposition",""+notesListView.getFirstVisiblePosition());
				session.setgreetingtype("noteslistcurrentposition","0");
				session.setgreetingtype("contacttype","customer");
                session.setgreetingtype("fromhome","notes");
                session.setgreetingtype("comingfromhomepage","true");
                Intent ie=new Intent(getActivity(),Contactinfo.class);
                session.setgreetingtype("customerid", commentcustomerid.get(position));
                startActivity(ie);
		    }
		});
	  // The first load always shows every note. It may also start a server fetch if the session
	  // asks for one.
	  loadingcomments("all");
	  return rootView;
	 }
	
	/**
	 * Accepted values are "Incomplete", "Complete", "Urgent" and "Comment", compared without case.
	 * Any other value, such as "all", is treated as the full list and also resets the header. The
	 * icon for the active filter switches to its "2" drawable, and the other three keep their
	 * plain drawables.
	 */
	public void loadingcomments(String notestype){
		session.setgreetingtype("selectednotestype",notestype);
		session.setgreetingtype("Isvisible","false");
		session.setgreetingtype("notesvisible","true");
		 if(notestype.equalsIgnoreCase("Incomplete")){
			 pinicon.setBackgroundResource(R.drawable.pin);
			 inprogressicon.setBackgroundResource(R.drawable.inprogress2);
			 completedicon.setBackgroundResource(R.drawable.completed);
			 startedicon.setBackgroundResource(R.drawable.started);
		 }
		 else if(notestype.equalsIgnoreCase("Complete")){
			 pinicon.setBackgroundResource(R.drawable.pin);
			 inprogressicon.setBackgroundResource(R.drawable.inprogress);
			 completedicon.setBackgroundResource(R.drawable.completed2);
			 startedicon.setBackgroundResource(R.drawable.started);
		 }
		 else if(notestype.equalsIgnoreCase("Urgent")){
			 pinicon.setBackgroundResource(R.drawable.pin);
			 inprogressicon.setBackgroundResource(R.drawable.inprogress);
			 completedicon.setBackgroundResource(R.drawable.completed);
			 startedicon.setBackgroundResource(R.drawable.started2);
		 }
		 else if(notestype.equalsIgnoreCase("Comment")){
			 pinicon.setBackgroundResource(R.drawable.pin2);
			 inprogressicon.setBackgroundResource(R.drawable.inprogress);
			 completedicon.setBackgroundResource(R.drawable.completed);
			 startedicon.setBackgroundResource(R.drawable.started);
		 }
		 else{
			 pinicon.setBackgroundResource(R.drawable.pin);
	    	 inprogressicon.setBackgroundResource(R.drawable.inprogress);
	    	 completedicon.setBackgroundResource(R.drawable.completed);
	    	 startedicon.setBackgroundResource(R.drawable.started);
	    	 showText.setText("All LinkedNotes");
	    	  notestext.setVisibility(View.GONE);
		 }
		 // A fresh helper is made from the activity on every load.
		 helper=new AppDatabaseHelper(getActivity());
		 // New lists are made rather than cleared. The adapter reads these fields, so where no
		 // rows are left it is told of the change below.
		 comment=new ArrayList<String>();
		 commentstate=new ArrayList<String>();
		 commentoptionname=new ArrayList<String>();
		 commentagentname=new ArrayList<String>();
		 commentcustomerid=new ArrayList<String>();
		 commentcustomername=new ArrayList<String>();
		 commentdate=new ArrayList<String>();
		 commenttype=new ArrayList<String>();
		 commentid=new ArrayList<String>();
		   // The filtered count decides between building a list and showing an empty one.
		   if(helper.getcommentscount(notestype)>0){
				 notestextview.setVisibility(View.GONE);
				 notesbottomtextview.setVisibility(View.GONE);
				 List<String[]> messagereadstatus=new ArrayList<String[]>();
				 messagereadstatus=helper.getallnotes(notestype);
					 // Row columns are 0 customer id, 1 text, 2 date, 3 type, 4 option name, 5
					 // state, 6 customer name, 7 agent name and 8 comment id. Rows whose id has
					 // already been added are skipped, and so are rows with empty text. For
					 // example, rows with ids a, a and b, where b has empty text, give one entry.
					 for(int l=0;l<messagereadstatus.size();l++){       		 
	                		String[] values=messagereadstatus.get(l);
	                		if(commentid.contains(values[8])){
	                			System.out.print(values[8]);
	                		}
	                		else{	                		
			                		if(values[1].length()>0){                		
				                		commentcustomerid.add(values[0]);
				                		comment.add(values[1].trim());
						            	commentdate.add(values[2]);
						            	commentstate.add(values[5].trim());
						            	commentoptionname.add(values[4].trim());
						            	commentcustomername.add(values[6].trim());
						            	commentagentname.add(values[7].trim());
						            	commenttype.add(values[3].trim());
						            	commentid.add(values[8]);          		            	
					            }
	                		}
						}
					// If every row was dropped as a duplicate or as empty text, the else branch
					// clears the list just as the no-rows case does.
					if(commentcustomerid.size()>0){
						try{
							CustomAdapterNotes customadapter=new CustomAdapterNotes();
							notesListView.setAdapter(customadapter);
							// The saved position is parsed from the session, so a stored "5" puts
							// row 5 at the top. A value that is not a number throws and is logged
							// by the catch, after the adapter has already been set.
							notesListView.setSelectionFromTop(Integer.parseInt(session.GetGreetingType("notescurrentposition")),0);
							notesListView.smoothScrollToPosition(Integer.parseInt(session.GetGreetingType("notescurrentposition")),0);
							customadapter.notifyDataSetChanged();
							// The delete swipe menu is installed only once an adapter with rows is
							// in place.
							setoptionmenu_notes();
						}
                        catch(Exception e){
                        	e.printStackTrace();
                        }
					}
					else{
						try{
							notesListView.removeAllViewsInLayout();
							notesListView.deferNotifyDataSetChanged();
							// SwipeMenuListView hands back its own WrapperListAdapter, so the
							// BaseAdapter inside has to be unwrapped before it can be notified.
							if(notesListView.getAdapter()!=null){((BaseAdapter)((WrapperListAdapter)notesListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				else{
					// The intro texts appear only when there are no notes at all, not merely none
					// matching the current filter.
					if(helper.getcommentscount("all")<1){
						 notestextview.setVisibility(View.VISIBLE);
						 notesbottomtextview.setVisibility(View.VISIBLE);
					}
					try{
						notesListView.removeAllViewsInLayout();
						notesListView.deferNotifyDataSetChanged();
						if(notesListView.getAdapter()!=null){((BaseAdapter)((WrapperListAdapter)notesListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
		   // This is a one-shot request. The flag is reset before the fetch starts, so the server
		   // is asked only once for each time the flag is set elsewhere.
		   if(session.GetGreetingType("pullcommentsfromserver").equalsIgnoreCase("true")){
			   session.setgreetingtype("pullcommentsfromserver","false");
			   getnotesfromserver();
		   }	  
	}  
	
	public void getnotesfromserver(){
		// Offline, no request is made, and the refresh spinner is just stopped.
		if(Utility.isOnline((ConnectivityManager)getActivity().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE))){
		new Thread() {
		public void run() {
			ServiceHandler sh = new ServiceHandler();
			Calendar calendar = Calendar.getInstance();
            TimeZone tz = calendar.getTimeZone();
            // Builds a timezone value from the short zone name in upper case, with GMT removed, +
            // written as "plus" and - written as "minus". A zone named "GMT-03:00" becomes
            // "minus03:00", so the value carries no + or - characters into the query string.
            String timezonename=tz.getDisplayName(tz.inDaylightTime(calendar.getTime()),tz.SHORT).toUpperCase().replaceAll("GMT","").replaceAll("\\+","plus").replaceAll("\\-","minus");
			// The date parameter is the last note time stored in the local database, passed as is.
			String urlinfo ="https://admin.vendor.example/Mobile_Android_Version9/OfflineComments?Devicetype=android&timezone="+timezonename+"&companyname="+Uri.encode(session.getcompanyname())+"&servicepwd="+session.GetGreetingType("profilekey")+"&date="+helper.getlastnotetime()+"&role=above&agentnumber="+session.getUserDetails().get("phone")+"&servicepwd2="+session.GetGreetingType("profilekey");	
	    	// The blocking network call runs on this worker thread. The reply is handled on the UI
	    	// thread, and only while the fragment is still attached to an activity.
	    	final String result = sh.makeServiceCall(urlinfo);
	 	   
    		 if(getActivity() != null){
			    getActivity().runOnUiThread(new Runnable() {
			        public void run() {
			    
			   try{
		    		JSONObject res =new JSONObject(result);
			    	if(res.getString("success").equalsIgnoreCase("true")){
			    		
			    		try{
							  JSONArray array=res.getJSONArray("comments"); 
							  if(array.length()>0){
								  
							    // Each returned note is upserted by its commentid. Known ids are
							    // updated in place, and new ones are inserted with the literal
							    // "created" next to the server's state.
							    for (int i=0; i<array.length();i++){
							    	JSONObject getcomments=array.getJSONObject(i);
								    if(helper.commentidexists(getcomments.getString("commentid"))){
										//update
									    helper.updatenote(getcomments.getString("commentid"),getcomments.getString("state"), getcomments.getString("getComment"), getcomments.getString("getDate"), getcomments.getString("AgentName"), getcomments.getString("customername"), getcomments.getString("menuoptionname"));
								    }
									else{
								        helper.setcustomercomments(getcomments.getString("customerID"), getcomments.getString("getComment"),getcomments.getString("getDate"), "created",getcomments.getString("state"), getcomments.getString("customername"), getcomments.getString("menuoptionname"), getcomments.getString("AgentName"), getcomments.getString("commentid"));
									}
							      } 
							      
							      // The list is rebuilt only while the notes tab is the current
							      // one. The first visible row is saved first, so the reload keeps
							      // the user's place.
							      if(session.GetGreetingType("currenttab").equalsIgnoreCase("notes")){
									       session.setgreetingtype("notescurrentposition",""+notesListView.getFirstVisiblePosition());
									       loadingcomments("all");
								      }
							     try{
						               notesrefresh.setRefreshing(false);
						         }catch(Exception w){
						         	  w.printStackTrace();  
						         }
							    }
							  else{
							        	 try{
							        		 notesrefresh.setRefreshing(false);
								         }catch(Exception w){
								        	 w.printStackTrace();
								         }
							          } 	
						}
						catch(JSONException e){
							try{
								notesrefresh.setRefreshing(false);
							}         
				        	 catch(Exception w){
				        	       w.printStackTrace();
				               }
							e.printStackTrace();
							   }
			    		
						  
						}
			    	
			    }catch(JSONException e){
			    	
			    	try{
			    		notesrefresh.setRefreshing(false);
			    	    }
			         catch(Exception w){
			        	   w.printStackTrace();
			                }
			    
			    	 e.printStackTrace();
			    
			    }
			        	} 
			        });
			    }
			}
			}.start();
		}
		else{
			try{
				notesrefresh.setRefreshing(false);
	    	    }
	         catch(Exception w){
	        	   w.printStackTrace();
	                }
		}
	}
	
	/**
	 * Builds a per-row swipe menu from commenttype at the row's view type, which equals its
	 * position. Each variant offers three icons for the states other than the row's own: an
	 * "Incomplete" row gets pin, urgent and complete, and a row of unknown type gets urgent,
	 * incomplete and complete.
	 */
	public void setnotesmenu(){
		SwipeMenuCreator creator =new SwipeMenuCreator() {

            @Override
		    public void create(SwipeMenu menu) {
		        if(commenttype.get(menu.getViewType()).equalsIgnoreCase("Incomplete")){
		          createMenu2(menu);
		        }
		    	else if(commenttype.get(menu.getViewType()).equalsIgnoreCase("Complete")){
		    		createMenu3(menu);
		           }
		    	else if(commenttype.get(menu.getViewType()).equalsIgnoreCase("Urgent")){
		    		createMenu4(menu);
		           }
		        else{
		        	 createMenu1(menu);
		        }
		       }
	            private void createMenu1(SwipeMenu menu1) {
				    
		        SwipeMenuItem item1 = new SwipeMenuItem(
		                getActivity().getApplicationContext());
		        item1.setWidth(Utils.dp2px(50,getActivity()));
		        item1.setIcon(R.drawable.started2);
		        menu1.addMenuItem(item1);
		        
		        SwipeMenuItem item2 = new SwipeMenuItem(
				                getActivity().getApplicationContext());
			    item2.setWidth(Utils.dp2px(50,getActivity()));
			    item2.setIcon(R.drawable.inprogress2);
			    menu1.addMenuItem(item2);
			    
			    SwipeMenuItem item4 = new SwipeMenuItem(
		                getActivity().getApplicationContext());
				 	    item4.setWidth(Utils.dp2px(50,getActivity()));
				 	    item4.setIcon(R.drawable.completed3);
				 	   menu1.addMenuItem(item4);
				 	   
				
		       }    
       
            private void createMenu2(SwipeMenu menu2) {
		    
    	   SwipeMenuItem item1 = new SwipeMenuItem(
	                getActivity().getApplicationContext());
        item1.setWidth(Utils.dp2px(50,getActivity()));
        item1.setIcon(R.drawable.pin2);
        menu2.addMenuItem(item1);
        
        SwipeMenuItem item2 = new SwipeMenuItem(
		                getActivity().getApplicationContext());
	    item2.setWidth(Utils.dp2px(50,getActivity()));
	    item2.setIcon(R.drawable.started2);
	    menu2.addMenuItem(item2);
	    
	    
	    SwipeMenuItem item3 = new SwipeMenuItem(
	    		getActivity().getApplicationContext());
 	    item3.setWidth(Utils.dp2px(50,getActivity()));
 	    item3.setIcon(R.drawable.completed3);
 	   menu2.addMenuItem(item3);
  }
  private void createMenu3(SwipeMenu menu3) {
		    
		        SwipeMenuItem item5 = new SwipeMenuItem(
		                getActivity().getApplicationContext());
		        item5.setWidth(Utils.dp2px(50,getActivity()));
		        item5.setIcon(R.drawable.pin2);
		        menu3.addMenuItem(item5);
		     
		        SwipeMenuItem item6 = new SwipeMenuItem(
				                getActivity().getApplicationContext());
			    item6.setWidth(Utils.dp2px(50,getActivity()));
			    item6.setIcon(R.drawable.started2);
			    menu3.addMenuItem(item6);
			    
			    
			    SwipeMenuItem item7 = new SwipeMenuItem(
			    		getActivity().getApplicationContext());
			 	    item7.setWidth(Utils.dp2px(50,getActivity()));
			 	    item7.setIcon(R.drawable.inprogress2);
			 	   menu3.addMenuItem(item7);
     }
		    
            private void createMenu4(SwipeMenu menu4) {
		    
		        SwipeMenuItem item8 = new SwipeMenuItem(
		                getActivity().getApplicationContext());
		        item8.setWidth(Utils.dp2px(50,getActivity()));
		        item8.setIcon(R.drawable.pin2);
		        menu4.addMenuItem(item8);
		        
		        SwipeMenuItem item9 = new SwipeMenuItem(
				                getActivity().getApplicationContext());
			    item9.setWidth(Utils.dp2px(50,getActivity()));
			    item9.setIcon(R.drawable.inprogress2);
			    menu4.addMenuItem(item9);
			    
			    
			    SwipeMenuItem item10 = new SwipeMenuItem(
			    		getActivity().getApplicationContext());
			 	    item10.setWidth(Utils.dp2px(50,getActivity()));
			 	    item10.setIcon(R.drawable.completed3);
			 	   menu4.addMenuItem(item10);
        }
		    
	};       
	        // set creator
	 notesListView.setMenuCreator(creator);
	 notesListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
	}
	
	/**
	 * Installs a creator that gives every row a single delete item on a red background, replacing
	 * whatever creator was set before. Swiping is limited to the left.
	 */
	public void setoptionmenu_notes(){
		 SwipeMenuCreator creator =new SwipeMenuCreator() {
		        @Override
			    public void create(SwipeMenu menu) {
		        	try{
		            SwipeMenuItem openItem = new SwipeMenuItem(
		            getActivity().getApplicationContext());           
		            // set item background
		            openItem.setBackground(new ColorDrawable(Color.rgb(249, 63,37)));          
		            // set item width
		            openItem.setWidth(Utils.dp2px(50,getActivity()));
		            openItem.setIcon(R.drawable.ic_delete);
		            // add to menu
		            menu.addMenuItem(openItem);
		        	}
		        	catch(Exception e){
		        	  e.printStackTrace();
		        	}
			  }
	        };
	        // set creator
	 notesListView.setMenuCreator(creator);
	 notesListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);	
	}
	/**
	 * This field is reused by notesstatusdialog each time it opens. The delete confirmation dialog
	 * in onCreateView uses its own local variable of the same name.
	 */
	Dialog dialog3;	
	/**
	 * Shows a bottom sheet with three state choices, each with its own icon. Tapping a choice
	 * sends its label text to updatenotestatus for row pos, so a label may carry a "To-Do:"
	 * prefix. For an "Incomplete" row, the adapter passes Comment, Urgent and To-Do: Complete.
	 */
	public void notesstatusdialog(String type1,String type2,String type3,final int pos,final int image_resource1,final int image_resource2,final int image_resource3){
		
		Typeface.createFromAsset(getActivity().getAssets(),"avenir-next-regular.ttf");
		Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeue Medium.ttf");
		dialog3 = new Dialog(getActivity(),R.style.ransparent);
		dialog3.setContentView(R.layout.notestypes);
		dialog3.getWindow().setLayout(screenwidth,screenheight);
		ImageView image1=(ImageView)dialog3.findViewById(R.id.note1iv);
		ImageView image2=(ImageView)dialog3.findViewById(R.id.note2iv);
		ImageView image3=(ImageView)dialog3.findViewById(R.id.note3iv);
		RelativeLayout dummyrl=(RelativeLayout)dialog3.findViewById(R.id.dummyrl);
		TextView canceltext=(TextView)dialog3.findViewById(R.id.canceltv);
		TextView text1=(TextView)dialog3.findViewById(R.id.note1ttv);
		TextView text2=(TextView)dialog3.findViewById(R.id.note2ttv);
		TextView text3=(TextView)dialog3.findViewById(R.id.note3ttv);
		canceltext.setTypeface(face_avenir);
		text1.setTypeface(face_avenir);
		text2.setTypeface(face_avenir);
		text3.setTypeface(face_avenir);
		RelativeLayout cancelrl=(RelativeLayout)dialog3.findViewById(R.id.cancelrl);
		RelativeLayout notetype1rl=(RelativeLayout)dialog3.findViewById(R.id.notetype1rl);
		RelativeLayout notetype2rl=(RelativeLayout)dialog3.findViewById(R.id.notetype2rl);
		RelativeLayout notetype3rl=(RelativeLayout)dialog3.findViewById(R.id.notetype3rl);
		final LinearLayout bottomrl=(LinearLayout)dialog3.findViewById(R.id.bottomrl);
		image1.setImageResource(image_resource1);
		image2.setImageResource(image_resource2);
		image3.setImageResource(image_resource3);
		text1.setText(type1);
		text2.setText(type2);
		text3.setText(type3);
		text1.setTextColor(getResources().getColor(R.color.notestatuscolor));
		text2.setTextColor(getResources().getColor(R.color.notestatuscolor));
		text3.setTextColor(getResources().getColor(R.color.notestatuscolor));
		canceltext.setTextColor(getResources().getColor(R.color.notestatuscolor));
		canceltext.setTextSize(17);
		text1.setTextSize(17);
		text2.setTextSize(17);
		text3.setTextSize(17);
		// The sheet is hidden until the dialog is showing, so the slide-up animation plays on a
		// view that is actually visible.
		bottomrl.setVisibility(View.GONE);
		dialog3.show();
		
		bottomrl.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom));
	  	bottomrl.setVisibility(View.VISIBLE);
	  	
	  	// Any touch on the cancel row, or on the area outside the sheet, closes the dialog. The
	  	// listener acts on the first touch event it receives and returns false.
	  	cancelrl.setOnTouchListener(new View.OnTouchListener() {
		     @Override
		     public boolean onTouch(View v1, MotionEvent event) {		    	
				     Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
					 bottomrl.startAnimation(slideUp);
					 dialog3.cancel();
		        return false;
		          }
		      });
	  	
	  	dummyrl.setOnTouchListener(new View.OnTouchListener() {
		     @Override
		     public boolean onTouch(View v1, MotionEvent event) {		    	
				     Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
					 bottomrl.startAnimation(slideUp);
					 dialog3.cancel();
		        return false;
		          }
		      });
	  	
	  	notetype1rl.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v1) {
			    	 updatenotestatus(type1,pos);
					 Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
					 bottomrl.startAnimation(slideUp);
					 dialog3.cancel();
			          }
			      });
	  	notetype2rl.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v1) {
			    	 updatenotestatus(type2,pos);
					  Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
					  bottomrl.startAnimation(slideUp);
					  dialog3.cancel();
			          }
			      });
	  	notetype3rl.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v1) {
			    	 updatenotestatus(type3,pos);
					 Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
					 bottomrl.startAnimation(slideUp);
					 dialog3.cancel();
			          }
			      });
		
	}
	
	  /**
	   * pos indexes the parallel lists, and it must still point at the same note when this runs.
	   * The note text is URL-encoded as UTF-8, and the state has any "To-Do:" prefix removed, so
	   * "To-Do: Complete" becomes "Complete" while "deletednote" passes through unchanged.
	   */
	  private void updatenotestatus(final String requeststatus,final int pos){
		  try {
			
				encodednote=URLEncoder.encode(comment.get(pos), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final String state=requeststatus.replaceAll("To-Do:","").trim(); 
		    // The request body takes the shape {customerID, agentNumber, comments:[{comment,
		    // state, commentid}]}, with exactly one entry in comments.
		    final JSONObject customerInfo=new JSONObject();
		   try {
			 customerInfo.put("customerID",commentcustomerid.get(pos));
			 customerInfo.put("agentNumber", session.getUserDetails().get("phone"));
		     JSONArray comments=new JSONArray();
		     JSONObject jsoncomments=new JSONObject();
		     jsoncomments.put("comment", encodednote);
		     jsoncomments.put("state", state);
		     jsoncomments.put("commentid", commentid.get(pos));
		     comments.put(jsoncomments);
		     customerInfo.put("comments", comments);
		   
	     } catch (JSONException e1) {
			 e1.printStackTrace();
		   }           
		  
		new Thread() {
	 		 public void run() {
	 			ServiceHandler sh = new ServiceHandler();
	 			// The encoded note and customerInfo are both placed in the query string.
	 			// customerInfo goes in as its raw JSON text.
	 			String urlinfo = "https://admin.vendor.example/Mobile_Android_Version9/SavingCommentsNew?devicetype=android&note="+encodednote+"&servicepwd="+session.GetGreetingType("profilekey")+"&menuoptionname="+""+"&servicepwd="+session.GetGreetingType("profilekey")+"&customerInfo="+customerInfo.toString();	
	 	    	final String result = sh.makeServiceCall(urlinfo);
	 	    	if(getActivity() != null){
				    getActivity().runOnUiThread(new Runnable() {
				        public void run() {
		            
				       try{
				    	// A reply of two characters or fewer, such as "{}" or an empty string, is
				    	// ignored without any reload.
				    	if(result.length()>2){   
			    		JSONObject res =new JSONObject(result);
			    		JSONArray array;
					     if(res.getString("success").equalsIgnoreCase("true")){
					    	 	commentflag="type";
					    	 try{
									  array=res.getJSONArray("comments"); 
									  if(array.length()>0){
									    for (int l=0; l<array.length();l++){
									    	JSONObject getcomments=array.getJSONObject(l);
										 // Stores the server's version of each returned note. The
										 // list is then reloaded under the filter saved in the
										 // session, so the user stays on the view they were using.
										 helper.updatenote(getcomments.getString("commentid"),getcomments.getString("state"), getcomments.getString("getComment"), getcomments.getString("getDate"), getcomments.getString("AgentName"), getcomments.getString("customername"), getcomments.getString("menuoptionname"));
									     loadingcomments(session.GetGreetingType("selectednotestype"));
									}
						   }
						}catch(JSONException e){
							e.printStackTrace();
					                }
					  
				       }       
					}
			    	}catch(JSONException e){
			    		  e.printStackTrace();
			    	}
		        } 
			  });
		 }
	  }
	 }.start();	
 }
	
	@Override
		public void onDestroy() {
	  super.onDestroy();
	  try{
		   rootView=null;
		  Runtime.getRuntime().gc();
	  }
	  catch(Exception e){
		  e.printStackTrace();
	  }
	}
	
	/**
	 * Row count follows the comment list. getItem returns null, so row data is always looked up by
	 * position in the parallel lists.
	 */
	class CustomAdapterNotes extends BaseAdapter {

		// one view type per row, so the swipe menu can find its note by view type
		@Override
		public int getViewTypeCount() {
			return comment.size();
		}

		@Override
		public int getCount() {
			return comment.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return position;	
		}

		
		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View view, ViewGroup convertView) {

			LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();

				view = li.inflate(R.layout.noteslistrow, null, false);

				holder.noteslayout = (LinearLayout)view.findViewById(R.id.noteslayout);
				holder.notename = (TextView)view.findViewById(R.id.customername);
				holder.notesiconview=(RelativeLayout)view.findViewById(R.id.notesiconlayout);
			    holder.notename.setTypeface(face_avenir);
                holder.updatenote = (TextView)view.findViewById(R.id.updatenote);
			    holder.updatenote.setTypeface(face_avenir);
			    holder.notedate = (TextView)view.findViewById(R.id.notedate);
                holder.noteicon3dots=(ImageView)view.findViewById(R.id.noteicon3dots);			    
			    holder.notedate.setTypeface(face_avenir);
				holder.noteprogressbar=(ProgressBar)view.findViewById(R.id.notesprogressBar);
				holder.noteprogressbar.setVisibility(View.GONE);
				holder.note=(TextView)view.findViewById(R.id.note);

				// Concatenating with "" turns a null entry into the text "null", which is why the
				// check below also tests for that string.
				String note = "" + comment.get(position);

				try {
				
					if (note == null || note.equalsIgnoreCase("")
									|| note.equalsIgnoreCase("null")) {
							} 
					else {
						try{
							String customername=Utils.caseFirst(commentcustomername.get(position));
							String agentname=Utils.caseFirst(commentagentname.get(position)).trim();					
							// An agent name with spaces keeps every word but the last, plus the
							// last word's initial: "Abc Def" becomes "Abc D".
							if(agentname.contains(" ")){
					    		agentname=agentname.substring(0,agentname.lastIndexOf(" "))+" "+agentname.substring(agentname.lastIndexOf(" ")+1,agentname.length()).charAt(0);
					    	}
							// Names longer than 14 characters are cut to their first 14 and
							// followed by "...". A 20-character name therefore shows as 17
							// characters.
							if(agentname.length()>14){
								agentname=agentname.substring(0,14)+"...";
							}
							if(customername.length()>14){
								customername=customername.substring(0,14)+"...";
							}
						    Typeface 
							face_avenir_condensed =Typeface.createFromAsset(getActivity().getAssets(),"AvenirNextCondensed-Regular.ttf");
							holder.notename.setTypeface(face_avenir_condensed);
							//subject
							 if(commentstate.get(position).equalsIgnoreCase("created")){
		                       holder.notename.setText(customername.trim()+" by "+agentname.trim());
							 }
							 else{
								 holder.notename.setText(customername.trim()+" note state update");
							 }
							//body
							 holder.updatenote.setText("about "+customername.trim());
				            holder.notedate.setText(Utils.getTimeString2(commentdate.get(position),getActivity()));								
						    // Notes are stored URL-encoded, so they are decoded before display and
						    // their first character is upper-cased.
						    String decoded_note=URLDecoder.decode(comment.get(position), "UTF-8");
						    String capitalnote=Character.toUpperCase(decoded_note.charAt(0)) + decoded_note.substring(1,decoded_note.length());
						    holder.note.setText(capitalnote);
						    holder.noteicon=(ImageView)view.findViewById(R.id.noteicon);
						    // The row icon uses the "3" drawable variant for the note's type. Any
						    // type other than the three named ones gets the pin icon.
						    if(commenttype.get(position).equalsIgnoreCase("Incomplete")){
						    	 holder.noteicon.setBackgroundResource(R.drawable.inprogress3);
						    }
						    else if(commenttype.get(position).equalsIgnoreCase("Complete")){
						    	 holder.noteicon.setBackgroundResource(R.drawable.completed3);
						    }
						    else if(commenttype.get(position).equalsIgnoreCase("Urgent")){
						    	 holder.noteicon.setBackgroundResource(R.drawable.started3);
						    }
						    else{
						    	 holder.noteicon.setBackgroundResource(R.drawable.pin3);
						    }
						    holder.notesiconview.setOnClickListener(new View.OnClickListener() {			
								@Override
								public void onClick(View view) {
									// The first visible row is saved before the dialog opens, so
									// the reload after a state change returns to the same place.
									// The dialog always offers the three types other than the
									// row's current one.
									session.setgreetingtype("notescurrentposition",""+notesListView.getFirstVisiblePosition());
									if(commenttype.get(position).equalsIgnoreCase("Incomplete")){
									    	 notesstatusdialog("Comment","Urgent","To-Do: Complete",position,R.drawable.pin3,R.drawable.started3,R.drawable.completed3);
									    }
									    else if(commenttype.get(position).equalsIgnoreCase("Complete")){
									    	 notesstatusdialog("Comment","Urgent","To-Do: Incomplete",position,R.drawable.pin3,R.drawable.started3,R.drawable.inprogress3);
									    }
									    else if(commenttype.get(position).equalsIgnoreCase("Urgent")){
									    	 notesstatusdialog("Comment","To-Do: Incomplete","To-Do: Complete",position,R.drawable.pin3,R.drawable.inprogress3,R.drawable.completed3);
									    }
									    else{
									    	 notesstatusdialog("Urgent","To-Do: Incomplete","To-Do: Complete",position,R.drawable.started3,R.drawable.inprogress3,R.drawable.completed3);
									    }
								}
							});
						}
						catch(Exception e1){
							Log.e("Exception : ", e1.toString());
						}
					}
				} catch (Exception e) {
					Log.e("Exception : ", e.toString());
				} finally {

				}

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			return view;
		}

	}
	
	/**
	 * Caches the row's views in the view's tag, so a recycled view does not have to look them up
	 * again with findViewById.
	 */
	public class ViewHolder{
		LinearLayout noteslayout;
		RelativeLayout contacticonrl;
		TextView message,customerid,notename,note,notedate,updatenote,customername,virtualnumber_tv;
		ImageView statusicon,noteicon,noteicon3dots;
		RelativeLayout virtualnumber_tv_rl,notesiconview;
		ProgressBar noteprogressbar;
	}
	
	
}
