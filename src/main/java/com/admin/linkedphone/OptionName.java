package com.admin.linkedphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionName extends Activity {

	RelativeLayout activity_option_name,backbuttonlayout,nextlayout;
	EditText optionname;
	int screenwidth,screenheight;
	SessionManager session;
	LoadAlbums loadalbums;
	private ProgressDialog pDialog;
	String result="";
	AppDatabaseHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option_name);
		helper=new AppDatabaseHelper(this);
		 DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		  screenwidth = displaymetrics.widthPixels;
		  screenheight = displaymetrics.heightPixels;
		  session=new SessionManager(getApplicationContext());
		  
		  activity_option_name=(RelativeLayout)findViewById(R.id.activity_option_name);
		  backbuttonlayout=(RelativeLayout)findViewById(R.id.backbuttonlayout);
		  nextlayout=(RelativeLayout)findViewById(R.id.nextlayout);
		  optionname=(EditText)findViewById(R.id.optionname);
		  
		  // Sizes are fractions of the screen width. On a 1080 px wide screen this gives a 108 px
		  // tall, 432 px wide Next button.
		  nextlayout.getLayoutParams().height=screenwidth/10;
		  nextlayout.getLayoutParams().width=screenwidth/5*2;
		  
		  if(session.GetGreetingType("defaultmenuoptionname").length()>0)
		  {
		   optionname.setText(session.GetGreetingType("defaultmenuoptionname"));
		   optionname.setSelection(optionname.getText().length());
		  }
		  
		  
		  backbuttonlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});  
		  
		  nextlayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				optionname.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					nextlayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
				}
				else
				{
					nextlayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
				}
				// Returning false lets the click listener still fire after the pressed-state
				// background is swapped.
				return false;
			}
		});
		  
		  
		  nextlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(optionname.getText().toString().trim().length()>0)
				{
					// The literal "none" (any case) is refused as a name. optionexists also gives
					// "none" a special meaning on closed menus.
					if(!optionname.getText().toString().equalsIgnoreCase("none"))
					{
					// The untrimmed text is remembered so the field is refilled with it the next
					// time this screen opens.
					session.setgreetingtype("defaultmenuoptionname", optionname.getText().toString());
			    	   String replacedstring=optionname.getText().toString().trim().replaceAll(" ", "-");
			    	   // The duplicate check uses the name as it is stored, with spaces turned into
			    	   // hyphens, so "Sales Team" is checked as "Sales-Team".
			    	   if(optionexists(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"),replacedstring))
			    	   {
			    		   customdialog("There is a greeting/option already associated with this name. Please enter a different name.");
			    	   }
			    	   else
			    	   {
			    	   // Option types "directory", "voicemail" and "menu" are registered with the
			    	   // server first, in LoadAlbums. "prompt" and "agent" go straight to their
			    	   // next screen. Any other type does nothing after the name is saved.
			    	   if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("directory") || session.GetGreetingType("tempoptiontype").equalsIgnoreCase("voicemail") || session.GetGreetingType("tempoptiontype").equalsIgnoreCase("menu"))
			    	   {
			    		   session.setgreetingtype("tempoptionname", replacedstring);
					    	  loadalbums=new LoadAlbums();
			    			  loadalbums.execute();
			    	   }
			    	   else if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt"))
			    	   {
					    	  session.setgreetingtype("greetingpage", "optionname");
					    	  session.setgreetingtype("tempoptionname", replacedstring);
					    	  session.setgreetingtype("inboundcallcompnygreetingpause", "false");
					    	  Intent go_to_greetingpage=new Intent(OptionName.this,CompanyGreeting.class);
					    	  startActivity(go_to_greetingpage);
			    	   }
			    	   else if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("agent"))
			    	   {
			    		   session.setgreetingtype("tempoptionname", replacedstring);
		    			   session.setgreetingtype("comingfrom_agent", "home");
		    			   session.setgreetingtype("SelectCallfrom", "optionname");
		    			   
		    			   Intent go_to_calls=new Intent(OptionName.this,SelectCallRecipients.class);
		    				startActivity(go_to_calls);
			    	   }
			    	   }
			    	   }
			    	   else
			    	   {
			    		   Toast.makeText(getApplicationContext(), "Enter a valid name for option", Toast.LENGTH_LONG).show(); 
			    	   }
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Enter a valid name for option", Toast.LENGTH_LONG).show(); 
				}
			}
		});  
		
		optionname.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				optionname.setBackground(getResources().getDrawable(R.drawable.bordercodered4));
				return false;
			}
		});
		  
		 
		 
		  activity_option_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				optionname.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				nextlayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
				hideKeyBoard();
			}
		});
		  
	}

	
	
	/**
	 * getCurrentFocus() can be null when no view has focus, and the resulting exception is caught
	 * and only logged.
	 */
	public void hideKeyBoard() {
        try {
                //hide the keyboard
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
                e.printStackTrace();
        }
}
	

	   /**
	    * Back always starts OptionType with a reverse slide instead of finishing this activity.
	    */
	   @Override
	    public void onBackPressed() {
	    	  hideKeyBoard();
	    	  Intent go_to_optiontype=new Intent(OptionName.this,OptionType.class);
	    	  startActivity(go_to_optiontype);
	  		  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    }
	   
	   /**
	    * Appends two sub-menus named menuname and menuname + "closed" to the stored "menus" array.
	    * Both are open every day from "00:01 AM" to "11:59 PM" in "US Central Time". Names are not
	    * checked for duplicates. If the stored JSON fails to parse, nothing is saved. The
	    * menuoptionname parameter is not used, and the method always returns "".
	    */
	   public String setnewmenutosession(String jsonstringdata_virtualreceptionist,String menuname,String menuoptionname)
		{

		   
		    try {
				 JSONObject add_close_menuobject=new JSONObject();
				 add_close_menuobject.put("menuname",menuname);
				 add_close_menuobject.put("menugreeting","");
				 add_close_menuobject.put("issubmenu","true");
				 add_close_menuobject.put("mondaystart","00:01 AM");
			 	 add_close_menuobject.put("monend","11:59 PM");
				 add_close_menuobject.put("tuestart","00:01 AM");
				 add_close_menuobject.put("tueend","11:59 PM");
				 add_close_menuobject.put("wedstart","00:01 AM");
				 add_close_menuobject.put("wedend","11:59 PM");
				 add_close_menuobject.put("thursstart","00:01 AM");
				 add_close_menuobject.put("thursend","11:59 PM");
				 add_close_menuobject.put("fridaystart","00:01 AM");
				 add_close_menuobject.put("fridayend","11:59 PM");
				 add_close_menuobject.put("satstart","00:01 AM");
				 add_close_menuobject.put("satend","11:59 PM");
				 add_close_menuobject.put("sunstart","00:01 AM");
				 add_close_menuobject.put("sunend","11:59 PM");
				 add_close_menuobject.put("timezone","US Central Time");
				 add_close_menuobject.put("transcriptiontext","");
				 
				 
				 JSONObject add_close_modified_menuobject=new JSONObject();
				 add_close_modified_menuobject.put("menuname",menuname+"closed");
				 add_close_modified_menuobject.put("menugreeting","");
				 add_close_modified_menuobject.put("issubmenu","true");
				 add_close_modified_menuobject.put("mondaystart","00:01 AM");
				 add_close_modified_menuobject.put("monend","11:59 PM");
				 add_close_modified_menuobject.put("tuestart","00:01 AM");
				 add_close_modified_menuobject.put("tueend","11:59 PM");
				 add_close_modified_menuobject.put("wedstart","00:01 AM");
				 add_close_modified_menuobject.put("wedend","11:59 PM");
				 add_close_modified_menuobject.put("thursstart","00:01 AM");
				 add_close_modified_menuobject.put("thursend","11:59 PM");
				 add_close_modified_menuobject.put("fridaystart","00:01 AM");
				 add_close_modified_menuobject.put("fridayend","11:59 PM");
				 add_close_modified_menuobject.put("satstart","00:01 AM");
				 add_close_modified_menuobject.put("satend","11:59 PM");
				 add_close_modified_menuobject.put("sunstart","00:01 AM");
				 add_close_modified_menuobject.put("sunend","11:59 PM");
				 add_close_modified_menuobject.put("timezone","US Central Time");
				 add_close_modified_menuobject.put("transcriptiontext","");
				
				 
				 JSONObject mainobject=new JSONObject(jsonstringdata_virtualreceptionist);
				 JSONArray menusarray=mainobject.getJSONArray("menus");
				 
				 menusarray.put(add_close_menuobject);
				 menusarray.put(add_close_modified_menuobject);
				 
				 session.setgreetingtype("virtualreceptionistdata", mainobject.toString());
				 
				 jsonstringdata_virtualreceptionist=session.GetGreetingType("virtualreceptionistdata");
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		   
		   
		   return "";
		}

	   
	   /**
	    * Registers the pending option with the server and, on a reply containing "true", adds it
	    * to the local JSON and moves to the screen for its type. pDialog is shown uncancelable
	    * until onPostExecute runs.
	    */
	   class LoadAlbums extends AsyncTask<String, String, String> {

			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				pDialog = new ProgressDialog(OptionName.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				pDialog.setMessage("Loading ...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();

			}

			@Override
			protected String doInBackground(String... args) {
				
		        try
		        {
		        	
		        	URL oracle=null;
		 		    URLConnection yc=null;
		 		    BufferedReader in=null;
		 		    
		 		    
		 		    
		        	String Typeandmenunamevalue=session.GetGreetingType("selectedmenuname");
		        	
		   		    // A closed selected menu is addressed by its name plus "closed", matching the
		   		    // names that setnewmenutosession and addoptiontojson use.
		   		    if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("close"))
		   		    {
		   		    	Typeandmenunamevalue=session.GetGreetingType("selectedmenuname")+"closed";
		   		    }
		   		    
		   		    
		   						   try {
									// The option, menu and company names are URL-encoded. The
									// other session values are inserted as they are.
									oracle = new URL("https://admin.voiceapp.example/VoiceApp_Mobile_Android_Version9/NewVoicemail?servicepwd="+session.GetGreetingType("profilekey")+"&type="+session.GetGreetingType("tempoptiontype").trim()+"&dtmf="+session.GetGreetingType("tempoptiondtmf")+"&optionname="+URLEncoder.encode(session.GetGreetingType("tempoptionname"),"UTF-8")+"&menuname="+URLEncoder.encode(Typeandmenunamevalue,"UTF-8")+"&companyname="+URLEncoder.encode(session.getcompanyname(),"UTF-8"));
								} catch (MalformedURLException e2) {
									e2.printStackTrace();
								}
		   						 		 
		   						   try {
									// Each step only logs its own failure. A failure earlier
									// leaves a later variable null, and the resulting
									// NullPointerException is caught by the outer handler, so
									// result keeps its previous value.
									yc = oracle.openConnection();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
		   						   try {
									in = new BufferedReader(  new InputStreamReader(yc.getInputStream()));
								} catch (IOException e) {
									e.printStackTrace();
								}
		   						 try {
									// Only the first line of the response is kept.
									result =in.readLine().toString();
								} catch (IOException e) {
									e.printStackTrace();
								}
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
				return null;
			}

			
			
			@Override
			protected void onPostExecute(String file_url) {
				pDialog.dismiss();
				OptionName.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String Typeandmenunamevalue=session.GetGreetingType("selectedmenuname");
			     		   
				   		    if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("close")){Typeandmenunamevalue=session.GetGreetingType("selectedmenuname")+"closed";}

				            // A failed request leaves result at "" on first use, which shows the
				            // error dialog. A substring match means any first line containing
				            // "true" counts as success.
				            if(result.contains("true"))
				   		    {
				            
				            	// The option must be in the JSON before setnewmenutosession runs.
				            	// Both methods read the stored JSON afresh, so reversing them
				            	// would drop the option.
				            	addoptiontojson(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"),session.GetGreetingType("tempoptiondtmf"),session.GetGreetingType("tempoptiontype"),session.GetGreetingType("tempoptionname"));
				            	
				            	
				            	if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("voicemail"))
				            	{
				            		 session.setgreetingtype("comingfrom", "home");
					    			  Intent go_to_optionagents=new Intent(OptionName.this,OptionAgents.class);
					    			   startActivity(go_to_optionagents);
				            	}
				            	else if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("menu"))
				            	{
				            		// The new sub-menu is named "<menu>_<option>", using the
				            		// closed-suffixed menu name when the selected menu is closed.
				            		setnewmenutosession(session.GetGreetingType("virtualreceptionistdata"),Typeandmenunamevalue+"_"+session.GetGreetingType("tempoptionname"),session.GetGreetingType("tempoptionname"));
					            	
						    		 session.setgreetingtype("inboundcallpause", "false");
						    		 Intent go_to_prompt=new Intent(OptionName.this,MainScreen.class);
									   startActivity(go_to_prompt);
				            	}
				            	else
				            	{
				            		 session.setgreetingtype("companydirectory", "true");
					            	 session.setgreetingtype("inboundcallcmpnydirectorypause", "false");
					            	 Intent go_to_special=new Intent(OptionName.this,CompanyDirectory.class);
					            	 startActivity(go_to_special);
				            	}
				   		    }

				   		    else
				   		   		 {
				   		    		OptionName.this.runOnUiThread(new Runnable() {

				   						public void run() {
				   							AlertDialog.Builder builder = new AlertDialog.Builder(OptionName.this);
				   							builder.setMessage("Operation failed.  Unable to reach database.  Please try again later or contact support.");    //  set alert dialog message
				   							builder.setCancelable(true);

				   							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				   								
				   						
				   						   public void onClick(DialogInterface dialog, int which) {
				   							   dialog.cancel();
				   						   }
				   					   });
				   	 
				         
				   	   AlertDialog alertDialog = builder.create();
				   	   alertDialog.show();
				   						}
				   						
				   					});
				   		   		 }
				            
					}
				});
				
			}

			
			

		}


	   
	   
	   /**
	    * Returns true when the named menu already has an option whose "optionmenuname" equals the
	    * given text, ignoring case and surrounding spaces. Despite its name, the dtmf parameter
	    * receives the typed option name from the Next handler. Only the first matching menu is
	    * checked. A parse error, such as a matching menu with no "menuoptions", yields false.
	    */
	   public boolean optionexists(String jsonstringdata,String menuname,String dtmf)
       {
		   boolean isoptionexist=false;
		   try
		   {
		   JSONObject mainobject=new JSONObject(jsonstringdata);
		   JSONArray menusarray=mainobject.getJSONArray("menus");
		   // The suffix depends on the session's selected menu, not on the menuname argument.
		   // Callers must pass that same selected menu name for the lookup to line up.
		   if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close"))
			{
				menuname+="closed";
			}
		   if(menusarray.length()>0)
		   {
			   
			   for(int i=0;i<menusarray.length();i++)
			   {
				   JSONObject menuobject=menusarray.getJSONObject(i);
				   
				   if(menuobject.getString("menuname").trim().equalsIgnoreCase(menuname))
				   {
					   JSONArray menuoptionsarray=menuobject.getJSONArray("menuoptions");
					   if(menuoptionsarray.length()>0)
					   {
						   for(int k=0;k<menuoptionsarray.length();k++)
						   {

							   JSONObject optionobject=menuoptionsarray.getJSONObject(k);
							   String sample=optionobject.getString("optionmenuname");
							   // on a closed menu, "none" is compared against the voicemail option's name
							   if(menuname.endsWith("closed") && optionobject.getString("optiontype").equalsIgnoreCase("voicemail") && dtmf.equals("none"))
							   {
								   // Once rewritten, dtmf stays "Send-to-Voicemail" for every
								   // later option in this menu's loop.
								   dtmf="Send-to-Voicemail";
							   }
							   if(sample.trim().equalsIgnoreCase(dtmf))
							   {
								   isoptionexist=true;
							   }
							   
						   }
					   }
					   // Stops at the first matching menu even when none of its options matched.
					   break;
				   }
				   
			   }
		   }
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
		   }
		   
		   return isoptionexist;
       }
	
	   
	   public void customdialog(String message)
 	   {
 		  Typeface ralewayRegular = Typeface.createFromAsset(getAssets(), "helveticaneue-regular-webfont.ttf");                                     
 		  Typeface ralewayMedium = Typeface.createFromAsset(getAssets(), "HelveticaNeue Medium.ttf");   
 		  
 		  final Dialog dialog = new Dialog(OptionName.this, R.style.ransparent);
 			dialog.setContentView(R.layout.customwhiteralert);
 			dialog.getWindow().setLayout(screenwidth, screenheight);
 			RelativeLayout popoklayout=(RelativeLayout)dialog.findViewById(R.id.popoklayout);
 			TextView popuptext=(TextView)dialog.findViewById(R.id.popuptext);
 			popuptext.setText(message);
 			
 			dialog.show();
 			popoklayout.setOnClickListener(new OnClickListener() {
 				
 				@Override
 				public void onClick(View arg0) {
 					dialog.cancel();
 					
 				}
 			});
 			
 			 // Consuming every key, including Back, means the popup closes only through its OK
 			 // area.
 			 dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
 			        @Override
 			        public boolean onKey(DialogInterface arg0, int keyCode,
 			                KeyEvent event) {
 			            return true;
 			        }
 			    });
 			
 	   }
	   
	   
	   /**
	    * Rewrites the stored virtual-receptionist JSON so the named menu (with "closed" appended
	    * when the selected menu is closed) holds exactly one option for the given dtmf. Any
	    * existing options with that dtmf are removed, then the new option is appended. If no menu
	    * matches, the JSON is saved back unchanged. On a parse error nothing is saved, and the
	    * method always returns "".
	    */
	   public String addoptiontojson(String jsonstringdata_virtualreceptionist,String menuname,String dtmf,String optiontype,String optionmenuname)
		{
		   
		   try
		   {
			   JSONObject mainobject=new JSONObject(jsonstringdata_virtualreceptionist);
			   JSONArray menusarray=mainobject.getJSONArray("menus"); 

			   if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close"))
				{
					menuname+="closed";
				}
			   if(menusarray.length()>0)
			   {
				   
				   for(int i=0;i<menusarray.length();i++)
				   {
					   JSONObject menuobject=menusarray.getJSONObject(i);
					   
					   if(menuobject.getString("menuname").trim().equalsIgnoreCase(menuname))
					   {
						   // A menu without a "menuoptions" key gets a fresh one-element array, so
						   // the key exists after this call either way.
						   if(menuobject.has("menuoptions"))
					   {
						   
							 JSONArray menuoptionsarray=menuobject.getJSONArray("menuoptions");
							   if(menuoptionsarray.length()>0)
							   {
								   for(int k=0;k<menuoptionsarray.length();k++)
								   {
									   JSONObject optionobject=menuoptionsarray.getJSONObject(k);
			    	    	    	
								   if(optionobject.getString("optiondtmf").trim().equalsIgnoreCase(dtmf))
								   {
									   // Removing at index k shifts the next element into slot k,
									   // and the loop then advances past it. So of two adjacent
									   // matching entries, only the first is removed on this pass.
									   menuoptionsarray.remove(k);
								   }
								   }

							   }
							   
							   JSONObject add_menuobject=new JSONObject();
			    	    	   add_menuobject.put("menuoptionid","");
					    	   add_menuobject.put("optiondtmf",dtmf);
					    	   add_menuobject.put("optiontype",optiontype);
					    	   add_menuobject.put("optionprompt","");
					    	   add_menuobject.put("optionmenuname",optionmenuname);
					    	   add_menuobject.put("transcriptiontext","");
					    	   
					    	   
					    	   menuoptionsarray.put(add_menuobject);
					   }
						   else
						   {
							   JSONArray menuoptionsarray =new JSONArray();
							   JSONObject add_menuobject=new JSONObject();
			    	    	   add_menuobject.put("menuoptionid","");
					    	   add_menuobject.put("optiondtmf",dtmf);
					    	   add_menuobject.put("optiontype",optiontype);
					    	   add_menuobject.put("optionprompt","");
					    	   add_menuobject.put("optionmenuname",optionmenuname);
					    	   add_menuobject.put("transcriptiontext","");
					    	   
					    	   menuoptionsarray.put(add_menuobject);
					    	   
					    	   menuobject.put("menuoptions",menuoptionsarray);
					       		   
						   }
					   // Only the first menu whose name matches is updated, and later duplicates
					   // keep their options.
					   break;

					   }
					   
				   }
			   }
			   
			   session.setgreetingtype("virtualreceptionistdata", mainobject.toString());
			   
			
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
		   }
		   
		   return "";
		}

		   
		   
		   @Override
		   protected void onDestroy() {
		   	super.onDestroy();
		   	// Cancelling interrupts the request, and onPostExecute is then skipped, so no
		   	// navigation follows after this activity is gone.
		   	if(loadalbums!=null)
		   	{
		   		loadalbums.cancel(true);
		   	}
		   }
	   
}
