/*
 * Shows an eight-page introduction in a ViewPager whose pages are fragments made by
 * ScreenSlidePagerAdapter, with a row of dots below marking the visible page. PageListener redraws
 * the dots on every page change, and onCreate draws them once for page 0 before any swipe. The
 * free-trial button stores "fromsigninbtn" as "false" through SessionManager, opens the
 * phonenumber screen and finishes this activity.
 */
package com.admin.linkedphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AlertDialogManager;

public class SlidingPagesActivity extends FragmentActivity {

	private ViewPager viewPager;
	ImageView backarrow,page1_iv,login,signup;
	TextView title;
	private MyViewPagerAdapter myViewPagerAdapter;
	private LinearLayout dotsLayout;
	private TextView[] dots;
	private int[] layouts;
	AlertDialogManager alert = new AlertDialogManager();
	RelativeLayout freetrialbtn,headerrl;
	private int currentPage;
	
	/**
	 * Page count shared by the adapter and the dot row; both dot colour arrays need at least this
	 * many entries because they are indexed by page number.
	 */
	private static final int NUM_PAGES = 8;
	private PagerAdapter mPagerAdapter;
	private PageListener page_listener;
	RelativeLayout signinbtn;
	SessionManager session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sliding_pages);
		session=new SessionManager(getApplicationContext());
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
		freetrialbtn = (RelativeLayout) findViewById(R.id.trialbtnview);
		
		// Draws the dots for page 0 at startup, since the listener fires only when the selected
		// page changes.
		addBottomDots(0);
		
		
		dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
		// Watch for button clicks.
	
		 mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		 viewPager.setAdapter(mPagerAdapter);
		 page_listener = new PageListener(); 
		    viewPager.setOnPageChangeListener(page_listener);  
		    // Finishing after startActivity removes this screen from the back stack, so back from
		    // phonenumber does not return to the slides.
		    freetrialbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					session.setgreetingtype("fromsigninbtn", "false");
					Intent i=new Intent(SlidingPagesActivity.this, phonenumber.class);
					startActivity(i);
					finish();
				}
			});
	}
	
	
	
	    /**
	     * Keeps its own copy of the dot drawing for use from the listener; its try/catch means a
	     * colour array shorter than the page count only logs a stack trace here, whereas the same
	     * fault in onCreate's call would throw.
	     */
	    private class PageListener extends ViewPager.SimpleOnPageChangeListener {  
		    public void onPageSelected(int position) {  
		        currentPage = position;  
		        try {
					addBottomDots(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }  
		    
			 private void addBottomDots(int currentPage) {
		    	  dots = new TextView[NUM_PAGES];
		    
		    	  int[] colorsActive = getResources().getIntArray(R.array.array_dot_active2);

		    	  int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive2);
		    	
		    	  dotsLayout.removeAllViews();
		    	  for (int i = 0; i < dots.length; i++) {
		    	  dots[i] = new TextView(SlidingPagesActivity.this);
		    	  dots[i].setGravity(Gravity.CENTER_VERTICAL);
		    	  
		    	  dots[i].setText(Html.fromHtml("&#8226;"));
		    	  dots[i].setTextSize(27);
		    	  dots[i].setPadding(6, 0, 6, 0);
		    	 
		    	  dots[i].setMinWidth(10);
		    	  // Every dot first gets the inactive colour stored for the current page, not for
		    	  // its own index; e.g. on page 3 all eight dots take colorsInactive[3] and then
		    	  // dot 3 is repainted with colorsActive[3].
		    	  dots[i].setTextColor(colorsInactive[currentPage]);
		    	  
		    	  dotsLayout.addView(dots[i]);
		    	 }
		    	 
		    	 if (dots.length > 0)
		    	 dots[currentPage].setTextColor(colorsActive[currentPage]);
		    	}
		}
		    
		    
	
	@Override
	public void onBackPressed() {
		// Moves back one page; on page 0 nothing happens because super.onBackPressed() is never
		// called, so back does not close this screen.
		if (viewPager.getCurrentItem() != 0) {

		       viewPager.setCurrentItem(viewPager.getCurrentItem() -1);

		}
	}

	//  viewpager change listener
	
	ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			try {
				addBottomDots(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

/**
 * Returns the current page index offset by i without clamping, e.g. current page 2 and i = 1 give
 * 3, so callers must keep the result within 0 to NUM_PAGES - 1.
 */
private int getItem(int i) {
	return viewPager.getCurrentItem() + i;
}

private void changeStatusBarColor() {
	// Window.setStatusBarColor exists only from API 21, so older versions keep their status bar
	// unchanged.
	if (Build.VERSION.SDK_INT >= 21) {
	Window window = getWindow();
	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	window.setStatusBarColor(Color.TRANSPARENT);
	}
}

//bottom progress dots
private void addBottomDots(int currentPage) {
	// Rebuilds the dot row from scratch: removeAllViews drops the old dots before NUM_PAGES new
	// bullet TextViews are added.
	dots = new TextView[NUM_PAGES];

	  int[] colorsActive = getResources().getIntArray(R.array.array_dot_active2);

	  int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive2);
	
	  dotsLayout.removeAllViews();
	  for (int i = 0; i < dots.length; i++) {
	  dots[i] = new TextView(this);
	  dots[i].setGravity(Gravity.CENTER_VERTICAL);
	  
	  dots[i].setText(Html.fromHtml("&#8226;"));
	  dots[i].setTextSize(27);
	  dots[i].setPadding(6, 0, 6, 0);
	 
	  dots[i].setMinWidth(10);
	  dots[i].setTextColor(colorsInactive[currentPage]);
	  
	  dotsLayout.addView(dots[i]);
	 }
	 
	 if (dots.length > 0)
	 dots[currentPage].setTextColor(colorsActive[currentPage]);
	}

//adapter class
	public class MyViewPagerAdapter extends PagerAdapter {
	
		private LayoutInflater layoutInflater;
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each page is a plain view inflated from the layouts entry at its position and added to
		// the container, and that same view is returned as the page key, which is why
		// isViewFromObject compares by identity.
		View view = layoutInflater.inflate(layouts[position], container, false);
		
		container.addView(view);
		
		return view;
		}
		
		/**
		 * The page count follows the length of layouts, so that array must be assigned before this
		 * adapter is attached to a pager.
		 */
		@Override
		public int getCount() {
		return layouts.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		}
	
	}
	
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            
        }
        /**
         * Positions 0 to 6 map to page1 to page7 and every other position falls through to page8;
         * FragmentStatePagerAdapter may ask again for a position whose fragment it destroyed, so a
         * new instance is built on each call.
         */
        @Override
		public Fragment getItem(int position){
      	  
            if(position==0){
            	return new page1();
            }else if(position==1){
          	  	return new page2();
            }else if(position==2){
          	  	return new page3();
            }else if(position==3){
          	  	return new page4();
            }else if(position==4){
    	  			return new page5();
            }else if(position==5){
        	  		return new page6();
            }else if(position==6){
        	  		return new page7();
            }else {
    	  			return new page8(); 
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
	
}
