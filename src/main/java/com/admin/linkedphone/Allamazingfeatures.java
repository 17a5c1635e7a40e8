/*
 * Shows a features screen. On API 21 and later it sets a status-bar colour, and it sizes the logo
 * in density-independent units. A footer disclaimer has three policy phrases turned into tappable
 * links. Each phrase is found with a regex over the footer text, coloured, and overlaid with a
 * ClickableSpan that opens its page in a Chrome Custom Tab with a black toolbar. The close icon
 * and the back key both end in the default back behaviour.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Allamazingfeatures extends Activity {
    ImageView closefeatures,linkedphoneicon;
    SessionManager session;
    TextView footertext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allamazingfeatures);
        session = new SessionManager(getApplicationContext());
        closefeatures = (ImageView)findViewById(R.id.closefeatures);
        footertext = (TextView)findViewById(R.id.footertext);

        // Matches on the SDK level, so every release from API 21 on gets the status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Repeats the outer check; setStatusBarColor needs API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.statusbar_colornew));
            }
        }

        linkedphoneicon = (ImageView)findViewById(R.id.linkedphoneicon);
        // Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 28dp gives
        // (int)56.5 = 56 px high and 230dp gives (int)460.5 = 460 px wide; at density 1.5 they
        // give 42 and 345.
        linkedphoneicon.getLayoutParams().height = (int) (28*getResources().getDisplayMetrics().density + 0.5f);
        linkedphoneicon.getLayoutParams().width = (int) (230*getResources().getDisplayMetrics().density + 0.5f);

        try {
            // The three phrases contain no regex metacharacters, so each pattern matches its
            // phrase literally. Each occurs once in this sentence, so each loop below runs once.
            SpannableString ss = new SpannableString("* Charged to Google account. Subscriptions are subject to Subscription Terms and Brightline\u2019s Terms of Service, Privacy Policy, and Reasonable Use Policy.");
            Matcher links = Pattern.compile("Terms of Service").matcher(ss);
            Matcher links2 = Pattern.compile("Privacy Policy").matcher(ss);
            Matcher links3 = Pattern.compile("Reasonable Use Policy").matcher(ss);
            while (links.find()) {
                // The red foreground span and the ClickableSpan cover the same character range.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), links.start(), links.end(), 0); //Span to set text color
                // A new anonymous span is made per match, so each link carries its own target page
                // in onClick.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Builds a Custom Tab with a black toolbar and the default share menu
                        // item, then opens the terms-of-service page in it.
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(Allamazingfeatures.this, R.color.black));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(Allamazingfeatures.this, Uri.parse("https://brightline.example/terms-of-service/"));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The two-argument getColor that takes a Theme exists only from API 23;
                        // older releases use the one-argument form.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2,getTheme()));
                        }else{
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                };
                ss.setSpan(clickableSpan, links.start(), links.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //Span to make the text clickable
            }

            // Follows the same steps as the terms loop, but for the privacy phrase and its page.
            while (links2.find()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), links2.start(), links2.end(), 0); //Span to set text color
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(Allamazingfeatures.this, R.color.black));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(Allamazingfeatures.this, Uri.parse("https://brightline.example/privacy-policy/"));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2,getTheme()));
                        }else{
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                };
                ss.setSpan(clickableSpan, links2.start(), links2.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //Span to make the text clickable
            }

            // Follows the same steps again, for the reasonable-use phrase and its page.
            while (links3.find()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), links3.start(), links3.end(), 0); //Span to set text color
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(Allamazingfeatures.this, R.color.black));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(Allamazingfeatures.this, Uri.parse("https://brightline.example/reasonable-use-policy/"));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2,getTheme()));
                        }else{
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                };
                ss.setSpan(clickableSpan, links3.start(), links3.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //Span to make the text clickable
            }
            footertext.setText(ss);
            // LinkMovementMethod routes taps on the text to the ClickableSpans. Without it the
            // links would be drawn but would not respond.
            footertext.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // If anything fails while building the spans, the same sentence is shown as plain text
            // with no links.
            footertext.setText("* Charged to Google account. Subscriptions are subject to Subscription Terms and Brightline\u2019s Terms of Service, Privacy Policy, and Reasonable Use Policy.");
            e.printStackTrace();
        }

        closefeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed so closing behaves exactly like the back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default behaviour, which finishes this activity.
        super.onBackPressed();
    }
}
