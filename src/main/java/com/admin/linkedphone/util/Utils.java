/*
 * Static and instance helpers for the LinkedPhone app: dp-to-pixel conversion, media-progress
 * arithmetic, two tap-to-dismiss dialogs, phone-number and timestamp formatting, letter-to-color
 * picking, and bitmap work (downloading, circular cropping, saving PNGs). SaveImage and picexists
 * build the same hidden folder path under external storage, so a file saved with a given folder
 * and name is the one picexists later finds. getCircleBitmap and SaveImage recycle the bitmap they
 * receive, so callers must not draw it afterwards. The seven color strings are used only by
 * getcolorfont.
 */
package com.admin.linkedphone.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {
    public static String LogTag = "henrytest";
    public static String EXTRA_MSG = "extra_msg";
    static String fontcolor1="#F72A18";
    static String fontcolor2="#F78A18";
    static String fontcolor3="#3D9970";
    static String fontcolor4="#367BD4";
    static String fontcolor5="#BD37FE";
    static String fontcolor6="#FD6E6E";
    static String fontcolor7="#CB1471";
    /**
     * Returns true on every API level, since both branches give the same answer.
     */
    public static boolean canDrawOverlays(Context c) {
        if (Build.VERSION.SDK_INT < 19) return true;
        return true;
    }



 /**
  * Converts a seek-bar percentage (0 to 100) into milliseconds, cutting the total to whole seconds
  * first: progress 50 of 215500 ms gives 215 s, then 107.5 truncated to 107, returned as 107000.
  */
 public int progressToTimer(int progress, int totalDuration) {
         int currentDuration = 0;
         totalDuration = totalDuration / 1000;
         currentDuration = (int) ((((double)progress) / 100) * totalDuration);
         return currentDuration * 1000;
     }

     /**
      * Function to calculate progress percentage
      * @param currentDuration
      * @param totalDuration
      */
     public int getProgressPercentage(long currentDuration, long totalDuration){
         Double percentage = (double) 0;
         long currentSeconds = (int) (currentDuration / 1000);
         long totalSeconds = (int) (totalDuration / 1000);
         // Both durations are cut to whole seconds before dividing, so 90500 ms of 180000 ms
         // becomes 90/180 and returns 50; the fraction is truncated, not rounded.
         percentage =(((double)currentSeconds)/totalSeconds)*100;

         return percentage.intValue();
}
    /**
     * Uses the display metrics of the given context, and the float result is truncated, unlike
     * dpToPixels, which rounds.
     */
    public static int dp2px(int dpVal,Context mContext){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Shows a one-message dialog sized to w by h pixels in the given typeface; tapping the
     * popoklayout area cancels it.
     */
    public static void customdialog(String message, final Context context, int w, int h, Typeface tf){
        final Dialog dialog = new Dialog(context,R.style.ransparent);
        dialog.setContentView(R.layout.customwhiteralert);
        dialog.getWindow().setLayout(w, h);

        // These lookups depend on the content view set above, so they must come after
        // setContentView.
        RelativeLayout popoklayout=(RelativeLayout)dialog.findViewById(R.id.popoklayout);
        TextView popupmsg=(TextView)dialog.findViewById(R.id.popuptext);
        popupmsg.setText(message);
        popupmsg.setTypeface(tf);
        dialog.show();

        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }
 /**
  * Same tap-to-cancel dialog as customdialog, but with fixed activation text in three views; only
  * the first two get the 17sp size.
  */
 public  void customdialog3(final Context c,int w,int h,Typeface tf){
        final Dialog dialog = new Dialog(c,R.style.ransparent);
        dialog.setContentView(R.layout.customalertwhitebg);

        dialog.getWindow().setLayout(w, h);

        RelativeLayout popoklayout=(RelativeLayout)dialog.findViewById(R.id.popoklayout);
        TextView popuptext1=(TextView)dialog.findViewById(R.id.popuptext1);
        TextView popuptext2=(TextView)dialog.findViewById(R.id.popuptext2);
        TextView popuptext3=(TextView)dialog.findViewById(R.id.popuptext3);

        popuptext1.setTypeface(tf);
        popuptext2.setTypeface(tf);
        popuptext3.setTypeface(tf);

        popuptext1.setTextSize(17);
     popuptext2.setTextSize(17);
     popuptext1.setText("LinkedPhone is");
     popuptext2.setText("Now Active");
        popuptext3.setText("Nicely Done! You're set up to receive business calls. To test things out, call your business number from a different phone (or have a friend call). Customize the call experience in Virtual Receptionist.");
        dialog.show();

        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }
    /**
     * Writes the bitmap as a PNG to external storage under LinkedPhone/.folder/fileName, replacing
     * any existing file; a null bitmap is ignored, and write errors are only printed, so the
     * caller gets no signal of failure.
     */
    public static void SaveImage(Bitmap finalBitmap,String folder,String fileName) {
        if (finalBitmap == null) return;
        String storagePath =  Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(storagePath + "/LinkedPhone"+"/."+folder );
        myDir.mkdirs();
        File file = new File (myDir, fileName);
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            // The bitmap is recycled once written, so the caller's reference is unusable after
            // this call.
            finalBitmap.recycle();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a display-name-to-ISO-code map on each call using the default locale, so the name
     * must match that locale's spelling exactly, such as Germany in an English locale; unknown
     * names return null.
     */
    public String getCountryCode(String countryName){
        String[] isoCountryCodes = Locale.getISOCountries();

        Map<String, String> countryMap = new HashMap<>();

        for(String code : isoCountryCodes){
            Locale locale = new Locale("",code);
            String country = locale.getDisplayCountry();
            countryMap.put(country,code);
        }
        return  countryMap.get(countryName);
    }

    /**
     * Decodes the top-left square of an image from a resettable stream, downsampled toward size,
     * and draws it clipped to a circle on a canvas whose width is scaled by offset/size; returns
     * null if the stream cannot be reset or decoded.
     */
    public static Bitmap loadMaskedBitmap(InputStream is, int size, int offset){

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);


        // Calculate inSampleSize, Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The sample size is the smaller of the two size ratios: an 800 wide, 600 high image with
        // size 200 gives min(3, 4) = 3.
        int inSampleSize = 1;
        if (width > height) {
            inSampleSize = Math.min(height/size, width/size);
        }
        else {
            inSampleSize = Math.min(height/size, width/size);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;

        Bitmap scaledBitmap=null;
        try {
            // The bounds pass consumed the stream, so it is rewound here; a stream without reset
            // support throws, the exception is caught, and the method returns null.
            is.reset();
            // The region side is min(height, width) in source pixels, so only the top-left square
            // is kept before the sample size shrinks it.
            scaledBitmap = BitmapRegionDecoder.newInstance(is, false).
                    decodeRegion(new Rect(0, 0, Math.min(height, width), Math.min(height, width)), options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (scaledBitmap == null) return null;

        // The output keeps the decoded height but scales the width by offset/size, so an offset
        // equal to size gives a square and a smaller offset cuts off the right side of the circle.
        Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth() * offset /
                        size, scaledBitmap.getHeight(),
                scaledBitmap.getConfig());

        Canvas canvas = new Canvas(output);



        Path path = new Path();
        // The circle is centred on the decoded square with a radius of half its width, and
        // clipPath limits the following draw to its inside.
        int radius = scaledBitmap.getWidth() / 2;
        path.addCircle(scaledBitmap.getWidth() /2,
                scaledBitmap.getHeight() / 2, radius, Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(scaledBitmap, 0, 0, null);

        return output;
    }

     /**
      * Returns the name unchanged.
      */
     public static String caseFirst(String name)
     {

          return name;
     }
    /**
     * Parses yyyy-MM-dd HH:mm:ss in the device time zone and returns epoch milliseconds, or 0 if
     * parsing fails.
     */
    public long gettimestamp(String dteStr){
        @SuppressLint("SimpleDateFormat") DateFormat dt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d=null;
        try {
            d = dt.parse(dteStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        System.out.println("Today is "+d.getTime());
        return d.getTime();
    }
    public static int dpToPixels(int dp, Resources res){
        float density = res.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        int pixels = (int) ((dp * density) + 0.5f);
        return pixels;
    }
    /**
     * Pattern.matches tests the whole string, so only a single uppercase letter picks its group's
     * color, and lowercase letters, longer strings and anything else fall back to fontcolor1; U to
     * W map to fontcolor7 and X to Z to fontcolor6.
     */
    public static String getcolorfont(String name){
        if(Pattern.matches("[ABCD]?", name))return fontcolor1;
        if(Pattern.matches("[EFGH]?", name))return fontcolor2;
        if(Pattern.matches("[IJKL]?", name))return fontcolor3;
        if(Pattern.matches("[MNOP]?", name))return fontcolor4;
        if(Pattern.matches("[QRST]?", name))return fontcolor5;
        if(Pattern.matches("[UVW]?", name))return fontcolor7;
        if(Pattern.matches("[XYZ]?", name))return fontcolor6;

        return fontcolor1;
    }
    /**
     * Checks the same path SaveImage writes to, and mkdirs creates the folder as a side effect
     * even when the file is absent.
     */
    public static boolean picexists(String folder,String fileName){
        String storagePath =  Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(storagePath + "/LinkedPhone"+"/."+folder );
        myDir.mkdirs();
        File file = new File (myDir, fileName);
        return file.exists ();

    }
    /**
     * A blocking download: any exception, including one from a network call made on the main
     * thread, is caught and yields null, as does data BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            Log.e("src",src);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);

            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Crops the bitmap to the ellipse inscribed in its bounds, a circle when it is square, and
     * falls back to the callerpoplogo drawable when given null.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap,Context context) {
        final Bitmap output;
        if (bitmap==null){
            Bitmap b=BitmapFactory.decodeResource(context.getResources(), R.drawable.callerpoplogo);
            output = Bitmap.createBitmap(b.getWidth(),
                    b.getHeight(), Bitmap.Config.ARGB_8888);
            // fall back to the default logo as the source image
            bitmap = b;
        }else{
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // The oval is painted opaque first, and SRC_IN then keeps source pixels only where the
        // destination has alpha, so the image survives only inside the oval; the red color matters
        // only for its alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // This also recycles the fallback logo, and callers must not reuse the bitmap they passed
        // in.
        bitmap.recycle();

        return output;
    }
    /**
     * Formats a server timestamp in yyyy-MM-dd HH:mm:ss, read as US Eastern time, for display: the
     * time of day if its date text equals today's Eastern date, otherwise month and day.
     */
    public static String getTimeString2(String date, Context context) {
        SimpleDateFormat serverDateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        serverDateTimeFormat.setTimeZone(TimeZone.getTimeZone("EST5EDT"));
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        currentDateFormat.setTimeZone(TimeZone.getTimeZone("EST5EDT"));
        String ret="";
        try {
            DateFormat timeFormat;
            // The output formats use the device's default time zone, so the shown time is
            // converted from Eastern to local time, while the same-day check still compares
            // Eastern dates.
            if(android.text.format.DateFormat.is24HourFormat(context))
                timeFormat = new SimpleDateFormat("HH:mm");
            else
                timeFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat everywhereformat=new SimpleDateFormat("MMM dd");
            SimpleDateFormat weekFormat = new SimpleDateFormat("E");
            // This compares raw date text, so input shorter than 10 characters throws here and the
            // outer catch returns an empty string.
            if(currentDateFormat.format(new Date()).equalsIgnoreCase(date.substring(0, 10))) {
                // same day
                Date datex = null;
                try {
                    datex = serverDateTimeFormat.parse(date);
                    ret= timeFormat.format(datex);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{
                // not the same day
                ret = everywhereformat.format(serverDateTimeFormat.parse(date));
            }
            // If the same-day parse failed, the raw input is returned instead of an empty string.
            if(ret.length() == 0)
                ret= date;
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Sends a HEAD request and reports true only for a 200 response; setFollowRedirects is static,
     * so it turns off redirects for every HttpURLConnection created afterwards, and a redirect
     * here counts as absent.
     */
    public static boolean fileexists(String url){
        try {
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Formats an all-digit number longer than two characters and returns other input untouched:
     * 12345678901 drops its first digit and becomes +1 (234) 567-8901, 2345678901 becomes +1
     * (234)-567-8901, and 441234567890 becomes +44 1234567890. Each reformat makes the string
     * longer than 12, so the later length checks never fire on it.
     */
    public static String numberformat(String phno) {
        if(phno.matches("^[0-9]*$") && phno.length()>2){
            if(phno.length()==11){
                phno="+1 (" + phno.substring(1, 4) + ") " + phno.substring(4, 7) + "-"+ phno.substring(7);
            }
            if(phno.length()==10){
                phno= "+1 ("+ phno.substring(0,3) + ")-" +phno.substring(3, 6) + "-"+ phno.substring(6);
            }

            if(phno.length()==12){
                phno = "+"+phno.substring(0, 2) + " " + phno.substring(2);
            }
        }
        return phno;
    }
    /**
     * Same rules as numberformat without the plus sign and +1 prefix: 2345678901 becomes
     * (234)-567-8901 and 441234567890 becomes 44 1234567890.
     */
    public static String numberformat2(String phno) {
        if(phno.matches("^[0-9]*$") && phno.length()>2){
            if(phno.length()==11){
                phno="(" + phno.substring(1, 4) + ") " + phno.substring(4, 7) + "-"+ phno.substring(7);
            }
            if(phno.length()==10){
                phno="("+ phno.substring(0,3) + ")-" +phno.substring(3, 6) + "-"+ phno.substring(6);
            }

            if(phno.length()==12){
                phno = phno.substring(0, 2) + " " + phno.substring(2);
            }
        }
        return phno;
    }

}
