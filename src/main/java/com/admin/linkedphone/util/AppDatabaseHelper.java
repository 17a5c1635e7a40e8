/*
 * Keeps a local SQLite copy of customers, agents, text and voicemail messages, call logs, notes
 * and menu settings, and hands them back to the app as string arrays, counts, booleans or JSON
 * strings. Every method gets the helper's shared connection through getReadableDatabase or
 * getWritableDatabase, runs raw SQL or a ContentValues insert, and closes its main cursor before
 * returning. Child tables (addresses, emails, phone numbers, options) are tied to their owner only
 * by a customerid or agentid column, so lookups join through subqueries and deletes clear each
 * child table one by one. Several writers also store a "true" or "false" flag in SessionManager
 * under a per-table key, and text that may be URL-encoded passes through decode on the way out.
 */
package com.admin.linkedphone.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.admin.linkedphone.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate once when the LINKEDPHONE file is
 * first created and onUpgrade when the version given to super rises above the stored one; every
 * other method is a plain helper that callers invoke directly.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column name for the messages table, kept as an instance field; addmessages must write
     * this.agentorcustomer because its parameter of the same name hides this field, and the bare
     * name there would give the caller's value instead of the column name.
     */
    String agentorcustomer="agentorcustomer";
    /**
     * Column name holding the agent id as INTEGER; addmessages passes a String, and SQLite's
     * INTEGER affinity converts a digit-only string to an integer when it stores it.
     */
    String text_agentid="text_agentid";
    /**
     * Built from the same Context in the constructor; writers use it to set per-table flags, and
     * getagentcontactdetails reads the signed-in agent's profile values from it.
     */
    SessionManager session;


    /**
     * Opening is lazy: super only records the name and version 1, so the file is opened, and
     * onCreate runs if it is new, on the first getReadableDatabase or getWritableDatabase call
     * rather than here.
     */
    public AppDatabaseHelper(Context context) {
        super(context, dbName, null, 1);
        session = new SessionManager(context);
    }


    /**
     * Names shared by the CREATE statements and the queries; several also serve as column names
     * (customernum, virtualnum, textsms, smstime, type, readflag, smstype, filename,
     * smstimestamp), so getColumnIndex(type) means the column called "type". Changing a value
     * changes every query that uses it, but not the tables already created in an existing database
     * file.
     */
    static final String dbName = "LINKEDPHONE",
            messages = "messages",
            callhistory = "callhistory",
            agents = "agents",
            agentaddress = "agentaddress",
            agentemail = "agentemail",
            agentphonenumber = "agentphonenumber",
            agentoptioninfo = "agentoptioninfo",
            customer = "customer",
            customeraddress = "customeraddress",
            customercomments = "customercomments",
            customeremail = "customeremail",
            customerphonenumber = "customerphonenumber",
            comments = "comments",
            comments2 = "comments2",
            textsms = "textsms",
            smstimestamp = "smstimestamp",
            smstime = "smstime",
            smstype = "smstype",
            type = "type",
            readflag = "readflag",
            virtualnum = "virtualnum",
            customernum = "customernum",
            filename = "filename",
            menuoption="menuoption",
            menuoptionagent="menuoptionagent",
            menuoptionmenu="menuoptionmenu",
            menuoptionprompt="menuoptionprompt",
            menuoptionvoicemail="menuoptionvoicemail",
            menu="menu",
            prompt="prompt",
            openclosehours="openclosehours";


    /**
     * Column names only, read through cursor lookups and written by the addmessages insert.
     */
    static final String agentname="agentname",mediaurls="mediaurls";

    /**
     * Runs once, inside the framework's own transaction, when the database file does not yet
     * exist, and creates all 22 tables. The messages statement has no IF NOT EXISTS; that works
     * because the file is new here, and because onUpgrade drops messages before calling this
     * method.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per text or voicemail: smstime keeps the server's text, smstimestamp a numeric
        // form derived in addmessages, and readflag holds "0" or "false" while unread and "1" once
        // update has run.
        db.execSQL("CREATE TABLE " + messages + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT,customernum TEXT,virtualnum TEXT,textsms TEXT,smstime TEXT,type TEXT,readflag TEXT,smstype TEXT,filename TEXT,agentname TEXT,smstimestamp INTEGER,mediaurls TEXT,"+agentorcustomer+" TEXT,"+text_agentid+" INTEGER)");
        db.execSQL("CREATE TABLE if not exists " + comments + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT,comment TEXT,agentname TEXT,datetime TEXT,optionname TEXT)");
        db.execSQL("CREATE TABLE  if not exists " + comments2 + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT,comment TEXT,agentname TEXT,datetime TEXT,optionname TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+customer+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,firstname TEXT,lastname TEXT,profilestatus TEXT,designation TEXT,snippets TEXT,dateofbirth TEXT,photo TEXT,notes TEXT,companyname TEXT,contacttype TEXT,outboundcallid TEXT,outboundcallerid TEXT,extention TEXT,status TEXT,agentid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+customeraddress+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,appartementno TEXT,street TEXT,pincode TEXT,city TEXT,state TEXT,country TEXT,type TEXT,addressid INT)");
        // Only the customeremail statement is wrapped: an SQLException here is printed and the
        // later CREATE statements still run, while a failure in any other statement ends onCreate
        // with the exception.
        try{
            db.execSQL("CREATE TABLE  if not exists "+customeremail+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,email TEXT,type TEXT,emailid INT)");
        }
        catch (SQLException ex){
            ex.printStackTrace();
        }

        db.execSQL("CREATE TABLE  if not exists "+customerphonenumber+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,phonenumber TEXT,type TEXT,extention TEXT,state TEXT,phoneid INT)");
        db.execSQL("CREATE TABLE  if not exists "+customercomments+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,comment TEXT,date TEXT,commentstate TEXT,agentname TEXT,menuoptionname TEXT,state TEXT,customername TEXT,agentid INTEGER,commentid INTEGER,agentname2 TEXT)");
        // customernumber has INTEGER affinity, so digit-only numbers are stored as integers, while
        // the "Anonymous" placeholder from setcallhistory stays text.
        db.execSQL("CREATE TABLE  if not exists "+callhistory+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customernumber INTEGER,virtualnumber TEXT,calldate TEXT,calltype TEXT,agentnumber TEXT,duration TEXT,billsec TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+agents+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,firstname TEXT,lastname TEXT,profilestatus TEXT,designation TEXT,snippets TEXT,dateofbirth TEXT,photo TEXT,notes TEXT,companyname TEXT,contacttype TEXT,outboundcallid TEXT,outboundcallerid TEXT,extention TEXT,status TEXT,userfirstname TEXT,userlastname TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+agentaddress+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,appartementno TEXT,street TEXT,pincode TEXT,city TEXT,state TEXT,country TEXT,type TEXT,addressid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+agentemail+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,email TEXT,type TEXT,emailid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+agentphonenumber+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,phonenumber TEXT,type TEXT,extention TEXT,state TEXT,phoneid INTEGER,status TEXT,phonetype TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+agentoptioninfo+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,menuname TEXT,optionname TEXT,dtmf TEXT)");

        // The menu, prompt, menuoption*, and openclosehours tables are created only here, not in
        // createtable, and deleteEntireTable never drops them, so they outlive its reset.
        db.execSQL("CREATE TABLE  if not exists "+menu+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,menuid INTEGER,menuname TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+prompt+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,promptid INTEGER,name TEXT,namewithext TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+menuoption+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,menuid INTEGER,menuoptionid INTEGER,optionname TEXT,dtmf TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+menuoptionagent+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,menuoptionid INTEGER,agentid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+menuoptionmenu+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,menuoptionid INTEGER,menuid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+menuoptionprompt+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,menuoptionid INTEGER,promptid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+menuoptionvoicemail+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,menuoptionid INTEGER,promptid INTEGER,email TEXT)");
        // One start and one end text per weekday, keyed by menuid.
        db.execSQL("CREATE TABLE  if not exists "+openclosehours+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,menuid INTEGER,monstart TEXT,monend TEXT,tuestart TEXT,tuesend TEXT,wedstart TEXT,wedend TEXT,thustart TEXT,thusend TEXT,fristart TEXT,friend TEXT,satstart TEXT,satend TEXT,sunstart TEXT,sunend TEXT)");

    }

    /**
     * Reruns the IF NOT EXISTS statements for the 14 contact, message, log, comment and agent
     * tables, so calling it after deleteEntireTable brings back every table that method drops;
     * tables that still exist keep their rows untouched.
     */
    public void createtable(){

        // Returns the helper's cached writable connection, opening and if needed creating the file
        // on first use.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("CREATE TABLE  if not exists " + messages + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT,customernum TEXT,virtualnum TEXT,textsms TEXT,smstime TEXT,type TEXT,readflag TEXT,smstype TEXT,filename TEXT,agentname TEXT,smstimestamp INTEGER,mediaurls TEXT,"+agentorcustomer+" TEXT,"+text_agentid+" INTEGER)");
        db.execSQL("CREATE TABLE  if not exists " + comments + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,comment TEXT,agentname TEXT,datetime TEXT,optionname TEXT)");
        db.execSQL("CREATE TABLE  if not exists " + comments2 + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,comment TEXT,agentname TEXT,datetime TEXT,optionname TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+customer+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,firstname TEXT,lastname TEXT,profilestatus TEXT,designation TEXT,snippets TEXT,dateofbirth TEXT,photo TEXT,notes TEXT,companyname TEXT,contacttype TEXT,outboundcallid TEXT,outboundcallerid TEXT,extention TEXT,status TEXT,agentid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+customeraddress+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,appartementno TEXT,street TEXT,pincode TEXT,city TEXT,state TEXT,country TEXT,type TEXT,addressid INT)");
        // Same guard as in onCreate: a failure on customeremail is printed and the remaining agent
        // tables are still created.
        try{
            db.execSQL("CREATE TABLE  if not exists "+customeremail+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,email TEXT,type TEXT,emailid INT)");
        }
        catch (SQLException e){
            e.printStackTrace();
        }

        db.execSQL("CREATE TABLE  if not exists "+customerphonenumber+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,phonenumber TEXT,type TEXT,extention TEXT,state TEXT,phoneid INT)");
        db.execSQL("CREATE TABLE  if not exists "+customercomments+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customerid INTEGER,comment TEXT,date TEXT,commentstate TEXT,agentname TEXT,menuoptionname TEXT,state TEXT,customername TEXT,agentid INTEGER,commentid INTEGER,agentname2 TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+callhistory+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,customernumber INTEGER,virtualnumber TEXT,calldate TEXT,calltype TEXT,agentnumber TEXT,duration TEXT,billsec TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+agents+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,firstname TEXT,lastname TEXT,profilestatus TEXT,designation TEXT,snippets TEXT,dateofbirth TEXT,photo TEXT,notes TEXT,companyname TEXT,contacttype TEXT,outboundcallid TEXT,outboundcallerid TEXT,extention TEXT,status TEXT,userfirstname TEXT,userlastname TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+agentaddress+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,appartementno TEXT,street TEXT,pincode TEXT,city TEXT,state TEXT,country TEXT,type TEXT,addressid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+agentemail+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,email TEXT,type TEXT,emailid INTEGER)");
        db.execSQL("CREATE TABLE  if not exists "+agentphonenumber+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,phonenumber TEXT,type TEXT,extention TEXT,state TEXT,phoneid INTEGER,status TEXT,phonetype TEXT)");
        db.execSQL("CREATE TABLE  if not exists "+agentoptioninfo+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,agentid INTEGER,menuname TEXT,optionname TEXT,dtmf TEXT)");
    }

    /**
     * Drops only messages, so message rows are lost on a version bump; onCreate's IF NOT EXISTS
     * statements then leave every other table and its rows as they were, so a column added to
     * another table's CREATE text does not reach existing installs by this path. With version 1
     * passed to super, this runs only once that number is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + messages + "");
        onCreate(db);
    }

    /**
     * Appends one comments row; "comment" is the nullColumnHack, which insert uses only for an
     * empty ContentValues, and that cannot happen here because all four keys are always put.
     */
    public void addcomments(String comment, String agent, String datetime, String optionname) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("comment", comment);
        values.put("agentname", agent);
        values.put("datetime", datetime);
        values.put("optionname", optionname);

        // SQLiteDatabase.insert reports SQL errors by returning -1 instead of throwing, so this
        // catch runs only for other runtime exceptions; it then creates the table without IF NOT
        // EXISTS and inserts the same values again.
        try {
            db.insert(comments, "comment", values);
        }
        catch (Exception e){
            db.execSQL("CREATE TABLE " + comments + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT,comment TEXT,agentname TEXT,datetime TEXT,optionname TEXT)");
            db.insert(comments, "comment", values);
            e.printStackTrace();
        }
    }

    /**
     * Same four-column layout as addcomments, written to comments2 on the normal path;
     * getcomments2 reads these rows back and deletetablecomments2 empties them.
     */
    public void addcomments2(String comment, String agent, String datetime, String optionname) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("comment", comment);
        values.put("agentname", agent);
        values.put("datetime", datetime);
        values.put("optionname", optionname);

        try {
            db.insert(comments2, "comment", values);
        }
        catch (Exception e){
            db.execSQL("CREATE TABLE " + comments2 + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT,comment TEXT,agentname TEXT,datetime TEXT,optionname TEXT)");
            db.insert(comments, "comment", values);
            e.printStackTrace();
        }
    }


    /**
     * Stores one message row and sets the "messagestable" session flag to "true" first, so the
     * flag is set even when the insert then fails. The final two parameters fill the
     * agentorcustomer and text_agentid columns.
     */
    public void addmessages(String agentname,String customernum, String virtualnum, String textsms, String smstime,String type,String readflag, String filename,String smstype,String mediaurl,String agentorcustomer,String agentid){
        session.setgreetingtype("messagestable","true");

        SQLiteDatabase db=this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("customernum", customernum);
        values.put("virtualnum", virtualnum);
        values.put("textsms", textsms);
        values.put("smstime", smstime);
        values.put("type", type);
        values.put("readflag", readflag);
        values.put("filename", filename);
        values.put("smstype",smstype);
        values.put("agentname",agentname);
        // mediaurls is the column-name constant; mediaurl is the caller's value.
        values.put(mediaurls,mediaurl);
        Long s;
        // smstimestamp keeps only the digits of smstime as a long, e.g. "10:45:07" becomes 104507.
        // With no digits the empty string makes parseLong throw NumberFormatException, which is
        // caught and leaves smstimestamp NULL; a digit run over 19 characters overflows long and
        // takes the same path. A null smstime throws NullPointerException, which this catch does
        // not cover.
        try {
            s = Long.parseLong(smstime.replaceAll("[^0-9]", ""));
            values.put(smstimestamp, s);
        }
        catch (NumberFormatException e){
            e.printStackTrace();
        }

        // this. picks the column-name field; the bare name is the parameter carrying the value.
        values.put(this.agentorcustomer,agentorcustomer);
        values.put(text_agentid,agentid);

        // insert returns the new row id or -1, and the result is discarded, so callers cannot tell
        // whether the row was stored.
        try {
            db.insert(messages, "customernum", values);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts a message with a caller-supplied int timestamp instead of deriving it from time;
     * mediaurls, agentorcustomer and text_agentid stay NULL and no session flag is set.
     */
    public void addmessages2(int timstamp,String agentname, String customer, String virtualnum, String textsms, String time, String type, String flag, String filename, String smstype){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("customernum", customer);
        values.put("virtualnum", virtualnum);
        values.put("textsms", textsms);
        values.put("smstime", time);
        values.put("type", type);
        values.put("readflag", flag);
        values.put("filename", filename);
        values.put("smstype",smstype);
        values.put("agentname",agentname);
        values.put(smstimestamp, timstamp);

        // customernum here is the constant "customernum", used as the nullColumnHack.
        db.insert(messages, customernum, values);
    }

    /**
     * Inserts one agents row with no check for an existing agentid, so calling it twice for the
     * same id leaves two rows; get_agent_id reports whether an id is already present. The
     * "agentstable" session flag is set to "true" before the insert.
     */
    public void setagents(String id,String fname,String lname,String profilestatus,String designation,String snippet,String dob,String photo,String notes,String companyname,String status,String outboundcallid,String outboundcallerid,String extention,String contacttype,String userfirstname,String adminlastname){
        session.setgreetingtype("agentstable","true");

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("agentid",id);
        values.put("firstname",fname);
        values.put("lastname",lname);
        values.put("profilestatus",profilestatus);
        values.put("designation",designation);
        values.put("snippets",snippet);
        values.put("dateofbirth",dob);
        values.put("photo",photo);
        values.put("notes",notes);
        values.put("companyname",companyname);
        values.put("status",status);
        values.put("outboundcallid",outboundcallid);
        values.put("outboundcallerid",outboundcallerid);
        values.put("extention",extention);
        values.put("contacttype",contacttype);
        values.put("userfirstname",userfirstname);
        // The userlastname column receives the adminlastname parameter.
        values.put("userlastname",adminlastname);

        db.insert(agents, "agentid", values);

    }

    /**
     * True for null, for "" and for the text "null" in any case, e.g. "NULL"; that text is what a
     * JSON null becomes when read with getString. setcustomers and setcustomers2 store "" for
     * every value this rejects.
     */
    public boolean isInvalid(String str){
        if(str==null || str.equalsIgnoreCase("null") || str.equalsIgnoreCase("")){
            return true;
        }
        else
            return false;
    }

    /**
     * Sets the "cusotmertable" session flag, then inserts one customer row; each of the nine
     * optional fields that isInvalid rejects is stored as "", and every other value passes through
     * caseFirst, which returns it unchanged. customerid is written as given, without a duplicate
     * check.
     */
    public void setcustomers(String customerid,String firstname,String lastname,String profilestatus,String designation,String snippets,String dateofbirth,String photo,String notes,String companyname,String type){
        session.setgreetingtype("cusotmertable","true");

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("customerid",customerid);

        // Example: a firstname of null or "null" stores "", while "ann" stores "ann" because
        // caseFirst leaves it as is.
        if(!isInvalid(firstname)){
            values.put("firstname",caseFirst(firstname));
        }
        else {
            values.put("firstname","");
        }

        if(!isInvalid(lastname)){
            values.put("lastname",caseFirst(lastname));
        }
        else {
            values.put("lastname","");
        }

        if(!isInvalid(profilestatus)){
            values.put("profilestatus",caseFirst(profilestatus));
        }
        else {
            values.put("profilestatus","");
        }

        if(!isInvalid(designation)){
            values.put("designation",caseFirst(designation));
        }
        else {
            values.put("designation","");
        }

        if(!isInvalid(snippets)){
            values.put("snippets",caseFirst(snippets));
        }
        else {
            values.put("snippets","");
        }

        if(!isInvalid(dateofbirth)){
            values.put("dateofbirth",caseFirst(dateofbirth));
        }
        else {
            values.put("dateofbirth","");
        }

        if(!isInvalid(photo)){
            values.put("photo",caseFirst(photo));
        }
        else {
            values.put("photo","");
        }

        if(!isInvalid(notes)){
            values.put("notes",caseFirst(notes));
        }
        else {
            values.put("notes","");
        }

        if(!isInvalid(companyname)){
            values.put("companyname",caseFirst(companyname));
        }
        else {
            values.put("companyname","");
        }

        // A null nullColumnHack is fine because values always holds at least customerid.
        try {
            db.insert(customer, null, values);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads a {"customer":[...]} payload and, for each entry, inserts the customer row and then
     * its email, address and phone rows under the same customerID. A missing key makes getString
     * or getJSONArray throw JSONException, which jumps to the outer catch and ends the whole
     * import; rows already inserted for earlier entries, and for the current one up to that point,
     * stay in the tables. An empty array sets the "cusotmertable" flag to "false" and inserts
     * nothing.
     */
    public void setcustomers2(JSONObject arrData){
        JSONArray jsonArray= null;
        try {
            jsonArray = arrData.getJSONArray("customer");

            if(jsonArray.length()>0) {
                session.setgreetingtype("cusotmertable","true");

                for (int i = 0; i< jsonArray.length();i++){

                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    // getWritableDatabase hands back the same cached connection on each pass, so
                    // calling it inside the loop opens nothing new.
                    SQLiteDatabase db=this.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    // The JSON key customerID, with capital ID, feeds the customerid column; the
                    // same value links every child row written below.
                    values.put("customerid",jsonObject.getString("customerID"));

                    // getString runs twice per field, once for the check and once for the stored
                    // value; both calls return the same string.
                    if(!isInvalid(jsonObject.getString("firstName"))){
                        values.put("firstname",caseFirst(jsonObject.getString("firstName")));
                    }
                    else {
                        values.put("firstname","");
                    }

                    if(!isInvalid(jsonObject.getString("lastName"))){
                        values.put("lastname",caseFirst(jsonObject.getString("lastName")));
                    }
                    else {
                        values.put("lastname","");
                    }

                    if(!isInvalid(jsonObject.getString("profilestatus"))){
                        values.put("profilestatus",caseFirst(jsonObject.getString("profilestatus")));
                    }
                    else {
                        values.put("profilestatus","");
                    }

                    if(!isInvalid(jsonObject.getString("designation"))){
                        values.put("designation",caseFirst(jsonObject.getString("designation")));
                    }
                    else {
                        values.put("designation","");
                    }

                    if(!isInvalid(jsonObject.getString("snippets"))){
                        values.put("snippets",caseFirst(jsonObject.getString("snippets")));
                    }
                    else {
                        values.put("snippets","");
                    }

                    if(!isInvalid(jsonObject.getString("dateofbirth"))){
                        values.put("dateofbirth",caseFirst(jsonObject.getString("dateofbirth")));
                    }
                    else {
                        values.put("dateofbirth","");
                    }

                    if(!isInvalid(jsonObject.getString("photo"))){
                        values.put("photo",caseFirst(jsonObject.getString("photo")));
                    }
                    else {
                        values.put("photo","");
                    }

                    if(!isInvalid(jsonObject.getString("notes"))){
                        values.put("notes",caseFirst(jsonObject.getString("notes")));
                    }
                    else {
                        values.put("notes","");
                    }

                    if(!isInvalid(jsonObject.getString("companyname"))){
                        values.put("companyname",caseFirst(jsonObject.getString("companyname")));
                    }
                    else {
                        values.put("companyname","");
                    }

                    try {
                        db.insert(customer, null, values);
                    }

                    catch (Exception e){
                        e.printStackTrace();
                    }

                    // The email, address and phoneNumber arrays are required on every entry: an
                    // empty array inserts nothing, while a missing key ends the import as
                    // described above.
                    JSONArray jarray = jsonObject.getJSONArray("email");
                    if(jarray.length()>0){
                        for (int j =0;j<jarray.length();j++){

                            JSONObject emaildata=jarray.getJSONObject(j);
                            SQLiteDatabase db2 = this.getWritableDatabase();

                            ContentValues cv = new ContentValues();

                            cv.put("customerid",jsonObject.getString("customerID"));
                            cv.put("email",emaildata.getString("email"));
                            cv.put("type",emaildata.getString("type"));
                            // Each email's JSON "id" is stored as emailid, which getemail and
                            // getcontactdetails return later.
                            cv.put("emailid",emaildata.getString("id"));

                            db2.insert(customeremail,null, cv);

                        }
                    }

                    JSONArray jaddr = jsonObject.getJSONArray("address");
                    if(jaddr.length()>0)
                    {
                        for (int o =0;o<jaddr.length();o++){


                            JSONObject addr=jaddr.getJSONObject(o);
                            SQLiteDatabase db2 = this.getWritableDatabase();

                            ContentValues cv = new ContentValues();
                            cv.put("customerid",jsonObject.getString("customerID"));
                            cv.put("appartementno",addr.getString("appartementno"));
                            cv.put("street",addr.getString("street"));
                            cv.put("pincode",addr.getString("pincode"));
                            cv.put("city",addr.getString("city"));
                            cv.put("state",addr.getString("state"));
                            cv.put("country",addr.getString("country"));
                            cv.put("type",addr.getString("type"));
                            // The address's JSON "id" becomes the addressid column.
                            cv.put("addressid",addr.getString("id"));

                            try {
                                db2.insert(customeraddress,null, cv);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    JSONArray jphone = jsonObject.getJSONArray("phoneNumber");
                    if(jphone.length()>0){
                        for (int n =0;n<jphone.length();n++){

                            JSONObject phone=jphone.getJSONObject(n);
                            SQLiteDatabase db2 = this.getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("customerid",jsonObject.getString("customerID"));
                            cv.put("phonenumber",phone.getString("phonenumber"));
                            cv.put("phoneid",phone.getString("phoneid"));
                            cv.put("type",phone.getString("type"));
                            // The state column is read from the JSON key "sate", so the payload
                            // must carry that exact key or the import stops at this line.
                            cv.put("state",phone.getString("sate"));
                            cv.put("extention",phone.getString("extention"));
                            db2.insert(customerphonenumber,null,cv);

                        }
                    }
                }
            }
            else {
                // An empty customer array stores "false", letting callers tell that the server
                // sent no customers.
                session.setgreetingtype("cusotmertable","false");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts a single customeremail row; a null nullColumnHack is fine because cv is never empty.
     */
    public void setcustomeremail(String customerid,String email,String type,String emailid){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("customerid",customerid);
        cv.put("email",email);
        cv.put("type",type);
        cv.put("emailid",emailid);

        db.insert(customeremail,null, cv);
    }
    /**
     * Single-row form of the address loop in setcustomers2; an exception from the insert is
     * printed and the row is skipped.
     */
    public void setcustomeraddress(String customerid,String appartementno,String street,String pincode,String city,String state,String country,String type,String addressid){



        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("customerid",customerid);
        cv.put("appartementno",appartementno);
        cv.put("street",street);
        cv.put("pincode",pincode);
        cv.put("city",city);
        cv.put("state",state);
        cv.put("country",country);
        cv.put("type",type);
        cv.put("addressid",addressid);

        try {
            db.insert(customeraddress,null, cv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Single-row form of the phone loop in setcustomers2, taking state directly instead of from
     * "sate". Lookups that compare with "=" first strip their argument to digits, so they find
     * only numbers stored as plain digits.
     */
    public void setcustomerphonenumbers(String customerid,String phonenumber,String phoneid,String type,String state,String extention){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("customerid",customerid);
        cv.put("phonenumber",phonenumber);
        cv.put("phoneid",phoneid);
        cv.put("type",type);
        cv.put("state",state);
        cv.put("extention",extention);
        db.insert(customerphonenumber,null,cv);
    }
    /**
     * Records which menu option, and its DTMF key, an agent is attached to; rows are appended,
     * never replaced.
     */
    public void setagentoptioninfo(String agentid,String menuname,String optionname,String dtmf){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("agentid",agentid);
        cv.put("menuname",menuname);
        cv.put("optionname",optionname);
        cv.put("dtmf",dtmf);

        db.insert(agentoptioninfo,"agentid",cv);
    }
    public void setagentemail(String agentid,String email,String type,String id){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("agentid",agentid);
        cv.put("email",email);
        cv.put("type",type);
        cv.put("id",id);

        db.insert(agentemail,"agentid",cv);
    }
    /**
     * The id argument is stored as addressid; the row is linked to its agent only through agentid.
     */
    public void setagentaddress(String agentid,String appartementno,String street,String pincode,String city,String state,String country,String type,String id){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("agentid",agentid);
        cv.put("appartementno",appartementno);
        cv.put("street",street);
        cv.put("pincode",pincode);
        cv.put("city",city);
        cv.put("state",state);
        cv.put("country",country);
        cv.put("type",type);
        cv.put("addressid",id);

        db.insert(agentaddress,"agentid",cv);
    }
    /**
     * Appends one agentphonenumber row; these rows decide the "customer" versus "p2p" split of
     * messages, since any customernum found here is treated as an agent.
     */
    public void setagentphonenumbers(String agentid,String phonenumber,String id,String type,String state,String extention,String status,String phonetype){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("agentid",agentid);
        cv.put("phonenumber",phonenumber);
        cv.put("phoneid",id);
        cv.put("type",type);
        cv.put("state",state);
        cv.put("extention",extention);
        cv.put("status",status);
        cv.put("phonetype",phonetype);
        db.insert(agentphonenumber,"agentid",cv);
    }
    /**
     * Sets the "commentstable" flag and appends one note, leaving agentid and agentname2 NULL.
     * commentid is the key later used by updatenote, getcommenttype and commentidexists.
     */
    public void setcustomercomments(String customerid,String comment,String date,String commentstate,String state,String customername,String menuoptionname,String agentname,String commentid){
        session.setgreetingtype("commentstable","true");

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("customerid",customerid);
        cv.put("comment",comment);
        cv.put("date",date);
        cv.put("commentstate",commentstate);
        cv.put("state",state);
        cv.put("customername",customername);
        cv.put("menuoptionname",menuoptionname);
        cv.put("agentname",agentname);
        cv.put("commentid",commentid);

        db.insert(customercomments,"customerid",cv );
    }

    /**
     * A null customernumber throws NullPointerException at length(); an empty one is stored as
     * "Anonymous". The "callhistorytable" flag is set before the insert runs.
     */
    public void setcallhistory(String customernumber,String virtualnum,String duration,String billsecs,String date,String calltype,String agentnumber){

        if(customernumber.length()<1)
            customernumber="Anonymous";

        session.setgreetingtype("callhistorytable","true");

        SQLiteDatabase db=this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("customernumber",customernumber);
        cv.put("virtualnumber",virtualnum);
        cv.put("duration",duration);
        cv.put("billsec",billsecs);
        cv.put("calldate",date);
        cv.put("calltype",calltype);
        cv.put("agentnumber",agentnumber);
        db.insert(callhistory,"customernumber",cv);

    }

    /**
     * Returns every message, newest inserted first (ID DESC), as 8-element arrays: customernum,
     * virtualnum, textsms, smstime, type, readflag, smstype, filename. An empty table returns null
     * rather than an empty list, so callers must check for null.
     */
    public ArrayList<String[]> getmessages(){
        ArrayList<String[]> custs;

        SQLiteDatabase db = this.getReadableDatabase();

        custs = new ArrayList<>();
        // An empty selectionArgs array is accepted because the query has no placeholders.
        Cursor c = db.rawQuery("SELECT * FROM "+messages+" ORDER BY ID DESC", new String[] {});

        if(c.getCount()>0){
            if (c.moveToFirst()){
                do{
                    custs.add(new String[]{
                            c.getString(c.getColumnIndex(customernum)),
                            c.getString(c.getColumnIndex(virtualnum)),
                            c.getString(c.getColumnIndex(textsms)),
                            c.getString(c.getColumnIndex(smstime)),
                            c.getString(c.getColumnIndex(type)),
                            c.getString(c.getColumnIndex(readflag)),
                            c.getString(c.getColumnIndex(smstype)),
                            c.getString(c.getColumnIndex("filename")),
                    });
                }while(c.moveToNext());
            }
            if(c!=null){
                c.close();
            }
            return custs;
        }
        else {
            return  null;
        }

    }

    /**
     * Returns comments rows sorted by datetime text ascending, each as comment, agentname,
     * datetime, optionname, ID; null when the table is empty. The sort compares text, so datetime
     * values order by time only when their fields are fixed-width and most significant first.
     */
    public ArrayList<String[]> getcomments(){

        ArrayList<String[]> custs;

        SQLiteDatabase db = this.getReadableDatabase();

        custs = new ArrayList<String[]>();
        Cursor c = db.rawQuery("SELECT * FROM "+comments+" ORDER BY datetime ASC", new String[] {});


        if (c.getCount() > 0){
            if (c.moveToFirst()) {
                do {
                    custs.add(new String[]{
                            c.getString(c.getColumnIndex("comment")),
                            c.getString(c.getColumnIndex("agentname")),
                            c.getString(c.getColumnIndex("datetime")),
                            c.getString(c.getColumnIndex("optionname")),
                            c.getString(c.getColumnIndex("ID"))
                    });
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            return custs;
        } else {
            return null;
        }
    }

    /**
     * Same layout and the same null-on-empty rule as getcomments, read from comments2.
     */
    public ArrayList<String[]> getcomments2(){

        ArrayList<String[]> custs;

        SQLiteDatabase db = this.getReadableDatabase();

        custs = new ArrayList<String[]>();
        Cursor c = db.rawQuery("SELECT * FROM "+comments2+" ORDER BY datetime ASC", new String[] {});


        if (c.getCount() > 0){
            if (c.moveToFirst()) {
                do {
                    custs.add(new String[]{
                            c.getString(c.getColumnIndex("comment")),
                            c.getString(c.getColumnIndex("agentname")),
                            c.getString(c.getColumnIndex("datetime")),
                            c.getString(c.getColumnIndex("optionname")),
                            c.getString(c.getColumnIndex("ID"))
                    });
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            return custs;
        } else {
            return null;
        }
    }

    /**
     * Renames an agent on every customer note whose agentname equals oldname exactly;
     * String.valueOf turns a null argument into the text "null" rather than SQL NULL.
     */
    public void updateagentnameoncomments(String oldname, String agentname){
        // getReadableDatabase normally returns the same writable connection as
        // getWritableDatabase, which is why UPDATE and DELETE statements can run through it.
        SQLiteDatabase db=this.getReadableDatabase();
        db.execSQL("UPDATE "+customercomments+" SET agentname = ? WHERE agentname= ?",
                new Object[]{String.valueOf(agentname), String.valueOf(oldname)});
    }

    /**
     * Marks every message from cnum as read by setting readflag to '1'; updateflag reverses this
     * with 'false', and getreadflag and totalunreadmessages treat only "0" and "false" as unread.
     */
    public void update(String cnum){
        SQLiteDatabase db=this.getReadableDatabase();
        db.execSQL("UPDATE "+messages+" SET readflag = '1' WHERE customernum= ?",
                new Object[]{String.valueOf(cnum)});
    }
    /**
     * Overwrites eight customer fields on every row with this customerid; photo and the child
     * tables are untouched. Values skip the isInvalid and caseFirst handling of setcustomers, so a
     * null argument becomes the text "null".
     */
    public void updatecontact(
            String customerid,String fname,String lname,String designation
            ,String snippets,String dateofbirth,String notes,String companyname,String profilestatus){
        SQLiteDatabase db=this.getReadableDatabase();

        db.execSQL("UPDATE "+customer+" SET " +
                "firstname=?,lastname=?,designation=?,snippets=?,notes=?,companyname=?,dateofbirth=?,profilestatus=? WHERE customerid =?",
                new Object[]{String.valueOf(fname), String.valueOf(lname), String.valueOf(designation),
                        String.valueOf(snippets), String.valueOf(notes), String.valueOf(companyname),
                        String.valueOf(dateofbirth), String.valueOf(profilestatus), String.valueOf(customerid)});

    }
    /**
     * Finds the agent through an exact phone number match; with "=" SQLite uses the first row the
     * subquery yields, so when several agents share a number only one is updated, and an unknown
     * number updates nothing.
     */
    public void updateagentstatus(String status,String number){
        SQLiteDatabase db=this.getReadableDatabase();

        db.execSQL("UPDATE "+agents+" SET status=? WHERE agentid =(select agentid from "+agentphonenumber+" where phonenumber =?)",
                new Object[]{String.valueOf(status), String.valueOf(number)});
    }

    /**
     * Rewrites the note found by commentid and forces commentstate to 'updated'; customerid is
     * left unchanged.
     */
    public void updatenote(String commentid,String state,String comment,String date,String agentname,String customername,String menuoptionname){
        SQLiteDatabase db=this.getReadableDatabase();

        db.execSQL("UPDATE "+customercomments+" SET " +
                "menuoptionname=?,customername=?,state = ?,commentstate='updated',date=?,agentname=?,comment=? WHERE commentid = ?",
                new Object[]{String.valueOf(menuoptionname), String.valueOf(customername), String.valueOf(state),
                        String.valueOf(date), String.valueOf(agentname), String.valueOf(comment), String.valueOf(commentid)});

    }


    /**
     * True when at least one customer row has this customerid.
     */
    public boolean contactidexists(String contactid){

        SQLiteDatabase db=this.getReadableDatabase();
        boolean res=false;
        JSONObject tempobj = new JSONObject();
        String selectQuery = "SELECT * FROM "+customer+" where customerid =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contactid)});


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {

                    res=true;

                } while (cursor.moveToNext());
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return res;


    }

    /**
     * Sets readflag to 'false' on all messages of number, which getreadflag and
     * totalunreadmessages then count as unread.
     */
    public void updateflag(String number){

        SQLiteDatabase db=this.getReadableDatabase();

        db.execSQL("UPDATE "+messages+" SET readflag = 'false' WHERE customernum= ?",
                new Object[]{String.valueOf(number)});

    }

    /**
     * For each distinct customernum, adds that number's earliest message by smstime (the inner
     * query sorts ascending and takes the first row) as 9 fields ending with smstimestamp. Returns
     * null when messages is empty. A second query is opened and closed for each number, so the
     * work grows with the number of conversations.
     */
    public ArrayList<String[]> getdistinctcustomers23(){

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> custs=new  ArrayList<String[]>();

        Cursor c1 = db.rawQuery("SELECT DISTINCT " + customernum + " FROM "+messages+" ORDER BY smstime DESC", null);

        if (c1.getCount() > 0){

            if (c1.moveToFirst()){

                do{

                    String cust = c1.getString(c1.getColumnIndex(customernum));

                    Cursor c = db.rawQuery("SELECT * FROM "+messages+"  where customernum= ? ORDER BY smstime", new String[]{String.valueOf(c1.getString(c1.getColumnIndex(customernum)))});

                    if(c.getCount()>0){

                        if (c.moveToFirst()){

                            custs.add(new String[]{
                                    c.getString(c.getColumnIndex(customernum)),
                                    c.getString(c.getColumnIndex(virtualnum)),
                                    c.getString(c.getColumnIndex(textsms)),
                                    c.getString(c.getColumnIndex(smstime)),
                                    c.getString(c.getColumnIndex(type)),
                                    c.getString(c.getColumnIndex(readflag)),
                                    c.getString(c.getColumnIndex(smstype)),
                                    c.getString(c.getColumnIndex("filename")),
                                    c.getString(c.getColumnIndex("smstimestamp"))
                            });

                        }

                    }
                    if(c!=null) {
                        c.close();
                    }

                } while(c1.moveToNext());
            }

            if(c1!=null){
                c1.close();
            }
            return custs;
        }

        else {
            return  null;
        }
    }
    /**
     * Looks only at the newest message of number by smstime text and returns true when its
     * readflag is "0" or "false" in any case, meaning the conversation ends unread. A number with
     * no messages returns false; a NULL readflag throws NullPointerException at equalsIgnoreCase.
     */
    public boolean getreadflag(String number){
        SQLiteDatabase db=this.getReadableDatabase();
        boolean status=false;
        ArrayList<String[]> notes=new ArrayList<>();
        // LIMIT 1 means the loop below runs at most once; the break merely ends it early.
        String selectQuery = "SELECT * FROM "+messages+" where   customernum =?  ORDER BY smstime DESC limit 1";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(number)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    if(cursor.getString(cursor.getColumnIndex(readflag)).equalsIgnoreCase("0") || cursor.getString(cursor.getColumnIndex(readflag)).equalsIgnoreCase("false")){
                        status=true;
                        break;
                    }
                }

                while (cursor.moveToNext());

            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return status;
    }

    /**
     * sflag must be "all", "voicemail", "customer" or "p2p" in any case; any other value leaves c
     * null and c.getCount() throws NullPointerException. "customer" keeps text messages whose
     * number is absent from agentphonenumber, "p2p" those whose number is present. Each number
     * appears once, taken from its first row in smstime-descending order, which is its latest
     * message by text order; arrays end with agentname.
     */
    public ArrayList<String[]> getdistinctcustomersold(String sflag){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> custs=new  ArrayList<String[]>();
        Cursor c=null;

        if(sflag.equalsIgnoreCase("all"))
            c = db.rawQuery("SELECT * FROM "+messages+" ORDER BY smstime DESC", null);
        else
        if(sflag.equalsIgnoreCase("voicemail"))
            c = db.rawQuery("SELECT * FROM "+messages+" where smstype='voicemail' ORDER BY smstime DESC", null);
        else
        if(sflag.equalsIgnoreCase("customer"))
            c = db.rawQuery("SELECT * FROM "+messages+" where smstype='text' and customernum not in (select phonenumber from "+agentphonenumber+") ORDER BY smstime DESC", null);
        else
        if(sflag.equalsIgnoreCase("p2p"))
            c = db.rawQuery("SELECT * FROM "+messages+" where smstype='text' and customernum in (select phonenumber from "+agentphonenumber+") ORDER BY smstime DESC", null);

        // numbers already added, each wrapped in $ separators
        String str="$";

        if (c.getCount() > 0){

            if (c.moveToFirst()){
                do{
                    // Wrapping each number in $ on both sides prevents partial matches: with str
                    // "$5551$", number "555" searches for "$555$", finds nothing and is added,
                    // whereas a bare contains("555") would find it inside "5551" and skip it.
                    if(!str.contains("$"+c.getString(c.getColumnIndex(customernum))+"$")){
                        str+=c.getString(c.getColumnIndex(customernum))+"$";
                        custs.add(new String[]{
                                c.getString(c.getColumnIndex(customernum)),
                                c.getString(c.getColumnIndex(virtualnum)),
                                c.getString(c.getColumnIndex(textsms)),
                                c.getString(c.getColumnIndex(smstime)),
                                c.getString(c.getColumnIndex(type)),
                                c.getString(c.getColumnIndex(readflag)),
                                c.getString(c.getColumnIndex(smstype)),
                                c.getString(c.getColumnIndex("filename")),
                                c.getString(c.getColumnIndex(agentname))
                        });
                    }
                } while(c.moveToNext());
            }
        }

        if(c!=null){
            c.close();
        }
        return custs;
    }

    /**
     * One entry per customernum, filled from that number's latest message by smstime, with 9
     * fields ending in agentname. Unlike getmessages, this returns an empty list rather than null
     * when there are no messages.
     */
    public ArrayList<String[]> getdistinctcustomers(){

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> custs=new  ArrayList<String[]>();
        Cursor c = db.rawQuery("SELECT distinct(customernum) FROM "+ messages +" ORDER BY ID DESC", new String[] {});
        if (c.getCount() > 0){

            if (c.moveToFirst()){

                do{

                    // String.valueOf turns a NULL customernum into the text "null", which matches
                    // no stored number, so such a row adds nothing.
                    Cursor c22 = db.rawQuery("SELECT * FROM "+messages+" where customernum=?  ORDER BY smstime DESC limit 1", new String[] {String.valueOf(c.getString(c.getColumnIndex(customernum)))});

                    if(c22.getCount()>0){
                        if (c22.moveToFirst()){
                            custs.add(new String[]{
                            c22.getString(c22.getColumnIndex(customernum)),
                                    c22.getString(c22.getColumnIndex(virtualnum)),
                                    c22.getString(c22.getColumnIndex(textsms)),
                                    c22.getString(c22.getColumnIndex(smstime)),
                                    c22.getString(c22.getColumnIndex(type)),
                                    c22.getString(c22.getColumnIndex(readflag)),
                                    c22.getString(c22.getColumnIndex(smstype)),
                                    c22.getString(c22.getColumnIndex("filename")),
                                    c22.getString(c22.getColumnIndex(agentname))
                            });

                        }
                    }
                    if(c22!=null){
                        c22.close();
                    }



                } while(c.moveToNext());

            }

        }
        c.close();

        return custs;
    }

    /**
     * Notes of one customer, newest date text first, as 9 fields: customerid, comment, date,
     * state, menuoptionname, commentstate, decoded customername, agentname, commentid. Returns an
     * empty list when nothing matches.
     */
    public ArrayList<String[]> getcustomernotes(String cnum){

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> notes=new ArrayList<>();

        // state!='deletednote' also excludes rows whose state is NULL, because a comparison with
        // NULL is never true in SQL.
        String selectQuery = "SELECT * FROM "+customercomments+"  where state!='deletednote' and  customerid=? ORDER BY date DESC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cnum)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    notes.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("customerid")),
                            cursor.getString(cursor.getColumnIndex("comment")),
                            cursor.getString(cursor.getColumnIndex("date")),
                            cursor.getString(cursor.getColumnIndex("state")),
                            cursor.getString(cursor.getColumnIndex("menuoptionname")),
                            cursor.getString(cursor.getColumnIndex("commentstate")),
                            decode(cursor.getString(cursor.getColumnIndex("customername"))),
                            cursor.getString(cursor.getColumnIndex(agentname)),
                            cursor.getString(cursor.getColumnIndex("commentid"))
                    });


                } while (cursor.moveToNext());

            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return notes;
    }

    /**
     * filter is matched ignoring case. Incomplete, Complete and Urgent each select one state;
     * Comment takes every state except those three and 'deletednote'; any other value returns all
     * non-deleted notes. Every branch keeps only notes whose customerid still exists in the
     * customer table, so notes of removed contacts drop out.
     */
    public ArrayList<String[]> getallnotes(String filter){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> notes=new ArrayList<>();
        Cursor cursor;
        if(filter.equalsIgnoreCase("Incomplete")) {
            String selectQuery = "SELECT * FROM "+customercomments+" where state!='deletednote' and state='Incomplete' and customerid in (select customerid from customer ) ORDER BY date DESC";
            cursor = db.rawQuery(selectQuery, null);
        }
        else if(filter.equalsIgnoreCase("Complete")) {
            String selectQuery = "SELECT * FROM "+customercomments+" where state!='deletednote' and state='Complete' and customerid in (select customerid from customer ) ORDER BY date DESC";
            cursor = db.rawQuery(selectQuery, null);
        }
        else if(filter.equalsIgnoreCase("Urgent")) {
            // The SQL comparison is case-sensitive: this branch finds state 'urgent' only, and a
            // note stored as 'Urgent' falls into the Comment branch instead.
            String selectQuery = "SELECT * FROM "+customercomments+" where state!='deletednote' and state='urgent' and customerid in (select customerid from customer ) ORDER BY date DESC";
            cursor = db.rawQuery(selectQuery, null);
        }
        else if(filter.equalsIgnoreCase("Comment")) {
            String selectQuery = "SELECT * FROM "+customercomments+" where state!='deletednote' and state!='Incomplete' and customerid in (select customerid from customer ) and state!='Complete' and state!='urgent'  ORDER BY date DESC";
            cursor = db.rawQuery(selectQuery, null);
        }
        else {
            String selectQuery = "SELECT * FROM "+customercomments+" where state!='deletednote' and customerid in (select customerid from customer )ORDER BY date DESC";
            cursor = db.rawQuery(selectQuery, null);
        }


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    notes.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("customerid")),
                            cursor.getString(cursor.getColumnIndex("comment")),
                            cursor.getString(cursor.getColumnIndex("date")),
                            cursor.getString(cursor.getColumnIndex("state")),
                            cursor.getString(cursor.getColumnIndex("menuoptionname")),
                            cursor.getString(cursor.getColumnIndex("commentstate")),
                            decode(cursor.getString(cursor.getColumnIndex("customername"))),
                            cursor.getString(cursor.getColumnIndex(agentname)),
                            cursor.getString(cursor.getColumnIndex("commentid"))
                    });

                } while (cursor.moveToNext());

            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return notes;
    }


    /**
     * Every call log row as customernumber, calldate, calltype, duration, virtualnumber, newest
     * calldate text first; an empty list when none. billsec and agentnumber are stored but not
     * returned here.
     */
    public ArrayList<String[]> getcallhistory(){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> storedLog=new ArrayList<>();

        String selectQuery = "SELECT * FROM "+callhistory+" ORDER BY calldate DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    storedLog.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("customernumber")),
                            cursor.getString(cursor.getColumnIndex("calldate")),
                            cursor.getString(cursor.getColumnIndex("calltype")),
                            cursor.getString(cursor.getColumnIndex("duration")),
                            cursor.getString(cursor.getColumnIndex("virtualnumber"))
                    });

                } while (cursor.moveToNext());

            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return storedLog;

    }

    /**
     * All customers sorted by firstname ignoring ASCII case (COLLATE NOCASE), as customerid,
     * decoded firstname, decoded lastname and raw profilestatus.
     */
    public ArrayList<String[]> getclients(){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> clients=new ArrayList<String[]>();

        String selectQuery = "SELECT * FROM "+customer+" ORDER BY firstname COLLATE NOCASE ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    clients.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("customerid")),
                            decode(cursor.getString(cursor.getColumnIndex("firstname"))),
                            decode(cursor.getString(cursor.getColumnIndex("lastname"))),
                            cursor.getString(cursor.getColumnIndex("profilestatus")),

                    });

                } while (cursor.moveToNext());

            }
        }

        if(cursor!=null){
            cursor.close();
        }
        return clients;
    }

    /**
     * All agents sorted by firstname with SQLite's default binary collation, so "Zed" sorts before
     * "adam"; arrays hold agentid, firstname, lastname, status, profilestatus, extention.
     */
    public ArrayList<String[]> getagents(){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> clients=new ArrayList<>();

        String selectQuery = "SELECT * FROM "+agents+" ORDER BY firstname ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    clients.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("agentid")),
                            cursor.getString(cursor.getColumnIndex("firstname")),
                            cursor.getString(cursor.getColumnIndex("lastname")),
                            cursor.getString(cursor.getColumnIndex("status")),
                            cursor.getString(cursor.getColumnIndex("profilestatus")),
                            cursor.getString(cursor.getColumnIndex("extention")),
                    });

                } while (cursor.moveToNext());

            }
        }

        if(cursor!=null){
            cursor.close();
        }
        return clients;
    }

    /**
     * Reports whether any agents row has this agentid.
     */
    public boolean get_agent_id(String id){

        SQLiteDatabase db=this.getReadableDatabase();
        boolean res=false;
        JSONObject tempobj = new JSONObject();
        String selectQuery = "SELECT * FROM "+agents+" where agentid =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    res=true;
                } while (cursor.moveToNext());
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return res;


    }



    /**
     * Returns the email of the last matching agentemail row the cursor yields, or "" when the
     * agent has none.
     */
    public String getagentemail(String id){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";
        ArrayList<String[]> notes=new ArrayList<>();
        String selectQuery = "SELECT * FROM "+agentemail+" where agentid =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    tempobj=cursor.getString(cursor.getColumnIndex("email"));
                }
                while (cursor.moveToNext());

            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj;


    }

    /**
     * Lists numbers that have at least one 'text' message, but fills each entry from that number's
     * newest message by smstime of any smstype, so the row returned can be a voicemail. Uses 8
     * fields and returns an empty list when none.
     */
    public ArrayList<String[]> gettextmessages(){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String[]> custs=new ArrayList<String[]>();
        Cursor c = db.rawQuery("SELECT distinct(customernum) FROM "+ messages +" where smstype='text' ORDER BY smstime DESC", new String[] {});
        if (c.getCount() > 0){

            if (c.moveToFirst()){

                do{

                    Cursor c22 = db.rawQuery("SELECT * FROM "+messages+" where customernum=?  ORDER BY smstime DESC limit 1", new String[] {String.valueOf(c.getString(c.getColumnIndex(customernum)))});

                    if(c22.getCount()>0){
                        if (c22.moveToFirst()){


                                custs.add(new String[]{
                                        c22.getString(c22.getColumnIndex(customernum)),
                                        c22.getString(c22.getColumnIndex(virtualnum)),
                                        c22.getString(c22.getColumnIndex(textsms)),
                                        c22.getString(c22.getColumnIndex(smstime)),
                                        c22.getString(c22.getColumnIndex(type)),
                                        c22.getString(c22.getColumnIndex(readflag)),
                                        c22.getString(c22.getColumnIndex(smstype)),
                                        c22.getString(c22.getColumnIndex("filename")),

                                });


                        }
                    }
                    if(c22!=null){
                        c22.close();
                    }



                } while(c.moveToNext());

            }

        }
        c.close();

        return custs;
    }


    /**
     * The full conversation of one number, newest smstime first, as 12 fields: the 8 of
     * getmessages plus agentname, mediaurls, ID and text_agentid. Returns null when the number has
     * no messages.
     */
    public ArrayList<String[]> getcustomersmsdeatils(String number) {
        ArrayList<String[]> custs;
        int cnt = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        custs = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + messages + " where customernum=? ORDER BY smstime DESC", new String[]{String.valueOf(number)});

        if (c.getCount() > 0) {


            if (c.moveToFirst()) {

                do {

                    cnt++;
                    custs.add(new String[]{
                            c.getString(c.getColumnIndex(customernum)),
                            c.getString(c.getColumnIndex(virtualnum)),
                            c.getString(c.getColumnIndex(textsms)),
                            c.getString(c.getColumnIndex(smstime)),
                            c.getString(c.getColumnIndex(type)),
                            c.getString(c.getColumnIndex(readflag)),
                            c.getString(c.getColumnIndex(smstype)),
                            c.getString(c.getColumnIndex("filename")),
                            c.getString(c.getColumnIndex(agentname)),
                            c.getString(c.getColumnIndex(mediaurls)),
                            c.getString(c.getColumnIndex("ID")),
                            c.getString(c.getColumnIndex(text_agentid)),
                    });

                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            // Prints the row count to standard output.
            System.out.println(cnt);
            return custs;
        } else {
            return null;
        }

    }

    /**
     * Returns the state of the first note with this commentid, or "" when none exists; a NULL
     * state throws NullPointerException at toString().
     */
    public String getcommenttype(String commentid){
        String state="";
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT state FROM "+customercomments+" where commentid=?", new String[]{String.valueOf(commentid)});
        if(cursor.getCount()>0){
            if(cursor.moveToFirst()){
                state=cursor.getString(cursor.getColumnIndex("state")).toString();
            }

        }
        if(cursor!=null){
            cursor.close();
        }
        return state;
    }

    /**
     * Phone rows of one customer as phonenumber, phoneid, extention, type, state, where an empty
     * type is shown as "Work"; returns null when the customer has no phone rows.
     */
    public ArrayList<String[]> getphonenumber(String cid){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<String[]> emaillist=new ArrayList<>();

        String selectQuery = "SELECT * FROM "+customerphonenumber+" where customerid =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});
        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    String ty;

                    if(cursor.getString(cursor.getColumnIndex(type)).length()>0)
                        ty=cursor.getString(cursor.getColumnIndex(type));
                    else
                        ty="Work";

                    emaillist.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("phonenumber")),
                            cursor.getString(cursor.getColumnIndex("phoneid")),
                            cursor.getString(cursor.getColumnIndex("extention")),
                            ty,
                            cursor.getString(cursor.getColumnIndex("state")),
                    });
                } while (cursor.moveToNext());

            }
            if(cursor!=null){
                cursor.close();
            }
            return  emaillist;
        }
        else {
            return  null;
        }
    }

    /**
     * Exact match on phonenumber; when several rows match, the last one read decides. Gives "Work"
     * when nothing matches or the type is empty.
     */
    public String getphonenumbertype(String phone){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="Work";

        ArrayList<String[]> notes=new ArrayList<>();

        String selectQuery = "SELECT * FROM "+customerphonenumber+" where phonenumber =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(phone)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    if(cursor.getString(cursor.getColumnIndex(type)).length()>0)
                        tempobj=cursor.getString(cursor.getColumnIndex(type));
                    else
                        tempobj="Work";
                }
                while (cursor.moveToNext());

            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj;
    }
    /**
     * Returns the last non-blank phonenumber among the customer's rows; "" when every row is blank
     * after trim, and null when there are no rows. Example: rows " " then "5551234" give
     * "5551234".
     */
    public String getphonenumberonly(String cid){
        SQLiteDatabase db=this.getReadableDatabase();
        String stringtoreturn="";

        ArrayList<String[]> emaillist=new ArrayList<>();

        String selectQuery = "SELECT * FROM "+customerphonenumber+" where customerid =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});
        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    if(cursor.getString(cursor.getColumnIndex("phonenumber")).trim().length()>0){

                        stringtoreturn=cursor.getString(cursor.getColumnIndex("phonenumber"));

                        emaillist.add(new String[]{
                                cursor.getString(cursor.getColumnIndex("phonenumber")),
                                cursor.getString(cursor.getColumnIndex("phoneid")),
                                cursor.getString(cursor.getColumnIndex("extention")),
                                cursor.getString(cursor.getColumnIndex(type)),
                                cursor.getString(cursor.getColumnIndex("state")),
                        });

                    }
                } while (cursor.moveToNext());

            }
            if(cursor!=null){
                cursor.close();
            }

            return  stringtoreturn;
        }
        else {
            return  null;
        }
    }

    /**
     * Same 5-field layout as getphonenumber, for an agent, but without the "Work" default; null
     * when none.
     */
    public ArrayList<String[]> getagentphonenumber(String cid){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<String[]> emaillist=new ArrayList<>();
        String selectQuery = "SELECT * FROM "+agentphonenumber+" where agentid =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    emaillist.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("phonenumber")),
                            cursor.getString(cursor.getColumnIndex("phoneid")),
                            cursor.getString(cursor.getColumnIndex("extention")),
                            cursor.getString(cursor.getColumnIndex(type)),
                            cursor.getString(cursor.getColumnIndex("state")),
                    });
                } while (cursor.moveToNext());

            }
            if(cursor!=null){
                cursor.close();
            }
            return  emaillist;
        }
        else {
            return  null;
        }
    }
    /**
     * The last agent phone row's number, blank or not; null when the agent has no phone rows.
     */
    public String getagentphonenumberonly(String cid){
        SQLiteDatabase db=this.getReadableDatabase();
        String stringtoreturn="";
        ArrayList<String[]> emaillist=new ArrayList<>();
        String selectQuery = "SELECT * FROM "+agentphonenumber+" where agentid =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});
        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    stringtoreturn=cursor.getString(cursor.getColumnIndex("phonenumber"));
                    emaillist.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("phonenumber")),
                            cursor.getString(cursor.getColumnIndex("phoneid")),
                            cursor.getString(cursor.getColumnIndex("extention")),
                            cursor.getString(cursor.getColumnIndex(type)),
                            cursor.getString(cursor.getColumnIndex("state")),
                    });
                } while (cursor.moveToNext());

            }
            if(cursor!=null){
                cursor.close();
            }
            return  stringtoreturn;
        }
        else {
            return  null;
        }
    }

    /**
     * The argument is compared with the phonenumber column, not agentid; true on an exact match.
     */
    public boolean getagentphonenumberexists(String cid){

        SQLiteDatabase db=this.getReadableDatabase();
        boolean exists=false;

        ArrayList<String[]> emaillist=new ArrayList<>();

        String selectQuery = "SELECT * FROM "+agentphonenumber+" where phonenumber =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    exists=true;
                } while (cursor.moveToNext());

            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return exists;
    }

    /**
     * Addresses of one customer with every text field decoded and addressid raw; the subquery
     * yields rows only while the customer row itself exists. Null when none.
     */
    public ArrayList<String[]> getaddress(String cid){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<String[]> emaillist=new ArrayList<>();

        String selectQuery = "SELECT * FROM "+customeraddress+" where customerid in (select customerid from "+customer+" where customerid=?)";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    emaillist.add(new String[]{
                            decode(cursor.getString(cursor.getColumnIndex("appartementno"))),
                            decode(cursor.getString(cursor.getColumnIndex("street"))),
                            decode(cursor.getString(cursor.getColumnIndex("pincode"))),
                            decode(cursor.getString(cursor.getColumnIndex("city"))),
                            decode(cursor.getString(cursor.getColumnIndex("state"))),
                            decode(cursor.getString(cursor.getColumnIndex("country"))),
                            decode(cursor.getString(cursor.getColumnIndex(type))),
                            cursor.getString(cursor.getColumnIndex("addressid")),
                    });

                } while (cursor.moveToNext());

            }
            if(cursor!=null){
                cursor.close();
            }
            return  emaillist;
        }
        else {
            return  null;
        }
    }

    /**
     * Decoded email and type plus emailid, with the same existence rule and null-on-empty result
     * as getaddress.
     */
    public ArrayList<String[]> getemail(String cid){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<String[]> emaillist=new ArrayList<>();
        String selectQuery = "SELECT * FROM "+customeremail+" where customerid in (select customerid from "+customer+" where customerid=?)";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do{
                    emaillist.add(new String[]{
                            decode(cursor.getString(cursor.getColumnIndex("email"))),
                            decode(cursor.getString(cursor.getColumnIndex(type))),
                            cursor.getString(cursor.getColumnIndex("emailid")),
                    });

                } while (cursor.moveToNext());

            }
            if(cursor!=null){
                cursor.close();
            }
            return  emaillist;
        }
        else {
            return  null;
        }
    }

    /**
     * Builds one JSON string for a customer: the profile fields at top level, then "email",
     * "address" and "phoneNumber" arrays. If several customer rows share the id, later rows
     * overwrite earlier values; with no row the profile keys are absent but the three arrays are
     * still added, possibly empty. Only when rawQuery itself throws does the method return "{}".
     */
    public String getcontactdetails(String cid){
        SQLiteDatabase db=this.getReadableDatabase();
        JSONObject contactobj = new JSONObject();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM "+customer+" where customerid =?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});

        }
        catch (Exception e){
            e.printStackTrace();
        }

        if(cursor!=null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            contactobj.put("firstname", decode(cursor.getString(cursor.getColumnIndex("firstname"))));
                            contactobj.put("lastname", decode(cursor.getString(cursor.getColumnIndex("lastname"))));
                            contactobj.put("profilestatus", cursor.getString(cursor.getColumnIndex("profilestatus")));
                            contactobj.put("designation", decode(cursor.getString(cursor.getColumnIndex("designation"))));
                            contactobj.put("snippets", decode(cursor.getString(cursor.getColumnIndex("snippets"))));
                            contactobj.put("dateofbirth", decode(cursor.getString(cursor.getColumnIndex("dateofbirth"))));
                            contactobj.put("photo", decode(cursor.getString(cursor.getColumnIndex("photo"))));
                            contactobj.put("notes", decode(cursor.getString(cursor.getColumnIndex("notes"))));
                            contactobj.put("companyname", decode(cursor.getString(cursor.getColumnIndex("companyname"))));
                            contactobj.put("customerid", cursor.getString(cursor.getColumnIndex("customerid")));
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
            }

            JSONArray ae = new JSONArray();

            Cursor c2 = db.rawQuery("SELECT * FROM " + customeremail + " where customerid in (select customerid from " + customer + " where customerid=?)", new String[]{String.valueOf(cid)});

            if (c2.getCount() > 0) {
                if (c2.moveToFirst()) {
                    do {
                        JSONObject p = new JSONObject();
                        try {
                            p.put("email", decode(c2.getString(c2.getColumnIndex("email"))));

                            // An empty email type becomes "Work"; entries whose email text is
                            // empty are not added, so the array can be shorter than the row count.
                            if (c2.getString(c2.getColumnIndex(type)).length() > 0)
                                p.put("type", decode(c2.getString(c2.getColumnIndex(type))));
                            else
                                p.put("type", "Work");

                            p.put("emailid", c2.getString(c2.getColumnIndex("emailid")));

                            if (p.getString("email").length() > 0)
                                ae.put(p);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (c2.moveToNext());
                }

            }
            try {
                contactobj.put("email", ae);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray aa = new JSONArray();

            Cursor c3 = db.rawQuery("SELECT * FROM " + customeraddress + " where customerid in (select customerid from " + customer + " where customerid=?)", new String[]{String.valueOf(cid)});

            if (c3.getCount() > 0) {
                if (c3.moveToFirst()) {
                    do {
                        JSONObject p = new JSONObject();
                        try {
                            p.put("appartementno", decode(c3.getString(c3.getColumnIndex("appartementno"))));
                            p.put("street", decode(c3.getString(c3.getColumnIndex("street"))));
                            p.put("pincode", decode(c3.getString(c3.getColumnIndex("pincode"))));
                            p.put("city", decode(c3.getString(c3.getColumnIndex("city"))));
                            p.put("state", decode(c3.getString(c3.getColumnIndex("state"))));
                            p.put("country", decode(c3.getString(c3.getColumnIndex("country"))));

                            // Addresses default to type "Home" and are always added, even when an
                            // exception left p only partly filled.
                            if (c3.getString(c3.getColumnIndex(type)).length() > 0)
                                p.put("type", decode(c3.getString(c3.getColumnIndex(type))));
                            else
                                p.put("type", "Home");

                            p.put("addressid", c3.getString(c3.getColumnIndex("addressid")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        aa.put(p);
                    } while (c3.moveToNext());

                }
            }
            try {
                contactobj.put("address", aa);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            JSONArray p2 = new JSONArray();
            // cursor is reused for the phone query, so from here the variable refers to phone
            // rows.
            cursor = db.rawQuery("SELECT * FROM " + customerphonenumber + " where customerid in (select customerid from " + customer + " where customerid=?)", new String[]{String.valueOf(cid)});

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    do {
                        JSONObject p = new JSONObject();
                        try {
                            p.put("phonenumber", cursor.getString(cursor.getColumnIndex("phonenumber")));
                            p.put("phoneid", cursor.getString(cursor.getColumnIndex("phoneid")));
                            p.put("extention", cursor.getString(cursor.getColumnIndex("extention")));

                            // Phone type defaults to "Home" here, while getphonenumber and
                            // getphonenumbertype default to "Work".
                            if (cursor.getString(cursor.getColumnIndex(type)).length() > 0)
                                p.put("type", cursor.getString(cursor.getColumnIndex(type)));
                            else
                                p.put("type", "Home");

                            p.put("state", cursor.getString(cursor.getColumnIndex("state")));

                            // Entries whose phonenumber is an empty string are left out.
                            if (p.getString("phonenumber").length() > 0)
                                p2.put(p);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());

                }
            }
            try {
                contactobj.put("phoneNumber", p2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return contactobj.toString();
    }

    /**
     * Returns the same JSON shape as getcontactdetails, for an agent. When cid equals the
     * session's "agentid", the profile comes from SessionManager values; otherwise it is read from
     * agents, agentemail, agentaddress and agentphonenumber. In both cases "phoneNumber" starts
     * with the account's virtual numbers, labelled "Company Line", in reverse order of the session
     * list.
     */
    public String getagentcontactdetails(String cid){
        SQLiteDatabase db=this.getReadableDatabase();
        JSONObject contactobj = new JSONObject();
        Cursor cursor=null;

        if(cid.equalsIgnoreCase(session.GetGreetingType("agentid"))){
            try {
                contactobj.put("firstname", session.GetGreetingType("adminfirstname"));
                contactobj.put("lastname", session.GetGreetingType("adminlastname"));
                contactobj.put("profilestatus",  session.GetGreetingType("agentsprofilestatus"));
                contactobj.put("designation","");
                contactobj.put("snippets","");
                contactobj.put("dateofbirth","");
                contactobj.put("photo","");
                contactobj.put("notes", "");
                contactobj.put("companyname","");
                contactobj.put("agentid",cid);

                contactobj.put("outboundcallerid",session.GetGreetingType("outboundcallerid"));
                // Both outboundcallid and outboundcallerid take the session's "outboundcallerid"
                // value.
                contactobj.put("outboundcallid",session.GetGreetingType("outboundcallerid"));
                contactobj.put("extention",session.GetGreetingType("agentsextention"));
                contactobj.put("status",session.GetGreetingType("agentsstatus"));
                contactobj.put("userfirstname",session.GetGreetingType("adminfirstname"));
                contactobj.put("userlastname",session.GetGreetingType("adminlastname"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray ae=new JSONArray();

            JSONObject p = new JSONObject();
            try {
                p.put("email", session.GetGreetingType("agentemail"));
                p.put("type", "Work");
                p.put("emailid","");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            ae.put(p);

            JSONArray aa=new JSONArray();
            try {
                // The session value is read as JSON of the form {"virtualnumbers":[...]}; if
                // parsing fails, the exception is printed and no Company Line entries are added.
                // Walking the array from its end reverses it: ["A","B"] yields B then A.
                JSONObject vir = new JSONObject(session.GetGreetingType("accountvirtualnumbers"));
                try {
                    JSONArray vnums = vir.getJSONArray("virtualnumbers");
                    if(vnums.length()>0) {
                        for (int j = vnums.length()-1 ; j >= 0; j--) {
                            try {
                                JSONObject vnums2 = new JSONObject();
                                vnums2.put("phonenumber", vnums.getString(j));
                                vnums2.put("phoneid", "");
                                vnums2.put("extention", "");
                                vnums2.put("type", "Company Line");
                                vnums2.put("state", "");
                                aa.put(vnums2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject ncd=new JSONObject();
                // The signed-in user's own phone from the session is appended last, labelled
                // "Routing Calls To".
                ncd.put("phonenumber", session.getUserDetails().get("phone"));
                ncd.put("phoneid", "");
                ncd.put("extention", "");
                ncd.put("type", "Routing Calls To");
                ncd.put("state", "");
                aa.put(ncd);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The signed-in agent's address list is always empty.
            JSONArray ab=new JSONArray();

            try {
                contactobj.put("email", ae);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                contactobj.put("address", ab);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                contactobj.put("phoneNumber", aa);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {

            try {
                // For other agents the profile comes from agents; if an id repeats, the last
                // matching row wins.
                String selectQuery = "SELECT * FROM " + agents + " where agentid =?";
                cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                contactobj.put("firstname", cursor.getString(cursor.getColumnIndex("firstname")));
                                contactobj.put("lastname", cursor.getString(cursor.getColumnIndex("lastname")));
                                contactobj.put("profilestatus", cursor.getString(cursor.getColumnIndex("profilestatus")));
                                contactobj.put("designation", cursor.getString(cursor.getColumnIndex("designation")));
                                contactobj.put("snippets", cursor.getString(cursor.getColumnIndex("snippets")));
                                contactobj.put("dateofbirth", cursor.getString(cursor.getColumnIndex("dateofbirth")));
                                contactobj.put("photo", cursor.getString(cursor.getColumnIndex("photo")));
                                contactobj.put("notes", cursor.getString(cursor.getColumnIndex("notes")));
                                contactobj.put("companyname", cursor.getString(cursor.getColumnIndex("companyname")));
                                contactobj.put("agentid", cursor.getString(cursor.getColumnIndex("agentid")));
                                contactobj.put("outboundcallerid", cursor.getString(cursor.getColumnIndex("outboundcallerid")));
                                contactobj.put("outboundcallid", cursor.getString(cursor.getColumnIndex("outboundcallid")));
                                contactobj.put("extention", cursor.getString(cursor.getColumnIndex("extention")));
                                contactobj.put("status", cursor.getString(cursor.getColumnIndex("status")));
                                contactobj.put("userfirstname", cursor.getString(cursor.getColumnIndex("userfirstname")));
                                contactobj.put("userlastname", cursor.getString(cursor.getColumnIndex("userlastname")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                }
                JSONArray ae = new JSONArray();

                Cursor c2 = db.rawQuery("SELECT * FROM " + agentemail + " where agentid =?", new String[]{String.valueOf(cid)});

                if (c2.getCount() > 0) {
                    if (c2.moveToFirst()) {
                        do {
                            JSONObject p = new JSONObject();
                            try {
                                p.put("email", c2.getString(c2.getColumnIndex("email")));
                                // Email type is fixed to "Work" whatever type is stored.
                                p.put("type", "Work");
                                p.put("emailid", c2.getString(c2.getColumnIndex("emailid")));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ae.put(p);
                        } while (c2.moveToNext());
                    }

                }
                try {
                    contactobj.put("email", ae);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray aa = new JSONArray();

                Cursor c3 = db.rawQuery("SELECT * FROM " + agentaddress + " where agentid =?", new String[]{String.valueOf(cid)});

                if (c3.getCount() > 0) {
                    if (c3.moveToFirst()) {
                        do {
                            JSONObject p = new JSONObject();
                            try {
                                p.put("appartementno", c3.getString(c3.getColumnIndex("appartementno")));
                                p.put("street", c3.getString(c3.getColumnIndex("street")));
                                p.put("pincode", c3.getString(c3.getColumnIndex("pincode")));
                                p.put("city", c3.getString(c3.getColumnIndex("city")));
                                p.put("state", c3.getString(c3.getColumnIndex("state")));
                                p.put("country", c3.getString(c3.getColumnIndex("country")));

                                if (c3.getString(c3.getColumnIndex(type)).length() > 0)
                                    p.put("type", c3.getString(c3.getColumnIndex(type)));
                                else
                                    p.put("type", c3.getString(c3.getColumnIndex(type)));

                                p.put("addressid", c3.getString(c3.getColumnIndex("addressid")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            aa.put(p);
                        } while (c3.moveToNext());

                    }
                }
                try {
                    contactobj.put("address", aa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray p2 = new JSONArray();

                try {
                    JSONObject vir = new JSONObject(session.GetGreetingType("accountvirtualnumbers"));
                    try {
                        JSONArray vnums = vir.getJSONArray("virtualnumbers");

                        if (vnums.length() > 0) {
                            for (int j = vnums.length() - 1; j >= 0; j--) {
                                try {
                                    JSONObject vnums2 = new JSONObject();
                                    vnums2.put("phonenumber", vnums.getString(j));
                                    vnums2.put("phoneid", "");
                                    vnums2.put("extention", "");
                                    vnums2.put("type", "Company Line");
                                    vnums2.put("state", "");
                                    p2.put(vnums2);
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

                // Agent phone rows follow the Company Line entries, each labelled "Routing Calls
                // To".
                cursor = db.rawQuery("SELECT * FROM " + agentphonenumber +" where agentid=?", new String[]{String.valueOf(cid)});
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject p = new JSONObject();
                            try {
                                p.put("phonenumber", cursor.getString(cursor.getColumnIndex("phonenumber")));
                                p.put("phoneid", cursor.getString(cursor.getColumnIndex("phoneid")));
                                p.put("extention", cursor.getString(cursor.getColumnIndex("extention")));
                                p.put("type", "Routing Calls To");
                                p.put("state", cursor.getString(cursor.getColumnIndex("state")));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            p2.put(p);
                        } while (cursor.moveToNext());

                    }
                }
                try {
                    contactobj.put("phoneNumber", p2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(cursor!=null){
                cursor.close();
            }

        }

        return contactobj.toString();
    }

    /**
     * Removes every customerphonenumber row of one customer; the customer row and its other child
     * tables stay.
     */
    public void deletecustomerphonenumber(String customerid){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ customerphonenumber +" where customerid=?", new Object[]{String.valueOf(customerid)});
    }
    /**
     * The argument is matched against customernum, so it expects a phone number, not a customer
     * id.
     */
    public void deletemessages(String customerid){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ messages +" where customernum=?", new Object[]{String.valueOf(customerid)});
    }
    public void deletecustomeremail(String customerid){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ customeremail +" where customerid=?", new Object[]{String.valueOf(customerid)});
    }
    public void deletecustomeraddress(String customerid){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ customeraddress +" where customerid=?", new Object[]{String.valueOf(customerid)});
    }
    /**
     * Strips everything but digits, e.g. "(555) 123-4567" becomes "5551234567", then finds the
     * customer whose phone row equals that text exactly. Returns JSON with name "first last" (both
     * decoded), customerid and type "Home"; with no match all three are "". When several phone
     * rows match, the scalar subquery uses the first.
     */
    public String getcontactname(String ph){
        ph=ph.replaceAll("[^0-9]+", "");

        SQLiteDatabase db=this.getReadableDatabase();
        JSONObject contactobj = new JSONObject();
        // The digits are placed directly in the SQL text, and since only 0-9 survive the
        // replaceAll, the literal holds no quotes. The table name in single quotes is read by
        // SQLite as an identifier here.
        Cursor cursor = db.rawQuery("SELECT * FROM "+customer+" where customerid =(select customerid from '"+customerphonenumber+"' where phonenumber='"+ph+"')", new String[] {});

        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){

                try{
                    contactobj.put("name", decode(cursor.getString(cursor.getColumnIndex("firstname")))+" "+decode(cursor.getString(cursor.getColumnIndex("lastname"))));
                    contactobj.put("customerid", cursor.getString(cursor.getColumnIndex("customerid")));
                    contactobj.put("type", "Home");
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }

        }
        else {
            try{
                contactobj.put("name", "");
                contactobj.put("customerid", "");
                contactobj.put("type", "");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return contactobj.toString();

    }

    /**
     * Same lookup as getcontactname, returning only the stored firstname without decode, or ""
     * when no customer matches.
     */
    public String getcontactfirstname(String ph){
        ph=ph.replaceAll("[^0-9]+", "");

        SQLiteDatabase db=this.getReadableDatabase();
        String s="";
        JSONObject contactobj = new JSONObject();
        Cursor cursor = db.rawQuery("SELECT * FROM "+customer+" where customerid =(select customerid from '"+customerphonenumber+"' where phonenumber='"+ph+"')", new String[] {});

        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){

                try{
                    s=cursor.getString(cursor.getColumnIndex("firstname"));
                    contactobj.put("name", decode(cursor.getString(cursor.getColumnIndex("firstname"))));
                    contactobj.put("customerid", cursor.getString(cursor.getColumnIndex("customerid")));
                    contactobj.put("type", "Home");
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }

        }
        else {
            try{
                contactobj.put("name", "");
                contactobj.put("customerid", "");
                contactobj.put("type", "");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return s.toString();

    }

    /**
     * Same lookup as getcontactname, returning the raw lastname, or "" when no customer matches.
     */
    public String getcontactlastname(String ph){
        ph=ph.replaceAll("[^0-9]+", "");

        SQLiteDatabase db=this.getReadableDatabase();
        String s="";
        JSONObject contactobj = new JSONObject();
        Cursor cursor = db.rawQuery("SELECT * FROM "+customer+" where customerid =(select customerid from '"+customerphonenumber+"' where phonenumber='"+ph+"')", new String[] {});

        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){

                try{
                    s=cursor.getString(cursor.getColumnIndex("lastname"));
                    contactobj.put("name", decode(cursor.getString(cursor.getColumnIndex("lastname"))));
                    contactobj.put("customerid", cursor.getString(cursor.getColumnIndex("customerid")));
                    contactobj.put("type", "Home");
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }

        }
        else {
            try{
                contactobj.put("name", "");
                contactobj.put("customerid", "");
                contactobj.put("type", "");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return s.toString();

    }

    /**
     * Returns the decoded first name plus the first character of the decoded last name, e.g. "Ann"
     * and "Lee" give "Ann L"; with an empty last name, the raw first name alone. Unknown ids give
     * "". An exception, such as from a NULL name column, is printed and the value reached so far
     * is returned.
     */
    public String getcontactnamebyid(String id){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";
        JSONObject contactobj = new JSONObject();
        String selectQuery = "SELECT * FROM "+customer+" where customerid = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                try {
                    tempobj = cursor.getString(cursor.getColumnIndex("firstname"));
                    if(cursor.getString(cursor.getColumnIndex("lastname")).length()>0){
                        tempobj=decode(cursor.getString(cursor.getColumnIndex("firstname")))+" "+decode(cursor.getString(cursor.getColumnIndex("lastname"))).charAt(0);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj.trim();
    }

    /**
     * Takes an agentid and builds the name from userfirstname and the first character of
     * userlastname: "Sam" and "Ray" give "Sam R".
     */
    public String getagentnamebyname(String agentid){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";
        String temp="";
        JSONObject contactobj = new JSONObject();
        String selectQuery = "SELECT * FROM "+agents+" where agentid =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(agentid)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {

                try {
                    tempobj = cursor.getString(cursor.getColumnIndex("userfirstname"));
                    if(cursor.getString(cursor.getColumnIndex("userlastname")).length()>0){
                        temp=cursor.getString(cursor.getColumnIndex("userlastname"));
                        tempobj=cursor.getString(cursor.getColumnIndex("userfirstname"))+" "+temp.charAt(0);
                    }


                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj.trim();

    }


    /**
     * Classifies a number as "customer", "agent" or "none". It keeps digits only and matches by
     * substring with LIKE, so "1234" finds a stored "5551234567"; customers are checked first and
     * win if both match. An empty digit string gives '%%', which matches any non-NULL phone, and
     * any exception returns "none".
     */
    public String checknumber(String ph){
        String tempobj="none";
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            ph=ph.replaceAll("[^0-9]+", "");
            String selectQuery = "SELECT * FROM "+customer+" where customerid in (select customerid from '"+customerphonenumber+"' where phonenumber like '%"+ph.trim()+"%')";

            Cursor cursor = db.rawQuery(selectQuery, null);

            if(cursor.getCount()>0) {
                tempobj="customer";
            }
            else {
                selectQuery = "SELECT * FROM " + agents + " where agentid in (select agentid from '" + agentphonenumber + "' where phonenumber like '%" + ph.trim() + "%')";
                cursor = db.rawQuery(selectQuery, null);
                if (cursor.getCount() > 0) {
                    tempobj = "agent";
                }
            }
            if(cursor!=null){
                cursor.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return tempobj;
    }

    /**
     * Substring match on agent phone rows; returns a name from firstname and lastname (not the
     * user* columns), agentid and type "Home". With no match the keys are name, customerid and
     * type, all "".
     */
    public String getagentname(String ph){
        ph=ph.replaceAll("[^0-9]+", "");

        SQLiteDatabase db=this.getReadableDatabase();
        JSONObject contactobj = new JSONObject();
        Cursor cursor = db.rawQuery("SELECT * FROM "+agents+" where agentid in (select agentid from '"+agentphonenumber+"' where phonenumber like '%"+ph+"%')", new String[] {});
        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){
                try{
                    contactobj.put("name", cursor.getString(cursor.getColumnIndex("firstname"))+" "+cursor.getString(cursor.getColumnIndex("lastname")));
                    contactobj.put("agentid", cursor.getString(cursor.getColumnIndex("agentid")));
                    contactobj.put("type", "Home");
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }

        }
        else {
            try{
                contactobj.put("name", "");
                contactobj.put("customerid", "");
                contactobj.put("type", "");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return contactobj.toString();
    }

    /**
     * Same substring match as getagentname, returning just "firstname lastname" of the first
     * matching agent, or "".
     */
    public String getagentnamebyphonenumber(String ph){
        ph=ph.replaceAll("[^0-9]+", "");
        SQLiteDatabase db=this.getReadableDatabase();
        String s = "";
        JSONObject contactobj = new JSONObject();
        Cursor cursor = db.rawQuery("SELECT * FROM "+agents+" where agentid in (select agentid from '"+agentphonenumber+"' where phonenumber like '%"+ph+"%')", new String[] {});
        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){
                    s=cursor.getString(cursor.getColumnIndex("firstname"))+" "+cursor.getString(cursor.getColumnIndex("lastname"));
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return s.toString();
    }

    /**
     * Same substring match, returning the userfirstname of the first matching agent, or "".
     */
    public String getagentfirstname(String ph){
        ph=ph.replaceAll("[^0-9]+", "");

        SQLiteDatabase db=this.getReadableDatabase();
        String s="";
        JSONObject contactobj = new JSONObject();
        Cursor cursor = db.rawQuery("SELECT * FROM "+agents+" where agentid in (select agentid from '"+agentphonenumber+"' where phonenumber like '%"+ph+"%')", new String[] {});
        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){
                try{
                    s=cursor.getString(cursor.getColumnIndex("userfirstname"));
                    contactobj.put("name", cursor.getString(cursor.getColumnIndex("firstname"))+" "+cursor.getString(cursor.getColumnIndex("lastname")));
                    contactobj.put("agentid", cursor.getString(cursor.getColumnIndex("agentid")));
                    contactobj.put("type", "Home");
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }

        }
        else {
            try{
                contactobj.put("name", "");
                contactobj.put("customerid", "");
                contactobj.put("type", "");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return s.toString();

    }

    /**
     * Looks up by agentid instead of phone and returns userfirstname, or "" when unknown.
     */
    public String getagentfirstnamebyid(String agentid){
        SQLiteDatabase db=this.getReadableDatabase();
        String s="";

        Cursor cursor = db.rawQuery("SELECT * FROM "+agents+" where agentid =?", new String[] {String.valueOf(agentid)});
        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){

                s=cursor.getString(cursor.getColumnIndex("userfirstname"));
            }

        }
        if(cursor!=null){
            cursor.close();
        }
        return s.toString();
    }

    /**
     * Looks up by agentid and returns userlastname, or "" when unknown.
     */
    public String getagentlasttnamebyid(String agentid){
        SQLiteDatabase db=this.getReadableDatabase();
        String s="";

        Cursor cursor = db.rawQuery("SELECT * FROM "+agents+" where agentid =?", new String[] {String.valueOf(agentid)});
        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){

                s=cursor.getString(cursor.getColumnIndex("userlastname"));
            }

        }
        if(cursor!=null){
            cursor.close();
        }
        return s.toString();
    }


    /**
     * Substring phone match returning userlastname of the first matching agent, or "".
     */
    public String getagentlastname(String ph){
        ph=ph.replaceAll("[^0-9]+", "");

        SQLiteDatabase db=this.getReadableDatabase();
        String s="";
        JSONObject contactobj = new JSONObject();
        Cursor cursor = db.rawQuery("SELECT * FROM "+agents+" where agentid in (select agentid from '"+agentphonenumber+"' where phonenumber like '%"+ph+"%')", new String[] {});
        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){
                try{
                    s=cursor.getString(cursor.getColumnIndex("userlastname"));
                    contactobj.put("name", cursor.getString(cursor.getColumnIndex("firstname"))+" "+cursor.getString(cursor.getColumnIndex("lastname")));
                    contactobj.put("agentid", cursor.getString(cursor.getColumnIndex("agentid")));
                    contactobj.put("type", "Home");
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }

        }
        else {
            try{
                contactobj.put("name", "");
                contactobj.put("customerid", "");
                contactobj.put("type", "");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return s.toString();

    }

    /**
     * An all-digit query matches customer phone numbers by substring; anything else, including
     * numbers with "+" or spaces, matches firstname or lastname with LIKE, which SQLite compares
     * ignoring ASCII case. An empty query takes the name branch, and '%%' returns every customer
     * with a non-NULL name. Each result is decoded "first last", customerid and a null third slot.
     */
    public ArrayList<String[]> getcontactnames(String ph){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<String[]> details= new ArrayList<String[]>();
        Cursor cursor;

        if (ph.matches("[0-9]+")){
            cursor =db.rawQuery("SELECT * FROM "+customer+" where customerid in (select customerid from '"+customerphonenumber+"' where phonenumber like '%"+ph.replaceAll("[^0-9]+", "")+"%')", new String[] {});
        }
        else {
            cursor =db.rawQuery("SELECT * FROM "+customer+" where  firstname like ? or lastname like ?", new String[] {"%"+ph+"%", "%"+ph+"%"});
        }
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            details.add(new String[]{
                                    decode(cursor.getString(cursor.getColumnIndex("firstname")))+" "+decode(cursor.getString(cursor.getColumnIndex("lastname"))),
                                    cursor.getString(cursor.getColumnIndex("customerid")),
                                    null
                            });
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(cursor!=null){
            cursor.close();
        }
        return details;
    }

    /**
     * Same search as getcontactnames, run over agents and agentphonenumber, with names not
     * decoded.
     */
    public ArrayList<String[]> getagentcontactnames(String ph){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<String[]> details= new ArrayList<String[]>();
        Cursor cursor;

        if (ph.matches("[0-9]+")){
            cursor =db.rawQuery("SELECT * FROM "+agents+" where agentid in (select agentid from '"+agentphonenumber+"' where phonenumber like '%"+ph.replaceAll("[^0-9]+", "")+"%')", new String[] {});
        }
        else {
            cursor =db.rawQuery("SELECT * FROM "+agents+" where  firstname like ? or lastname like ?", new String[] {"%"+ph+"%", "%"+ph+"%"});
        }
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            details.add(new String[]{
                                    cursor.getString(cursor.getColumnIndex("firstname"))+" "+cursor.getString(cursor.getColumnIndex("lastname")),
                                    cursor.getString(cursor.getColumnIndex("agentid")),
                                    null
                            });
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(cursor!=null){
            cursor.close();
        }
        return details;
    }

    /**
     * True only for a note with this commentid whose state is not 'deletednote'; a deleted note
     * counts as absent.
     */
    public boolean commentidexists(String commentid){
        SQLiteDatabase db=this.getReadableDatabase();
        boolean s=false;
        JSONObject contactobj = new JSONObject();
        String selectQuery = "SELECT * FROM "+customercomments+" where state!='deletednote' and  commentid =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(commentid)});


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()){
                s = true;
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return s;
    }
    /**
     * Exact phone match; the scalar subquery supplies one agentid, so the result is true when that
     * agent row exists.
     */
    public boolean agentexists(String ph){
        SQLiteDatabase db=this.getReadableDatabase();
        boolean s=false;
        JSONObject contactobj = new JSONObject();

        String selectQuery = "SELECT * FROM "+agents+" where agentid=(select agentid from "+agentphonenumber+" where phonenumber=?)";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ph)});


        if(cursor.getCount()>0) {

            if (cursor.moveToFirst()){

                s=true;
            }

        }
        if(cursor!=null){
            cursor.close();
        }
        return s;

    }

    /**
     * Digits-only exact phone match, returning the customerid or "" when none.
     */
    public String getcontactid(String ph){
        ph=ph.replaceAll("[^0-9]+", "");

        SQLiteDatabase db=this.getReadableDatabase();
        String s="";
        JSONObject contactobj = new JSONObject();
        Cursor cursor = db.rawQuery("SELECT * FROM "+customer+" where customerid =(select customerid from '"+customerphonenumber+"' where phonenumber='"+ph+"')", new String[] {});

        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){

                try{
                    s=cursor.getString(cursor.getColumnIndex("customerid"));
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

        }

        if(cursor!=null){
            cursor.close();
        }
        return s;

    }
    /**
     * Returns the stored profilestatus, or "false" when the customer is unknown.
     */
    public String getcontactprofilestatus(String id){
        SQLiteDatabase db=this.getReadableDatabase();
        JSONObject tempobj = new JSONObject();
        String status = "false";
        String selectQuery = "SELECT * FROM "+customer+" where customerid=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                try {
                    status = cursor.getString(cursor.getColumnIndex("profilestatus"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return status;

    }

    /**
     * Same as getcontactprofilestatus, for agents by agentid.
     */
    public String getteamprofilestatus(String id){
        SQLiteDatabase db=this.getReadableDatabase();
        JSONObject tempobj = new JSONObject();
        String status = "false";
        String selectQuery = "SELECT * FROM "+agents+" where agentid=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});


        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                try {
                    status = cursor.getString(cursor.getColumnIndex("profilestatus"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return status;

    }

    /**
     * The phone's type, defaulting to "Mobile" when no row matches or the type is empty, then
     * passed through caseFirst2, e.g. "work CELL" becomes "Work Cell".
     */
    public String getcontacttype(String ph){
        ph=ph.replaceAll("[^0-9]+", "");
        SQLiteDatabase db=this.getReadableDatabase();
        String s="";
        Cursor cursor = db.rawQuery("select * from '"+customerphonenumber+"' where phonenumber='"+ph+"'", new String[] {});

        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){
                    s=cursor.getString(cursor.getColumnIndex(type));
            }

        }
        if(s.length()<1)
            s="Mobile";

        if(cursor!=null){
            cursor.close();
        }
        return caseFirst2(s.toString());

    }

    /**
     * The largest calldate by text comparison, or "" when the log is empty.
     */
    public String getlasttimstampforlogs(){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";
        String selectQuery = "SELECT  calldate FROM "+callhistory+" ORDER BY calldate DESC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                tempobj = cursor.getString(cursor.getColumnIndex("calldate"));
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj;

    }

    /**
     * The largest smstime by text comparison across all messages, or "" when there are none.
     */
    public String getlastsmstime(){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";

        String selectQuery = "SELECT  smstime FROM "+messages+" ORDER BY smstime DESC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                tempobj = cursor.getString(cursor.getColumnIndex(smstime));
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj;

    }

    /**
     * Sorts ascending, so it returns the smallest smstime of that number; the query is the same as
     * getcustomerfirstsmstime.
     */
    public String getlastsmstimeofcustomer(String number){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";

        String selectQuery = "SELECT  smstime FROM "+messages+"  where customernum=? ORDER BY smstime ASC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(number)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                tempobj = cursor.getString(cursor.getColumnIndex(smstime));
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj;

    }

    /**
     * The largest note date by text comparison, or "".
     */
    public String getlastnotetime(){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";

        String selectQuery = "SELECT  date FROM "+customercomments+" ORDER BY date DESC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                tempobj = cursor.getString(cursor.getColumnIndex("date"));
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj;

    }

    /**
     * The smallest smstime by text comparison across all messages, or "".
     */
    public String getfirstsmstime(){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";

        String selectQuery = "SELECT  smstime FROM "+messages+" ORDER BY smstime ASC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                tempobj = cursor.getString(cursor.getColumnIndex(smstime));
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj;

    }

    /**
     * The smallest smstime of one number by text comparison, or "" when it has no messages.
     */
    public String getcustomerfirstsmstime(String number){
        SQLiteDatabase db=this.getReadableDatabase();
        String tempobj="";

        String selectQuery = "SELECT  smstime FROM "+messages+"  where customernum=? ORDER BY smstime ASC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(number)});

        if(cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                tempobj = cursor.getString(cursor.getColumnIndex(smstime));
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        return tempobj;

    }

    /**
     * Drops 11 tables; comments, comments2, agentemail and the menu tables are kept. DROP without
     * IF EXISTS throws SQLException if a table is already gone, and the later drops then do not
     * run. Until createtable runs again there are no messages, customer or agent tables, so
     * inserts and queries on them fail.
     */
    public void deleteEntireTable() {
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();

        String strQuery = "DROP  table "+messages;
        sqlDatabase.execSQL(strQuery);

        String strQuery4 = "DROP  table "+callhistory;
        sqlDatabase.execSQL(strQuery4);

        String strQuery10 = "DROP  table "+customercomments;
        sqlDatabase.execSQL(strQuery10);

        String strQuery3 = "DROP  table "+customerphonenumber;
        sqlDatabase.execSQL(strQuery3);

        String strQuery5 = "DROP  table "+customeremail;
        sqlDatabase.execSQL(strQuery5);

        String strQuery6 = "DROP  table "+customeraddress;
        sqlDatabase.execSQL(strQuery6);

        String strQuery2 = "DROP  table "+customer;
        sqlDatabase.execSQL(strQuery2);

        String strQuery8 = "DROP  table "+agentoptioninfo;
        sqlDatabase.execSQL(strQuery8);

        String strQuery9 = "DROP  table "+agentaddress;
        sqlDatabase.execSQL(strQuery9);

        String strQuery11 = "DROP  table "+agents;
        sqlDatabase.execSQL(strQuery11);

        String strQuery12 = "DROP  table "+agentphonenumber;
        sqlDatabase.execSQL(strQuery12);


    }
    /**
     * Drop errors, such as the table being absent, are printed and swallowed so the CREATE below
     * always runs; the result is an empty messages table with the current columns.
     */
    public void deleteMessagesTable() {
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();

        String strQuery = "DROP  table "+messages;
        try {
            sqlDatabase.execSQL(strQuery);
        }
        catch (SQLException e){
            e.printStackTrace();
        }
        // A plain CREATE TABLE works because the drop just succeeded or there was no table; if the
        // table still exists, this statement throws.
        sqlDatabase.execSQL("CREATE TABLE " + messages + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT,customernum TEXT,virtualnum TEXT,textsms TEXT,smstime TEXT,type TEXT,readflag TEXT,smstype TEXT,filename TEXT,agentname TEXT,smstimestamp INTEGER,mediaurls TEXT,"+agentorcustomer+" TEXT,"+text_agentid+" INTEGER)");

    }
    /**
     * Empties agentoptioninfo, agentaddress, agentphonenumber and agents while keeping the tables
     * themselves; agentemail rows remain.
     */
    public void deleteagentstable() {
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();

        String strQuery8 = "DELETE FROM "+agentoptioninfo;
        sqlDatabase.execSQL(strQuery8);

        String strQuery9 = "DELETE FROM "+agentaddress;
        sqlDatabase.execSQL(strQuery9);

        String strQuery12 = "DELETE FROM "+agentphonenumber;
        sqlDatabase.execSQL(strQuery12);

        String strQuery11 = "DELETE FROM "+agents;
        sqlDatabase.execSQL(strQuery11);

    }
    /**
     * Removes one agent and the matching rows of its four child tables; args is shared because
     * every statement binds the same single id.
     */
    public void deleteagenttable(String id) {
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();

        Object[] args = new Object[]{String.valueOf(id)};

        String strQuery11 = "DELETE FROM "+agents+" where agentid=?";
        sqlDatabase.execSQL(strQuery11, args);

        String strQuery8 = "DELETE FROM "+agentoptioninfo+" where agentid=?";
        sqlDatabase.execSQL(strQuery8, args);

        String strQuery9 = "DELETE FROM "+agentaddress+" where agentid=?";
        sqlDatabase.execSQL(strQuery9, args);

        String strQuery10 = "DELETE FROM "+agentemail+" where agentid=?";
        sqlDatabase.execSQL(strQuery10, args);

        String strQuery12 = "DELETE FROM "+agentphonenumber+" where agentid=?";
        sqlDatabase.execSQL(strQuery12, args);

    }

    /**
     * Empties the three customer child tables and then customer, keeping customercomments; those
     * notes then drop out of getallnotes and getcommentscount through their customer subquery.
     */
    public void deletecustoemrsstable(){
        String strQuery9 = "DELETE FROM "+customeraddress;
        getWritableDatabase().execSQL(strQuery9);

        String strQuery8 = "DELETE FROM "+customeremail;
        getWritableDatabase().execSQL(strQuery8);

        String strQuery11 = "DELETE FROM "+customerphonenumber;
        getWritableDatabase().execSQL(strQuery11);

        String strQuery = "DELETE FROM "+customer;
        getWritableDatabase().execSQL(strQuery);


    }
    /**
     * Deletes only when a customer row with this id exists, children first and the customer row
     * last. Unlike deletecontact, it leaves customercomments in place.
     */
    public void delete_selected_contact(String cid) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM "+customer+" where customerid =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});

        if (cursor.getCount() > 0) {

            Object[] args = new Object[]{String.valueOf(cid)};

            String strQuery = "DELETE FROM " + customeraddress + " where customerid=?";
            db.execSQL(strQuery, args);

            String strQuery2 = "DELETE FROM " + customeremail + " where customerid=?";
            db.execSQL(strQuery2, args);

            String strQuery3 = "DELETE FROM " + customerphonenumber + " where customerid=?";
            db.execSQL(strQuery3, args);

            String strQuery4 = "DELETE FROM " + customer + " where customerid=?";
            db.execSQL(strQuery4, args);

        }
        if(cursor!=null){
            cursor.close();
        }
    }
    /**
     * Empties comments; the table itself stays.
     */
    public void deletetablecomments(){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();

        String strQuery9 = "DELETE FROM "+comments;
        sqlDatabase.execSQL(strQuery9);
    }
    /**
     * Empties comments2; the table itself stays.
     */
    public void deletetablecomments2(){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();

        String strQuery9 = "DELETE FROM "+comments2;
        sqlDatabase.execSQL(strQuery9);
    }

    /**
     * flag takes the same four values as getdistinctcustomersold, with the same
     * NullPointerException for any other value; returns true when the chosen filter matches at
     * least one message. The do/while with break stops at the first row.
     */
    public boolean checkExistance(String flag) {
        SQLiteDatabase db=this.getReadableDatabase();


        Cursor c=null;
        boolean res=false;

        if(flag.equalsIgnoreCase("all"))
            c = db.rawQuery("SELECT * FROM "+messages+" ORDER BY smstime DESC", null);
        else
        if(flag.equalsIgnoreCase("voicemail"))
            c = db.rawQuery("SELECT * FROM "+messages+" where smstype='voicemail' ORDER BY smstime DESC", null);
        else
        if(flag.equalsIgnoreCase("customer"))
            c = db.rawQuery("SELECT * FROM "+messages+" where smstype='text' and customernum not in (select phonenumber from "+agentphonenumber +") ORDER BY smstime DESC", null);
        else
        if(flag.equalsIgnoreCase("p2p"))
            c = db.rawQuery("SELECT * FROM "+messages+" where smstype='text' and customernum in (select phonenumber from "+agentphonenumber +") ORDER BY smstime DESC", null);

        if (c.getCount() > 0) {

            if (c.moveToFirst()) {

                do{
                    res=true;
                    break;
                }
                while (c.moveToNext());
            }
        }

        if(c!=null){
            c.close();
        }

        return res;
    }

    /**
     * Returns whether the number has any messages at all, as a boolean.
     */
    public boolean getcustomermessagescount(String customer){
        SQLiteDatabase db=this.getReadableDatabase();

        boolean res=false;
        Cursor c=null;

        c = db.rawQuery("SELECT  * FROM "+messages+"  where customernum=?", new String[]{String.valueOf(customer)});

        if (c.getCount() > 0){

            if (c.moveToFirst()){
                do{
                    res=true;
                }
                while (c.moveToNext());
            }
        }


        if(c!=null){
            c.close();
        }

        return res;

    }

    /**
     * Counts notes with the same filters as getallnotes through the cursor's getCount; the
     * Incomplete, Complete and Urgent branches need no 'deletednote' test because each matches one
     * exact state.
     */
    public int getcommentscount(String flag){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c;
        if(flag.equalsIgnoreCase("Incomplete")) {
            c = db.rawQuery("SELECT * FROM "+customercomments+" where state='Incomplete' and customerid in (select customerid from customer )", null);
        }
        else
        if(flag.equalsIgnoreCase("Complete")) {
            c = db.rawQuery("SELECT * FROM "+customercomments+" where state='Complete' and customerid in (select customerid from customer )", null);
        }
        else
        if(flag.equalsIgnoreCase("Urgent")) {
            c = db.rawQuery("SELECT * FROM "+customercomments+" where state='urgent' and customerid in (select customerid from customer )", null);
        }
        else
        if(flag.equalsIgnoreCase("Comment")){
            c = db.rawQuery("SELECT * FROM "+customercomments+" where state!='deletednote' and state!='Incomplete' and state!='Complete' and state!='urgent' and customerid in (select customerid from customer )", null);
        }
        else
            c = db.rawQuery("SELECT * FROM "+customercomments+" where state!='deletednote' and customerid in (select customerid from customer )", null);

        int count = c.getCount();
        if(c!=null){
            c.close();
        }

        return count;
    }
    /**
     * Number of non-deleted notes of one customer; notes with a NULL state are not counted.
     */
    public int getcustomercommentscount(String cid){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT  * FROM "+customercomments+" where state!='deletednote' and customerid=? ", new String[]{String.valueOf(cid)});

        int count = c.getCount();
        if(c!=null){
            c.close();
        }

        return count;
    }
    /**
     * Counts customer rows by loading them into a cursor; getclientscount2 runs the same query.
     */
    public int getclientscount(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT  * FROM "+ customer , null);
        int count = c.getCount();
        if(c!=null){
            c.close();
        }

        return count;
    }
    public int getclientscount2(){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT  * FROM "+ customer , null);
        int count = c.getCount();
        if(c!=null){
            c.close();
        }

        return count;
    }

    /**
     * Customers whose profilestatus is exactly the text 'true', as customerid and profilestatus.
     */
    public ArrayList<String[]> getclientsstatus() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String[]> clients=new ArrayList<String[]>();

        Cursor c = db.rawQuery("SELECT * FROM "+ customer +" where profilestatus='true'", new String[] {});

        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {

                    do {
                        clients.add(new String[]{
                                c.getString(c.getColumnIndex("customerid")),
                                c.getString(c.getColumnIndex("profilestatus")),
                        });

                    } while (c.moveToNext());
                }
        }
        }
        catch (IllegalStateException e){
            e.printStackTrace();
        }

        if(c!=null) {
            if (c != null) {
                c.close();
            }
        }
        return clients;

    }
    /**
     * Number of call log rows.
     */
    public int getlogscount(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT  * FROM "+ callhistory  , null);
        int count = c.getCount();
        if(c!=null){
            c.close();
        }

        return count;
    }

    /**
     * Number of agents rows; getagentscount2 runs the same query.
     */
    public int getagentscount(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT  * FROM "+ agents  , null);
        int count = c.getCount();
        if(c!=null){
            c.close();
        }

        return count;
    }

    public int getagentscount2(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT  * FROM "+ agents  , null);
        int count = c.getCount();
        if(c!=null){
            c.close();
        }

        return count;
    }
    /**
     * Agents whose profilestatus is exactly 'true', as agentid and profilestatus.
     */
    public ArrayList<String[]> getagentsstatus() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String[]> clients=new ArrayList<String[]>();
        Cursor c = db.rawQuery("SELECT * FROM "+ agents +" where profilestatus='true'", new String[] {});

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {

                do {

                    clients.add(new String[]{
                            c.getString(c.getColumnIndex("agentid")),
                            c.getString(c.getColumnIndex("profilestatus")),
                    });

                } while (c.moveToNext());
            }
        }
        if(c!=null){
            c.close();
        }
        return clients;

    }


    /**
     * True when the number has at least one message.
     */
    public boolean checkCustomerExistance(String number) {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=null;
        boolean res=false;

         c = db.rawQuery("SELECT  * FROM "+messages+"  where customernum=? ", new String[]{String.valueOf(number)});


        if (c.getCount() > 0) {

            if (c.moveToFirst()) {

                do{
                    res=true;
                }
                while (c.moveToNext());
            }
        }
                if(c!=null){
            c.close();
        }

        return res;
    }


    /**
     * Compares the largest smstime by text with timestamp, ignoring case; an empty table gives
     * false.
     */
    public boolean checklsttimestamp(String timestamp) {
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=null;
        boolean res=false;
        c = db.rawQuery("SELECT smstime FROM "+messages+" ORDER BY smstime DESC LIMIT 1", new String[] {});

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do{
                    if(c.getString(c.getColumnIndex(smstime)).toString().equalsIgnoreCase(timestamp)){
                        res=true;
                    }

                }
                while (c.moveToNext());
            }
        }

        if(c!=null) {
            c.close();
        }

        return res;

    }
    /**
     * Counts conversations, not messages: each number with at least one message whose readflag is
     * 'false' or '0' counts once. Example: two unread from A and one from B give 2.
     */
    public int totalunreadmessages(){

        SQLiteDatabase db=this.getReadableDatabase();

        ArrayList<String[]> notes=new ArrayList<String[]>();

        Cursor c = db.rawQuery("SELECT distinct(customernum) FROM "+ messages +" where readflag = 'false' or readflag = '0' ORDER BY smstime DESC", new String[] {});
        int count = c.getCount();

        int cnt=c.getCount();


            if(c!=null){
                c.close();
            }
        return  count;


    }
    /**
     * Same query and the same result as totalunreadmessages.
     */
    public int totalunreadmessages2(){


        SQLiteDatabase db=this.getReadableDatabase();

        ArrayList<String[]> notes=new ArrayList<String[]>();

        Cursor c = db.rawQuery("SELECT distinct(customernum) FROM "+ messages +" where readflag = 'false' or readflag = '0' ORDER BY smstime DESC", new String[] {});

        int count = c.getCount();


        int cnt=c.getCount();

        c.close();

        return  count;


    }
    /**
     * count(*) always yields one row, so moveToFirst and getInt(0) work even on an empty table;
     * the result is returned as text, e.g. "0".
     */
    public String totalmessages(){


        SQLiteDatabase db=this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT count(*) FROM "+messages+"", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if(cursor!=null){
            cursor.close();
        }
        return ""+count;
    }

    /**
     * Removes a customer together with its notes and child rows. The statements run without a
     * transaction, so if one throws SQLException the later ones are skipped while the earlier
     * deletes stay.
     */
    public void deletecontact(String customerid){
            try {
                SQLiteDatabase sqlDatabase = this.getWritableDatabase();
                Object[] args = new Object[]{String.valueOf(customerid)};
                String strQuery13 = "DELETE FROM "+customeraddress+" where customerid=?";
                sqlDatabase.execSQL(strQuery13, args);
                String strQuery11 = "DELETE FROM "+customercomments+" where customerid=?";
                sqlDatabase.execSQL(strQuery11, args);
                String strQuery10 = "DELETE FROM "+customeremail+" where customerid=?";
                sqlDatabase.execSQL(strQuery10, args);
                String strQuery12 = "DELETE FROM "+customerphonenumber+" where customerid=?";
                sqlDatabase.execSQL(strQuery12, args);
                String strQuery = "DELETE FROM "+customer+" where customerid=?";
                sqlDatabase.execSQL(strQuery, args);
        }
        catch (SQLException e){
            e.printStackTrace();
        }

    }


    /**
     * Splits on single spaces, upper-cases each word's first character, lower-cases the rest and
     * joins the words with one space: "hOME  phone" gives "Home Phone", because the empty pieces
     * from a double space are skipped. A null input throws NullPointerException before the try.
     */
    public static String caseFirst2(String input) {
        String[] userStringArray;
        StringBuffer buffSpace = new StringBuffer();
        userStringArray = input.split(" ");

        try {
            for (int i = 0; i < userStringArray.length; i++) {
                if (userStringArray[i] != "" && userStringArray[i].length() > 0) {
                    buffSpace.append(Character.toUpperCase(userStringArray[i].charAt(0)));
                    buffSpace.append(userStringArray[i].substring(1).toLowerCase());
                    buffSpace.append(" ");
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


        return buffSpace.toString().trim();
    }

    /**
     * URL-decodes as UTF-8 ("%20" and "+" become spaces), then turns each literal backslash-n pair
     * into a real newline, then passes the text through decode2. A null value throws
     * NullPointerException, and a malformed escape such as "%G1" makes URLDecoder throw
     * IllegalArgumentException; neither is caught here.
     */
    private String decode(String value){
        try {
            // The regex \\\\n matches a backslash followed by n, and the replacement "\\\n"
            // escapes the newline character so that it is inserted literally.
            value = decode2(URLDecoder.decode(value.toString(), "UTF-8").replaceAll("\\\\n", "\\\n"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return  value;
    }
    /**
     * Returns str unchanged; setcustomers and setcustomers2 call it on each stored field, so
     * values keep their original case.
     */
    public static String caseFirst(String str) {
        return str;
    }
    /**
     * Returns its input unchanged as the last step of decode.
     */
    private String decode2(String ph){
        return ph;
    }
}
