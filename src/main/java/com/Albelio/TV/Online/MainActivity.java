/*
 * Runs a live TV player screen. ConnectServer supplies a server URL; loadCategorys fetches a JSON
 * tree of categories, channels and links from it and fills a slide-out ExpandableListView. Picking
 * a channel fills a spinner of alternative links, and the chosen link plays in a VideoView.
 * Swipes, the back key and the channel image flip the paired open/state flags that slide
 * layoutToMove. fullScreen decides which animations, layout weights, comment page and window flags
 * updateUIInterface applies. Favorites live in SharedPreferences as a comma-led id string,
 * WebViews show a per-channel comment page and an ad strip, and createAds rebuilds a banner once
 * an ad key is known.
 */
package com.Albelio.TV.Online;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.Albelio.TV.Online.Defaults.AboutActivity;
import com.Albelio.TV.Online.Defaults.FeedbackActivity;
import com.Albelio.TV.Online.Defaults.HowtouseActivity;
import com.Albelio.TV.Online.Facebook.FacebookEventObserver;
import com.Albelio.TV.Online.Facebook.FacebookFacade;
import com.Albelio.TV.Online.Image.ImageCache;
import com.Albelio.TV.Online.Image.ImageFetcher;
import com.Albelio.TV.Online.Model.Categorys;
import com.Albelio.TV.Online.Model.Channels;
import com.Albelio.TV.Online.Model.Links;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.socialsharing.common.AuthListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so that every selection in sSelectChannel, including the
 * automatic one after a new adapter is set, goes through onItemSelected to PlayVideo.
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener {	
    
	//Adapter
    private static ImageFetcher mImageFetcher;
    /**
     * Thumbnail edge in pixels, read from a dimension resource and passed to the ImageFetcher as
     * its target size.
     */
    private static int mImageThumbSize;
    
    //Interface System
    private LinearLayout linearLayoutMenu;
    private PowerManager.WakeLock mWakeLock;
    //Interface
	private RelativeLayout rtload,rtAds;
	private LinearLayout lnViewTv,rlViewComments;
	private WebView wvcomments,wvAds;
	private ImageView imageViewChannel;
	private RelativeLayout btn_favorite;
	private ImageView imvFavoriteLeft,imvFavorite,imvGi;
	ImageView imvFullScreen,imvFixScreen;
	ExpandableListView expList;
	private Spinner sSelectChannel;
	private ProgressBar progressBar;
	private VideoView videoView;
	private RelativeLayout layoutToMove;
	LinearLayout LinearLayoutMenuTop,LinearLayoutAds,LinearLayoutFixScreen,LinearLayoutImgChannel;
	AdView adView;
	/**
	 * The popup dialog shown most recently, from the comment page, the ad strip or the speed test.
	 * Each close button dismisses whatever this field holds when it is tapped.
	 */
	private AlertDialog Dialog;
	/**
	 * Fraction of the screen width given to the side menu, parsed from the string resources
	 * widthMenu or widthMenuFull. Menu, list rows and the open offset are all screen width times
	 * this value.
	 */
	float widthMenu;
	//Display
	private Display display;
	//Facebook
	private FacebookEventObserver facebookEventObserver;
	private FacebookFacade facebook;
   	//Shared
	String KEY_DATA = "_data";
    SharedPreferences prefs;
	/**
	 * Single editor reused for every write; each put is followed by commit so the change is saved
	 * at once.
	 */
	SharedPreferences.Editor mEditor;
    
	//JSON
	String KEY_SUCCESS = "success";
	String KEY_ADMOBKEY = "admobKey";
	String KEY_ADMOBSTATUS = "admobStatus";
    /**
     * One parser instance shared by the ad-key, category and favorite tasks, which may run at the
     * same time on background threads.
     */
    JSONParser jParser = new JSONParser();
    //Connect
    ConnectServer connect;
    /**
     * Null means ConnectServer found no server; every load checks it first and shows
     * DialogDisconnect instead of requesting.
     */
    String urlConnect;
    String urlAdsConnect;
    //Channels
    ArrayList <Categorys> categorys;
    ArrayList <Categorys> favoriteCategorys;
    /**
     * True from loadCategorys.onPreExecute until its onPostExecute, so the menu switch does not
     * start a second load that would append duplicate categories.
     */
    boolean categorysLoading = false;
    //open menu
    private boolean open = false;
    int state = 0;
    /**
     * 0 while the list shows all categories, 1 while it shows favorites; the load tasks only fill
     * the list if it is still in their mode.
     */
    int channelStateWiteClick = 0;
    /**
     * Id of the channel last tapped; 0 means none yet, and full screen and the favorite button do
     * nothing until it is set.
     */
    int idChannel = 0;
    //Adapter
    ExpandableListAdapter expListAdapter = null;
    SpinnerAdapter spinnerAdapter = null;
    //URL
    String commentUrl = "";
    
    /**
     * URL of the stream last started; the empty string means nothing has been played yet.
     */
    String nowPlaylist = "";
    boolean fullScreen = false;
    
    //Tablet
  	boolean isTablet = false;
  	
  	/**
  	 * Holds the ad key once fetched; createAd only builds a banner when it returns a non-null key.
  	 */
  	AdsKeys adsKeys = null;
  	/**
  	 * Created on the UI thread, so everything posted to it (server check, retries, banner
  	 * creation) runs on the main thread.
  	 */
  	Handler handler = new Handler();
  	
  	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressLint("Wakelock")
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        //Google Ads
        adsKeys = new AdsKeys(this);
        //Initial Widget
        initWidget();
        
        //Smartphone or Tablet
        isTablet = false;
		// Phones stay in portrait; the check below moves tablets to sensor landscape. If reading
		// the configuration throws, the device is treated as a phone.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try{
	        Configuration config = getResources().getConfiguration();
	        if(config.smallestScreenWidthDp>=600){
	        	isTablet = true;
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        }else{
	        	isTablet = false;
	        }
	        
		}catch(Throwable e) {
			e.getStackTrace();
		}	
        
        
        //Layout Transparent
        final Window window = getWindow();
		window.setFormat(PixelFormat.TRANSLUCENT);
		
		//Power
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while it is held. It is
        // taken as soon as the activity is created, released in onPause and taken again in onResume.
        mWakeLock =
        pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
        
        //ExpandableListView
        categorys = new ArrayList<Categorys>();
        favoriteCategorys = new ArrayList<Categorys>();
        expList = (ExpandableListView) findViewById(R.id.expandableList);
        expListAdapter = new ExpandableListAdapter(getApplicationContext());
        // Removes the default expand arrow; each group row shows only its category image.
        expList.setGroupIndicator(null);
        expList.setAdapter(expListAdapter);

        //ExpandableListView Action
        expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// A channel tap parses its id (a non-numeric id throws here), installs its links
				// in the spinner (whose first selection starts playback), shows its icon,
				// refreshes the star and reloads comments and ads. For id "12" the comment page
				// becomes commentUrl + "?channel=12".
				chkVisibility(imvGi, View.GONE);
				Channels channels = expListAdapter.getChild(groupPosition, childPosition);
				idChannel = Integer.parseInt(channels.getId());
				loadSpinner(sSelectChannel, channels.getLink());
				if (channels.getIcon() != null){
					mImageFetcher.loadImage((channels.getIcon()) , imageViewChannel);
				}else{
					imageViewChannel.setImageResource(R.drawable.ic_launcher);
				}
				chkFavorite();
				setUpWebveiw(wvcomments,commentUrl+"?channel="+idChannel);
				setUpWebveiwAds(MainActivity.this,wvAds, rtAds, getResources().getString(R.string.url_ads));
				// Returning false lets the list carry on with its default child-click handling.
				return false;
			}
		});    
        expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
        	@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
        		// Groups whose English name is "favorite" are consumed here and never toggle on
        		// tap; loadFavoriteCategorys creates such an empty group when the server reports
        		// no favorites.
        		if (expListAdapter.getGroupName(groupPosition).equals("favorite")){
        			return true;
        		}
				return false;
			}
        });
        expList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
		        // Keeps the list as an accordion: expanding one group collapses every other
		        // expanded group.
		        for (int i=0; i<expListAdapter.getGroupCount(); i++) {
		            if (i!=groupPosition && expList.isGroupExpanded(i))
		                expList.collapseGroup(i);
		        }
			}
        });
    	
        // The server lookup is deferred 100 ms and runs on the main thread. A null URL hides the
        // loader and shows the retry dialog; the ad-key fetch only runs when an ad URL exists.
        handler.postDelayed(new Runnable() {
			public void run() {
				//Check Connect
		        urlConnect = connect.getServerUrl();
		        if (urlConnect != null){
					new loadCategorys().execute();
				}else{
					chkVisibility(rtload, View.GONE);
					DialogDisconnect();
				}
		        //Google Ads
		        urlAdsConnect = connect.getServerAdsUrl();
		        if (urlAdsConnect != null){
					new getAdmobKeys().execute();
				}
			}
        },100);
        
        sSelectChannel.setOnItemSelectedListener(this);

        // Swipe right opens the menu only when it is closed and swipe left closes it only when it
        // is open, so repeated swipes do not restart the animation.
        layoutToMove.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public void onSwipeRight() {
				if (!open){
					state =1;
					open = true;
					open(layoutToMove);
					closeKeyboard(getCurrentFocus());
				}
			}
			@Override
			public void onSwipeLeft() {
				if (open){
					state =0;
					open = false;
					close(layoutToMove);
					closeKeyboard(getCurrentFocus());
				}
			}
        });
        
        // Lays out the panes for the current mode; since commentUrl is still empty, this also
        // loads the comment page for channel 0.
        updateUIInterface();
        
        // The ad WebView and its container are looked up here, after initWidget, and the ad page
        // is loaded once at start; each channel tap loads it again.
        wvAds = (WebView) findViewById(R.id.wvAds);
        rtAds = (RelativeLayout) findViewById(R.id.rtAds);
        setUpWebveiwAds(this,wvAds, rtAds, getResources().getString(R.string.url_ads));
    }	
	
	/**
	 * Must run before the rest of onCreate: it binds the preferences, views, ConnectServer and
	 * image fetcher that later steps and listeners use.
	 */
	@SuppressWarnings("deprecation")
	private void initWidget(){
		//Shared
		prefs = getSharedPreferences(KEY_DATA, 0);
		mEditor = prefs.edit();
		
		wvcomments = (WebView) findViewById(R.id.wvcomments);
		sSelectChannel = (Spinner) findViewById(R.id.sSelectChannel);
	    progressBar = (ProgressBar) findViewById(R.id.pBar);
	    videoView  = (VideoView)findViewById(R.id.videoView);
	    layoutToMove = (RelativeLayout) findViewById(R.id.layoutToMove);
	    lnViewTv = (LinearLayout) findViewById(R.id.lnViewTv);
	    rlViewComments = (LinearLayout) findViewById(R.id.lnViewComments);
	    imageViewChannel = (ImageView) findViewById(R.id.imageViewChannel);
		btn_favorite = (RelativeLayout) findViewById(R.id.rtmenu_btn);
		imvFavorite = (ImageView) findViewById(R.id.imvFavorite);
		imvFavoriteLeft = (ImageView) findViewById(R.id.menu_imvBtn_favorite_channel);
		imvGi = (ImageView) findViewById(R.id.imvG);
		rtload = (RelativeLayout) findViewById(R.id.rtload);
		LinearLayoutMenuTop = (LinearLayout) findViewById(R.id.LinearLayoutMenuTop);
		imvFullScreen = (ImageView)findViewById(R.id.imvFullScreen);
		LinearLayoutAds = (LinearLayout) findViewById(R.id.LinearLayoutAds);
		LinearLayoutImgChannel = (LinearLayout) findViewById(R.id.LinearLayoutImgChannel);
		
		connect = new ConnectServer(this);
		
		imvFixScreen = (ImageView)findViewById(R.id.imvFixScreen);
		LinearLayoutFixScreen = (LinearLayout)findViewById(R.id.LinearLayoutFixScreen);
		
		//Linear Menu Button
		linearLayoutMenu = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		
		
		// Sets up the shared thumbnail fetcher with its cache before any list row asks for an
		// image.
		Images();
		
	}
	
	/**
	 * Sets the visibility only when it differs from the current one; any value other than VISIBLE,
	 * INVISIBLE or GONE is ignored.
	 */
	public void chkVisibility(View v,int type){
		switch(type){
			case View.VISIBLE:
				if (v.getVisibility() != View.VISIBLE) 
					v.setVisibility(View.VISIBLE);
			break;
			case View.INVISIBLE:
				if (v.getVisibility() != View.INVISIBLE) 
					v.setVisibility(View.INVISIBLE);
			break;
			case View.GONE:
				if (v.getVisibility() != View.GONE) 
					v.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * A new adapter is built for each channel; setting it makes the spinner select position 0, and
	 * that selection reaches onItemSelected and plays the first link.
	 */
	private void loadSpinner(Spinner spn,ArrayList<Links> list){
		spinnerAdapter = new SpinnerAdapter(	getApplicationContext(),
					android.R.layout.simple_spinner_item,list);
		spn.setAdapter(spinnerAdapter);
		chkVisibility(sSelectChannel, View.VISIBLE);
	}  
     
    private void Images(){
    	//Adapter Image
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		// The cache lives under the name "thumbs" and is attached through the fragment manager in
		// addImageCache below.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(true);
    }
    
	/**
	 * "width" returns widthPixels; any other string returns heightPixels. Both are read fresh from
	 * the default display on each call.
	 */
	private int screenSize(String type){
		int size;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (type.equals("width")){
        	size = displayMetrics.widthPixels;
        }else{
        	size = displayMetrics.heightPixels;
        }
        return size;
    }
   
	@Override
	public void onBackPressed() {
		// Back leaves full screen first, then closes an open menu, and only with the menu closed
		// does it call Quit, which ends the process.
		if (!fullScreen){
			if (state == 0){
				this.Quit(null);
			}else{
				state = 0;
				open = false;
				close(layoutToMove);
				closeKeyboard(getCurrentFocus());
			}
		}else{
			this.ExitFullScreen();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Creates a new Facebook observer and facade on every call. The view stays hidden until the
     * page finishes or fails, and links are routed by substrings of their URL.
     */
    @SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void setUpWebveiw(WebView wv,final String Url){
		
		facebookEventObserver = FacebookEventObserver.newInstance();
		facebook = new FacebookFacade(this, "YOUR_FACEBOOK_APP_ID");

		chkVisibility(wv, View.INVISIBLE);
		wv.loadUrl(Url);
        wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setSupportMultipleWindows(false);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setSupportZoom(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				boolean chk = false;
				// A URL contains a marker when split gives more than one piece, e.g. "a/popup/b"
				// gives ["a/", "/b"]. split drops trailing empty strings, so a URL that ends with
				// the marker gives one piece and is not caught.
				String[] chkPopup = url.split("popup");
				String[] chkFacebook = url.split("facebook.com");
				// Popup links open in a dialog whose content is half the screen height, loaded by
				// setUpWebveiwDialog.
				if (chkPopup.length > 1){
					LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					View viewDialog = inflater.inflate(R.layout.dialog_ads,(ViewGroup) MainActivity.this.findViewById(R.id.linear));
					final WebView webview = (WebView) viewDialog.findViewById(R.id.webView1);
					ImageView imageView = (ImageView) viewDialog.findViewById(R.id.imageViewCloseDialog);
					RelativeLayout relativeLayout = (RelativeLayout)viewDialog.findViewById(R.id.RelativeLayout);
					LinearLayout.LayoutParams pd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenSize("height")/2 );
					relativeLayout.setLayoutParams(pd);
					setUpWebveiwDialog(MainActivity.this, webview, url);
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (Dialog.isShowing() && Dialog != null){
								Dialog.dismiss();
							}
						}
					});
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.create();
					Dialog = builder.create();
					Dialog.setView(viewDialog, 0, 0, 0, 0);
					// A fully transparent background, so only the inflated layout is drawn.
					Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
					Dialog.setCanceledOnTouchOutside(true);
					Dialog.show();
					//End Popup!
					chk = true;
				}else if (chkFacebook.length > 1){
					// Without a session, the tap starts authorization. On success the original
					// page Url is reloaded, not the clicked link; on failure the view gets an
					// empty page.
					if (!facebook.isAuthorized()){
						facebookEventObserver.registerListeners(MainActivity.this);
						facebook.authorize(new AuthListener(){
							@Override
							public void onAuthSucceed() {
								view.loadUrl(Url);
							}
							@Override
							public void onAuthFail(String error) {
								view.loadData("<html><body></body></html>", "text/html","UTF-8");
							}
						});
						chk = true;
					}else{
						// With a session, only logout links are handled: the session ends and the
						// comment page reloads. Other Facebook links return false and load in the
						// view.
						String[] chklogout = url.split("logout");
						if (chklogout.length > 1){
							facebook.logout();
							view.loadUrl(Url);
							chk = true;
						}
					}
				}
				return chk;
			}
		    // On a load error the view shows an empty page and is made visible, so it is not left
		    // invisible.
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	chkVisibility(wv, View.VISIBLE);
		    	wv.loadData("<html><body></body></html>", "text/html", "UTF-8");
		    	chkVisibility(view, View.VISIBLE);
		    }
		    public void onPageFinished(WebView view, String url) {
		    	chkVisibility(wv, View.VISIBLE);
		    	super.onPageFinished(view, url);
		    	chkVisibility(view, View.VISIBLE);
		    }
		});

	}
	
	/**
	 * The caller must set open to true first: when the slide ends, updateUIInterface reads open
	 * and sets the left margin that keeps the layout shifted.
	 */
	public void open(final RelativeLayout layout){
	if (!fullScreen){
		  Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
		          R.anim.push_right_out_80);
		  
		  layout.startAnimation(in);
		  in.setAnimationListener(new Animation.AnimationListener() {
		          public void onAnimationStart(Animation arg0) {}
		          public void onAnimationRepeat(Animation arg0) {}
		          public void onAnimationEnd(Animation arg0) {
		          // A 1 ms identity translation replaces the finished slide, so the view rests at
		          // its laid-out place, with the margin updateUIInterface gives it, instead of the
		          // animation's end frame.
		          TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0 );
		          anim.setDuration(1);
		          layout.startAnimation(anim);
		          updateUIInterface();
		          }
		  });
	}else{
		  // Full screen uses the "f" variant of the slide animation; the end handling is the same.
		  Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
		          R.anim.push_right_out_80f);
		  
		  layout.startAnimation(in);
		  in.setAnimationListener(new Animation.AnimationListener() {
		          public void onAnimationStart(Animation arg0) {}
		          public void onAnimationRepeat(Animation arg0) {}
		          public void onAnimationEnd(Animation arg0) {
		          TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0 );
		          anim.setDuration(1);
		          layout.startAnimation(anim);
		          updateUIInterface();
		          }
		  });
	}
		
	}
	
	public void close(RelativeLayout layout){
	if (!fullScreen){
		  Animation out = AnimationUtils.loadAnimation(getApplicationContext(),
				    R.anim.push_left_in);
		layout.startAnimation(out);
		// The margin is reset at once while the slide-in animation plays, so the layout's resting
		// place is the closed position.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(params);
	}else{
		// In full screen, closing also hides the ad bar, top menu and side menu so the video fills
		// the screen.
		if (lnViewTv != null){
			chkVisibility(LinearLayoutAds, View.GONE);
			chkVisibility(LinearLayoutMenuTop, View.GONE);
			chkVisibility(linearLayoutMenu, View.GONE);
		}
		  Animation out = AnimationUtils.loadAnimation(getApplicationContext(),
		    R.anim.push_left_inf);
		layout.startAnimation(out);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(params);
	}
		
	}
	
	/**
	 * Nothing to hide when no view has focus; getCurrentFocus may return null.
	 */
	public void closeKeyboard(View view) {
		if (view != null){
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is handled here and true is returned even for unknown ids, so the menu does
		// no further handling.
		switch (item.getItemId()){
			case R.id.clear_cache:	
				mImageFetcher.clearCache();
			break;
			case R.id.howtouse:
				Intent goahow = new Intent(getApplicationContext(), HowtouseActivity.class);
				startActivity(goahow);
			
			break;
			case R.id.about:
				Intent goabout = new Intent(getApplicationContext(), AboutActivity.class);
				startActivity(goabout);
			break;
			case R.id.feedback:
				Intent gofeedback = new Intent(getApplicationContext(), FeedbackActivity.class);
				startActivity(gofeedback);
			break;
			case R.id.update:
				Intent goApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
				startActivity(goApp);
			break;
		}
		return true;
	}
	
	/**
	 * Shared click handler, switched on the id of the tapped view.
	 */
	public void click(View v){
		switch (v.getId()){
			case R.id.imageViewChannel:
				// Once a stream has played, the channel image replays it; before that, the image
				// toggles the menu like a swipe.
				if (nowPlaylist != ""){
					PlayVideo(nowPlaylist);
				}else{
					if (state == 0){
						state =1;
						open = true;
						open(layoutToMove);
						closeKeyboard(getCurrentFocus());
					}else{
						state =0;
						open = false;
						close(layoutToMove);
						closeKeyboard(getCurrentFocus());
					}
				}
			break;
			case R.id.imvFullScreen:
				if (!fullScreen){
					// Full screen needs a chosen channel; with idChannel 0 the tap does nothing.
					if (idChannel != 0){
						OpenFullScreen();
					}
				}else{
					ExitFullScreen();
				}
			break;
			case R.id.imvFixScreen:
				// Flips the stored scale between 1 and 0; any stored value other than 1 counts as
				// 0.
				if (prefs.getInt("scale",0) != 1){
					FixTVScale(1);
				}else{
					FixTVScale(0);
				}
			break;
			case R.id.imvFavorite:
			if (idChannel != 0){
				// Favorites are stored as a comma-led list such as ",12,34", so index 0 after
				// split is empty and the loops start at 1. Tapping 34 gives ",12"; tapping 56
				// gives ",12,34,56".
				String favorite = prefs.getString("favorite", "");
				boolean add = true;
				String[] arrFavorite = favorite.split(",");
				if (arrFavorite.length > 1){
					for (int i=1;i<arrFavorite.length;i++){
						if (arrFavorite[i].equals(String.valueOf(idChannel))) add = false;
					}
					if (add){
						favorite += "," + idChannel;
						mEditor.putString("favorite", favorite); 
				    	mEditor.commit();
					}else{
						favorite = "";
						for (int i=1;i<arrFavorite.length;i++){
							if (!arrFavorite[i].equals(String.valueOf(idChannel))){
								favorite += "," + arrFavorite[i];
							}
						}
						mEditor.putString("favorite", favorite); 
				    	mEditor.commit();
					}	
				}else{
					favorite += "," + idChannel;
					mEditor.putString("favorite", favorite); 
			    	mEditor.commit();
				}
				chkFavorite();
			}
			break;
			case R.id.imvShareFacebook:
				Intent intent = new Intent(this, FacebookActivity.class);
		        intent.putExtra("com.nostra13.socialsharing.extra.POST_MESSAGE", "TV Online");
		        intent.putExtra("com.nostra13.socialsharing.extra.POST_LINK", "https://play.google.com/store/apps/details?id=com.Albelio.TV.Online");
		        intent.putExtra("com.nostra13.socialsharing.extra.POST_LINK_NAME", "TV Online");
		        intent.putExtra("com.nostra13.socialsharing.extra.POST_LINK_DESCRIPTION", "Watch TV Online On Android. ");
		        intent.putExtra("com.nostra13.socialsharing.extra.POST_PICTURE", "http://app.example/media/Android/ic_launcher-web.png");
		        startActivity(intent);
			break;
			// Shows the speed-test page in the same half-height dialog used for popups, replacing
			// the Dialog field.
			case R.id.imvSpeedTest:
				Context mContext = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
				View viewDialog = inflater.inflate(R.layout.dialog_ads,(ViewGroup) findViewById(R.id.linear));
				final WebView webview = (WebView) viewDialog.findViewById(R.id.webView1);
				ImageView imageView = (ImageView) viewDialog.findViewById(R.id.imageViewCloseDialog);
				RelativeLayout relativeLayout = (RelativeLayout)viewDialog.findViewById(R.id.RelativeLayout);
				LinearLayout.LayoutParams pd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenSize("height")/2 );
				relativeLayout.setLayoutParams(pd);
				setUpWebveiwDialogSpeed(this, webview, getResources().getString(R.string.url_test_speed));
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (Dialog.isShowing() && Dialog != null){
							Dialog.dismiss();
						}
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.create();
				Dialog = builder.create();
				Dialog.setView(viewDialog, 0, 0, 0, 0);
				Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
				Dialog.setCanceledOnTouchOutside(true);
				Dialog.show();
			break;
			case R.id.menu_imvBtn_favorite_channel:
				// All groups are collapsed first because the list is about to be rebuilt for the
				// other mode.
				for (int i=0;i<expListAdapter.getGroupCount();i++){
					if (expList.isGroupExpanded(i)){
						expList.collapseGroup(i);
					}
				}
				if (channelStateWiteClick == 0){
					channelStateWiteClick = 1;
					imvFavoriteLeft.setImageResource(R.drawable.ic_switch_favorite);
					expListAdapter.Clear();
					
					// The cached favorites are kept only if each cached category has as many
					// channels as there are stored ids and holds every one of them. With ",3,7"
					// and a category of channels 3 and 7 it is kept; after adding 9 the counts
					// differ and the cache is cleared.
					String[] arrFavorite = prefs.getString("favorite","").split(",");
					for (int i=0;i<favoriteCategorys.size();i++){
						// One less than the piece count, because the leading comma makes the first
						// piece empty.
						int nowfavorite = arrFavorite.length-1;
						Categorys categorys = favoriteCategorys.get(i);
						ArrayList<Channels> channels = categorys.getChannels();
						int nowList = channels.size();
						if (nowList == nowfavorite){
							for(int j=1; j<arrFavorite.length; j++) {
					            boolean chkClear = true;
								for(int k=0;k<channels.size();k++){
									if (arrFavorite[j].equals(channels.get(k).getId())) chkClear = false;
								}
								if (chkClear){
									favoriteCategorys.clear();
								}
					        }
						}else{
							favoriteCategorys.clear();
						}
					}
					// An empty cache is refetched from the server; otherwise the groups are
					// rebuilt from memory and the first one is expanded.
					if (favoriteCategorys == null || favoriteCategorys.size()== 0){
						if (urlConnect != null){
							new loadFavoriteCategorys().execute();
						}else{
							chkVisibility(rtload, View.GONE);
							DialogDisconnect();
						}
					}else{
						for (int i=0;i<favoriteCategorys.size();i++){
							Categorys categorys = favoriteCategorys.get(i);
							expListAdapter.addCategorysGroup(categorys.getChannels(), categorys.getName_th(), categorys.getName_en(), categorys.getImage());
						}
						expListAdapter.notifyDataSetChanged();
						if ( expListAdapter.getGroupCount() > 0 ){
							expList.expandGroup( 0 );
						}
					}
				}else{
					channelStateWiteClick = 0;
					imvFavoriteLeft.setImageResource(R.drawable.ic_switch_category);
					expListAdapter.Clear();
					// Categories are fetched only once. Later switches rebuild the groups from the
					// in-memory list, and a load still running fills them when it finishes.
					if (categorys == null || categorys.size()== 0){
						if (urlConnect != null){
							if (!categorysLoading) new loadCategorys().execute();
						}else{
							chkVisibility(rtload, View.GONE);
							DialogDisconnect();
						}
					}else{
						for (int i=0;i<categorys.size();i++){
							Categorys categorys = this.categorys.get(i);
							expListAdapter.addCategorysGroup(categorys.getChannels(), categorys.getName_th(), categorys.getName_en(), categorys.getImage());
						}
						expListAdapter.notifyDataSetChanged();
					}
				}
			break;
		}
	}
	
	/**
	 * Fills the star when idChannel is in the stored list, using the same leading-comma parsing as
	 * the favorite button.
	 */
	public void chkFavorite(){
		String favorite = prefs.getString("favorite", "");
		boolean show = false;
		String[] arrFavorite = favorite.split(",");
		if (arrFavorite.length > 1){
			for (int i=1;i<arrFavorite.length;i++){
				if (arrFavorite[i].equals(String.valueOf(idChannel))) show = true;
			}
			if (show){
				switchImageFavorite(1);
			}else{
				switchImageFavorite(0);
			}	
		}else{
			switchImageFavorite(0);
		}
	}
	
	/**
	 * 1 shows the filled star; any other value shows the empty one.
	 */
	public void switchImageFavorite(int show){
		if (imvFavorite != null){
			switch (show){
				case 1:
					imvFavorite.setImageResource(R.drawable.favorit_f);
				break;
				default:
					imvFavorite.setImageResource(R.drawable.favorit_b);
			}
		}
	}
	
    /**
     * Plays the link at the selected position of the current adapter; this runs both for user
     * picks and for the automatic first selection.
     */
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		Links link = spinnerAdapter.getItem(position);
		PlayVideo(link.getLink());
	}

    public void onNothingSelected(AdapterView<?> arg0) {}
    
    /**
     * The URL is stored before the task runs, since its onPostExecute reads nowPlaylist and
     * onResume uses it to restart.
     */
    public void PlayVideo(String Url){
		nowPlaylist = Url;
		new PlayVideo().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		// onPause releases the lock, so it is taken again here only if not held.
		if (!mWakeLock.isHeld()) mWakeLock.acquire();
	    expListAdapter.notifyDataSetChanged();
	    // Restarts the stream that was playing, since onPause paused it.
	    if (nowPlaylist != "") {PlayVideo(nowPlaylist);}
	}
	
	/**
	 * Stops playback, finishes the activity and then ends the whole process with System.exit(0).
	 */
	public void Quit(View v){
		if (videoView.isPlaying()){
			videoView.stopPlayback();
		}
		
		finish();
		System.exit(0);
	}
	
	/**
	 * Shows the same actions as the options menu in a popup anchored to the tapped view.
	 */
	public void showPopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
	    popupMenu.getMenuInflater().inflate(R.menu.activity_main, popupMenu.getMenu());
	    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	    	@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()){
				case R.id.clear_cache:
					mImageFetcher.clearCache();
				break;
				case R.id.howtouse:
					Intent goahow = new Intent(getApplicationContext(), HowtouseActivity.class);
					startActivity(goahow);
				
				break;
				case R.id.about:
					Intent goabout = new Intent(getApplicationContext(), AboutActivity.class);
					startActivity(goabout);
				break;
				case R.id.feedback:
					Intent gofeedback = new Intent(getApplicationContext(), FeedbackActivity.class);
					startActivity(gofeedback);
				break;
				case R.id.update:
					Intent goApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
					startActivity(goApp);
				break;
				}
				return true;
			}
		});
		popupMenu.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Marks image work to end early and flushes the cache to disk before the activity leaves
		// the screen.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mWakeLock.release();
		if(videoView.isPlaying()){
		   videoView.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		// Drops any banner build still waiting in the handler, so it does not run after the
		// activity is gone.
		handler.removeCallbacks(createAd);
		if (adView != null) adView.destroy();
		if (videoView.isPlaying()){
			videoView.stopPlayback();
		}
		chkVisibility(videoView, View.GONE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (videoView.isPlaying()){
			videoView.pause();
		}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void updateUIInterface(){
		widthMenu = Float.valueOf(getResources().getString(R.string.widthMenu));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		LinearLayout.LayoutParams p2 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		// Menu width is screen width times widthMenu; a 720-pixel screen with 0.3 gives 216
		// pixels. It is recomputed below after widthMenu is reloaded.
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams((int)(screenSize("width")*widthMenu), LinearLayout.LayoutParams.MATCH_PARENT);
		if (!fullScreen){
			chkVisibility(LinearLayoutFixScreen, View.GONE);
			imvFullScreen.setImageResource(R.drawable.full);
			chkVisibility(LinearLayoutAds, View.VISIBLE);
			chkVisibility(LinearLayoutMenuTop, View.VISIBLE);
			chkVisibility(linearLayoutMenu, View.VISIBLE);
			widthMenu = Float.valueOf(getResources().getString(R.string.widthMenu));
			try {
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        ((View) findViewById(android.R.id.title).getParent()).setVisibility(View.VISIBLE);
			}catch (Throwable e) {}
			
			// The comment page is reloaded only when its base URL changes, so opening or closing
			// the menu does not reload it.
			if (!commentUrl.equals(getResources().getString(R.string.url_comment))){
				commentUrl = getResources().getString(R.string.url_comment);
				setUpWebveiw(wvcomments,commentUrl+"?channel="+idChannel);
			}
			// Tablets place TV and comments side by side with weights 1 and 0.4; phones stack them
			// with weights 1 and 0.6, using height 0 so the weights share the height.
			if (isTablet){
				p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				p2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				p.weight = 1;
				p2.weight = 0.4f;
			}else{
				p.weight = 1;
				p2.weight = 0.6f;
			}
			p3 =new LinearLayout.LayoutParams((int)(screenSize("width")*widthMenu), LinearLayout.LayoutParams.MATCH_PARENT);	
		}else{
		//Full
			chkVisibility(LinearLayoutFixScreen, View.VISIBLE);
			imvFullScreen.setImageResource(R.drawable.full_2);
			// In full screen, bars and menu show only while the menu is slid out.
			if (open){
				chkVisibility(LinearLayoutAds, View.VISIBLE);
				chkVisibility(LinearLayoutMenuTop, View.VISIBLE);
				chkVisibility(linearLayoutMenu, View.VISIBLE);
				if (adView != null){
					chkVisibility(LinearLayoutAds, View.VISIBLE);
				}
			}else{
				chkVisibility(LinearLayoutAds, View.GONE);
				chkVisibility(LinearLayoutMenuTop, View.GONE);
				chkVisibility(linearLayoutMenu, View.GONE);
				if (adView != null){
					chkVisibility(LinearLayoutAds, View.GONE);
				}
			}
			widthMenu = Float.valueOf(getResources().getString(R.string.widthMenuFull));
			try {
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		        ((View) findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
			}catch (Throwable e) {}
			
			if (!commentUrl.equals(getResources().getString(R.string.url_comment_full))){
				commentUrl = getResources().getString(R.string.url_comment_full);
				setUpWebveiw(wvcomments,commentUrl+"?channel="+idChannel);
			}
			
			if (isTablet){
				p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				p2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				p.weight = 1;
				// A comment weight of 0 gives the TV pane all the space in full screen.
				p2.weight = 0;
			}else{
				p.weight = 1;
				p2.weight = 0;
			}
			p3 =new LinearLayout.LayoutParams((int)(screenSize("width")*widthMenu), LinearLayout.LayoutParams.MATCH_PARENT);
		}
		// While open, the content is pushed right by the menu width so the menu shows at the left.
		if (open){
			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int left = (int)(this.display.getWidth()*widthMenu);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutToMove.getLayoutParams());
			params.setMargins(left, 0, 0, 0);
			layoutToMove.setLayoutParams(params);
		}
		lnViewTv.setLayoutParams(p);
		rlViewComments.setLayoutParams(p2);
		btn_favorite.setLayoutParams(p3);
		rtload.setLayoutParams(p3);
		expList.setLayoutParams(p3);
		LinearLayoutImgChannel.setLayoutParams(p3);
		
		// Reapplies the stored video scale, which also writes the same value back to preferences.
		FixTVScale(prefs.getInt("scale",0));
	}
	
	/**
	 * Does no background work; it shows the video and spinner in onPreExecute and sets up playback
	 * in onPostExecute, both on the UI thread.
	 */
	private class PlayVideo extends AsyncTask<Void,Void,Void>{
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			chkVisibility(videoView, View.VISIBLE);
			chkVisibility(progressBar, View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void args){
			try {
				Uri video = Uri.parse(nowPlaylist);
				// No media controller, so playback has no on-screen controls.
				videoView.setMediaController(null);
				videoView.setVideoURI(video);
				videoView.requestFocus();
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					// The spinner stays visible until the stream is prepared, then playback
					// starts.
					public void onPrepared(MediaPlayer mp) {
						chkVisibility(progressBar, View.GONE);
						videoView.start();
					}
				});
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					// Returning true marks the error as handled, so the player's own error dialog
					// is not shown; the app's dialog offers a retry.
					public boolean onError(MediaPlayer mp, int arg1, int arg2) {
						videoView.suspend();
						showErrorPlayVideo();
						return true;
					}
				});
			}catch (Exception e) { 
				showErrorPlayVideo();
				Log.e("Error", e.getMessage()); 
				e.printStackTrace(); 
			}
		}
		
	}

	/**
	 * Stops playback, hides the video and offers a retry. The title numbers links from 1, so
	 * position 0 shows "Link 1 Error".
	 */
	public void showErrorPlayVideo(){
		videoView.stopPlayback();
		chkVisibility(progressBar, View.GONE);
		chkVisibility(videoView, View.GONE);
		new AlertDialog.Builder(MainActivity.this)
    		.setTitle("Link "+(sSelectChannel.getSelectedItemPosition()+1) +" Error")
    		.setMessage("Cannot connect to service, Please try again.")
    		.setNegativeButton("Close", new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialoginterface, int i) {}
    		})
    		.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialoginterface, int i) {
					//Check End List
    				if (sSelectChannel.getSelectedItemPosition() == sSelectChannel.getCount()-1){
						chkVisibility(progressBar, View.VISIBLE);
						handler.postDelayed(new Runnable() {
							public void run() {
								// Selecting the item already selected (a lone link) fires no event.
								if (sSelectChannel.getSelectedItemPosition() == 0){
									PlayVideo(nowPlaylist);
								}else{
									sSelectChannel.setSelection(0);
								}
							}
			            },1000);
					}else{
						chkVisibility(progressBar, View.VISIBLE);
						handler.postDelayed(new Runnable() {
							public void run() {
								sSelectChannel.setSelection(sSelectChannel.getSelectedItemPosition()+1);
							}
			            },1000);
					}
    			}
    		}).show();
	}

    /**
     * Every link tapped in the ad strip is taken over. A URL with exactly one inner "popup" opens
     * in the half-height dialog; any other URL goes to an external viewer, and then the ad page is
     * reloaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
	public void setUpWebveiwAds(final Context context, final WebView wv,final RelativeLayout rtAds, final String Url){
		wv.loadUrl(Url);
        wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setSupportMultipleWindows(false);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				String[] chkPopup = url.split("popup");
				// Exactly two pieces means one inner occurrence: "a/popup/b" opens the dialog,
				// while "a/popup/b/popup/c" gives three pieces and goes to the external viewer.
				if (chkPopup.length == 2){
					LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					View viewDialog = inflater.inflate(R.layout.dialog_ads,(ViewGroup) MainActivity.this.findViewById(R.id.linear));
					final WebView webview = (WebView) viewDialog.findViewById(R.id.webView1);
					ImageView imageView = (ImageView) viewDialog.findViewById(R.id.imageViewCloseDialog);
					RelativeLayout relativeLayout = (RelativeLayout)viewDialog.findViewById(R.id.RelativeLayout);
					LinearLayout.LayoutParams pd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenSize("height")/2 );
					relativeLayout.setLayoutParams(pd);
					setUpWebveiwDialog(context, webview, url);
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (Dialog.isShowing() && Dialog != null){
								Dialog.dismiss();
							}
						}
					});
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.create();
					Dialog = builder.create();
					Dialog.setView(viewDialog, 0, 0, 0, 0);
					Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
					Dialog.setCanceledOnTouchOutside(true);
					Dialog.show();
				}else{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					context.startActivity(i);
				}
				// Reloads the ad page into the wvAds field rather than the view passed in, and
				// installs a fresh client on it.
				setUpWebveiwAds(context,wvAds, rtAds, getResources().getString(R.string.url_ads));
				return true;
			}
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	chkVisibility(wv, View.VISIBLE);
		    	// A failed ad load hides its container and clears the page; onPageFinished shows
		    	// the container again.
		    	chkVisibility(rtAds, View.INVISIBLE);
		    	wv.loadData("<html><body></body></html>", "text/html", "UTF-8");
		    }
		    public void onPageFinished(WebView view, String url) {
		    	chkVisibility(wv, View.VISIBLE);
		    	chkVisibility(rtAds, View.VISIBLE);
		    	super.onPageFinished(view, url);
		    }
		});
	}
    
    /**
     * Loads a page into a dialog's WebView, hidden until it finishes or fails; every link tapped
     * inside opens in an external viewer.
     */
    @SuppressLint("SetJavaScriptEnabled")
	public void setUpWebveiwDialog(Context context,final WebView wv,final String Url){
    	chkVisibility(wv, View.GONE);
		wv.loadUrl(Url);
        wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setSupportMultipleWindows(false);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setSupportZoom(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				context.startActivity(i);
				return true;
			}
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	chkVisibility(wv, View.VISIBLE);
		    	wv.loadData("<html><body></body></html>", "text/html", "UTF-8");
		    	chkVisibility(view, View.VISIBLE);
		    }
		    public void onPageFinished(WebView view, String url) {
		    	chkVisibility(wv, View.VISIBLE);
		    	super.onPageFinished(view, url);
		    	chkVisibility(view, View.VISIBLE);
		    }
		});
	}
    
    /**
     * Same setup as setUpWebveiwDialog but without a URL override, so links in the speed-test page
     * load inside the dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
	public void setUpWebveiwDialogSpeed(Context context,final WebView wv,final String Url){
    	chkVisibility(wv, View.GONE);
		wv.loadUrl(Url);
        wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setSupportMultipleWindows(false);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setSupportZoom(true);
		wv.setWebViewClient(new WebViewClient() {
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	chkVisibility(wv, View.VISIBLE);
		    	wv.loadData("<html><body></body></html>", "text/html", "UTF-8");
		    	chkVisibility(view, View.VISIBLE);
		    }
		    public void onPageFinished(WebView view, String url) {
		    	chkVisibility(wv, View.VISIBLE);
		    	super.onPageFinished(view, url);
		    	chkVisibility(view, View.VISIBLE);
		    }
		});
	}
	
	/**
	 * Backs the side list with a list of Group entries. Group and child ids are plain positions,
	 * and getGroupName returns the English name used to find the "favorite" placeholder.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context = null;
		ArrayList<Group> groups = new ArrayList<Group>();
		public ExpandableListAdapter(Context cx) {
			context = cx;
			// groups is already empty when the adapter is built.
			groups.clear();
		}
		public Channels getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).channelsItem.get(childPosition);
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Uses the activity's inflater service; group views below use the stored context.
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(R.layout.item_list_channel, null);
			}

			Channels channels = groups.get(groupPosition).channelsItem
					.get(childPosition);
			ImageView imvChannel = (ImageView) view.findViewById(R.id.imvChannel);
			RelativeLayout rtImageview = (RelativeLayout) view.findViewById(R.id.rtImageView);
			// Each channel row is a square as wide as the menu; only the channel icon is bound,
			// not its name.
			AbsListView.LayoutParams  pvc =  new AbsListView.LayoutParams((int)(screenSize("width")*widthMenu), (int)(screenSize("width")*widthMenu));
			rtImageview.setLayoutParams(pvc);
			mImageFetcher.loadImage(channels.getIcon(), imvChannel);

			return view;
		}

		/**
		 * Empties the list and refreshes it at once; callers then add groups for the new mode.
		 */
		public void Clear(){
			groups.clear();
			notifyDataSetChanged();
		}
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).channelsItem.size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		public String getGroupName(int groupPosition) {
			return groups.get(groupPosition).name_en;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
                        R.layout.item_expandable_list_group_view, parent, false);

			}

			ImageView image = (ImageView) view.findViewById(R.id.imageViewCategorys);
			RelativeLayout rtImageview = (RelativeLayout) view.findViewById(R.id.rtImageViewCategory);
			// Category rows are as wide as the parent and half as tall as the menu width.
			AbsListView.LayoutParams  pvc =  new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(screenSize("width")*widthMenu)/2);
			rtImageview.setLayoutParams(pvc);
			mImageFetcher.loadImage(groups.get(groupPosition).image, image);

			return view;
		}

		public boolean hasStableIds() {
			return true;
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

        /**
         * The channel list is copied, so later changes to the caller's list do not change the
         * group. Each call adds one group and refreshes the list.
         */
        public void addCategorysGroup(ArrayList <Channels> cha , String name_th , String name_en, String image) {
            Group g = new Group();
            g.name_th = name_th;
            g.name_en = name_en;
            g.image = image;
            g.channelsItem.clear();
            g.channelsItem = new ArrayList<Channels>(cha);
            groups.add(g);
            notifyDataSetChanged();
        }

	}

    /**
     * One list group: Thai and English names, image URL and its channels.
     */
    public static class Group {
        public String name_th;
        public String name_en;
        public String image;
        ArrayList<Channels> channelsItem = new ArrayList<Channels>();
    }
    
    /**
     * Phones rotate to sensor landscape while tablets keep their orientation. The comments pane
     * collapses, the menu is opened if closed (its slide end calls updateUIInterface), and the
     * banner is rebuilt.
     */
    public void OpenFullScreen(){
    	fullScreen = true;
		if (!isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
    		LinearLayout.LayoutParams p2 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    		p2.weight = 0f;
    		rlViewComments.setLayoutParams(p2);
    		if (!open){
    			state = 1;
    			open = true;
    			open(layoutToMove);
    			closeKeyboard(getCurrentFocus());
    		}else{
    			updateUIInterface();
    		}
    		createAds();
    }
    
    /**
     * Phones go back to portrait and the comments pane gets its normal weight again, side by side
     * on tablets and stacked on phones, before the full layout pass and a fresh banner.
     */
    public void ExitFullScreen(){
    	fullScreen = false;
		if (!isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		LinearLayout.LayoutParams p2 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		if (isTablet){
			p2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			p2.weight = 0.4f;
		}else{
			p2.weight = 0.6f;
		}
		rlViewComments.setLayoutParams(p2);
		updateUIInterface();
		createAds();
    }
    
    @SuppressWarnings("deprecation")
	public void FixTVScale(int type){
    	RelativeLayout.LayoutParams scaleVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    	if (type == 1){
	    	scaleVideo.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
	    	scaleVideo.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
	    	scaleVideo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
	    	scaleVideo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
	    	scaleVideo.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	    	scaleVideo.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	    	scaleVideo.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
	    	imvFixScreen.setImageResource(R.drawable.ic_fix);
    	}else{
	    	scaleVideo.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
	    	scaleVideo.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
	    	scaleVideo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
	    	scaleVideo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	    	scaleVideo.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	    	scaleVideo.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	    	scaleVideo.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
	    	imvFixScreen.setImageResource(R.drawable.ic_nofix);
    	}
    	videoView.setLayoutParams(scaleVideo);
    	mEditor.putInt("scale",type); 
    	mEditor.commit();
    }
    
	/**
	 * Exit ends the process. Try again repeats the startup lookup and shows this dialog again if
	 * the server is still unreachable.
	 */
	public void DialogDisconnect(){
		new AlertDialog.Builder(this)
			.setTitle("Error")
			.setMessage("Cannot connect to server, Please try again later.")
			.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					Quit(null);
				}
			})
			.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
						//Check Connect
				        urlConnect = connect.getServerUrl();
				        if (urlConnect != null){
							new loadCategorys().execute();
						}else{
							chkVisibility(rtload, View.GONE);
							DialogDisconnect();
						}
				        urlAdsConnect = connect.getServerAdsUrl();
				        if (urlAdsConnect != null){
							new getAdmobKeys().execute();
						}
				}
			}).show();
	}

	@SuppressWarnings("deprecation")
	public void createAds(){
		LinearLayoutAds.removeView(adView);
		if (adView != null) adView.destroy();
		handler.removeCallbacks(createAd);
		handler.postDelayed(createAd,1500);
	}
	
	/**
	 * Without an ad key it starts a key fetch, whose onPostExecute calls createAds again; with a
	 * key it builds a smart banner in the ad bar and requests an ad.
	 */
	Runnable createAd = new Runnable(){
        public void run() {
		if (adsKeys.getAdmobKeys() == null){
			if (urlAdsConnect != null){
				new getAdmobKeys().execute();
			}
			Log.d("chk",String.valueOf(urlAdsConnect));
		}else{
			adView = new AdView(MainActivity.this,AdSize.SMART_BANNER,adsKeys.getAdmobKeys());
            adView.setId(R.id.adView);
            adView.setAdListener(new AdListener() {
				public void onReceiveAd(Ad arg0) {}
				public void onPresentScreen(Ad arg0) {}
				public void onLeaveApplication(Ad arg0) {}
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode errorCode) {
					Log.d("chk", "failed to receive ad (" + errorCode + ")");
				}
				public void onDismissScreen(Ad arg0) {}
			});
            LinearLayoutAds.addView(adView);
            AdRequest request = new AdRequest();
            adView.loadAd(request);
		}
        }
    };
    
    /**
     * Spinner adapter that shows each link's name, with rows inflated fresh for every call.
     */
    private class SpinnerAdapter extends ArrayAdapter<Links>{
    	ArrayList<Links> links = null;
    	public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<Links> objects) {
    		super(context, textViewResourceId, objects);
    		links = objects;
    	}
    	@Override
    	public Links getItem(int position) {return super.getItem(position);}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View row = getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent,false);
    		TextView txt = (TextView) row.findViewById(android.R.id.text1);
    		Links link = links.get(position);
			txt.setText(link.getName());
    		return row;
    	}
    	@Override
    	public View getDropDownView(int position, View convertView, ViewGroup parent) {
    		View row = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    		TextView txt = (TextView) row.findViewById(android.R.id.text1);
    		Links link = links.get(position);
			txt.setText(link.getName());
    		return row;
    	}
    }
    
	/**
	 * Fetches the ad key with a GET to urlAdsConnect. A reply with success 1 gives admobKey;
	 * anything else or any exception gives null.
	 */
	private class getAdmobKeys extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			JSONObject json = jParser.makeHttpRequest(urlAdsConnect, "GET",p);
			try {
				if (jParser.readjson(getApplicationContext(), json)){
					int success = json.getInt(KEY_SUCCESS); 
					  if (success == 1) {
						  return json.getString(KEY_ADMOBKEY);
					  }
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null){
				adsKeys.setAdmobKeys(result);
			}
			// createAds runs even when no key came back, so the banner is rebuilt after every
			// fetch.
			createAds();
		}
	}
    
	/**
	 * Fetches the whole category tree and appends it to categorys on the background thread. The
	 * reply is {success, categorys:[{id, image, name_th, name_en, channels:[{id, name, image,
	 * links:[{name, link}]}]}]}.
	 */
	class loadCategorys extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			categorysLoading = true;
			chkVisibility(rtload,View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... s) {
			try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
	
					JSONObject json = jParser.makeHttpRequest(
							urlConnect, "GET", params);
					// readjson decides if the reply is usable; when it is false, or success is not
					// 1, nothing is added.
					if (jParser.readjson(getApplicationContext(), json)){
						int success = json.getInt("success");
		
						if (success == 1) {
							JSONArray jsonCategorysArr = json.getJSONArray("categorys");
							for (int i=0;i<jsonCategorysArr.length();i++){
								JSONObject cat = jsonCategorysArr.getJSONObject(i);
								String idCategory = cat.getString("id");
								String imageCategory = cat.getString("image");
								String name_thCategory = cat.getString("name_th");
								String name_enCategory = cat.getString("name_en");
								
								JSONArray jsonChannelsArr = cat.getJSONArray("channels");
								ArrayList<Channels> channels = new ArrayList<Channels>();
								for (int j=0;j<jsonChannelsArr.length();j++){
									JSONObject cha = jsonChannelsArr.getJSONObject(j);
									String idChannel = cha.getString("id");
									String nameChannel = cha.getString("name");
									String imageChannel = cha.getString("image");
									
									JSONArray jsonLinksArr = cha.getJSONArray("links");
									ArrayList<Links> links = new ArrayList<Links>();
									for (int k=0;k<jsonLinksArr.length();k++){
										JSONObject lin = jsonLinksArr.getJSONObject(k);
										String nameLinks = lin.getString("name");
										String urlLinks = lin.getString("link");
										
										links.add(new Links(nameLinks,urlLinks));
									}
									channels.add(new Channels(idChannel,nameChannel,imageChannel,links));
								}
								// Categories without channels are dropped. A missing key throws,
								// ends parsing and keeps the categories already added.
								if (channels.size() > 0){
									// Appends without clearing: the menu switch starts no second
									// load while one runs.
									categorys.add(new Categorys(idCategory,imageCategory,name_thCategory,name_enCategory,channels));
								}
							}
						}
					}
			} catch (Throwable t) {
				Log.e("MainActivity", t.getMessage(), t);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			categorysLoading = false;
			chkVisibility(rtload, View.GONE);
			// The groups are shown only if the menu still shows all categories.
			if (channelStateWiteClick == 0 && categorys != null&&categorys.size() > 0){
				updateListChannels();
			}
		}
		private void updateListChannels() {
			for (int i=0;i<categorys.size();i++){
				Categorys categorys = MainActivity.this.categorys.get(i);
				expListAdapter.addCategorysGroup(categorys.getChannels(), categorys.getName_th(), categorys.getName_en(), categorys.getImage());
			}
			expListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks the same server for the favorite channels, passing the stored id string as "id" and
	 * "like" as "1". The result is appended to favoriteCategorys.
	 */
	class loadFavoriteCategorys extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			chkVisibility(rtload,View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... s) {
			try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", prefs.getString("favorite", "")));
					params.add(new BasicNameValuePair("like", "1"));
					JSONObject json = jParser.makeHttpRequest(
							urlConnect, "GET", params);
					if (jParser.readjson(getApplicationContext(), json)){
						int success = json.getInt("success");
		
						if (success == 1) {
							JSONArray jsonCategorysArr = json.getJSONArray("categorys");
							for (int i=0;i<jsonCategorysArr.length();i++){
								JSONObject cat = jsonCategorysArr.getJSONObject(i);
								String idCategory = cat.getString("id");
								String imageCategory = cat.getString("image");
								String name_thCategory = cat.getString("name_th");
								String name_enCategory = cat.getString("name_en");
								
								JSONArray jsonChannelsArr = cat.getJSONArray("channels");
								ArrayList<Channels> channels = new ArrayList<Channels>();
								for (int j=0;j<jsonChannelsArr.length();j++){
									JSONObject cha = jsonChannelsArr.getJSONObject(j);
									String idChannel = cha.getString("id");
									String nameChannel = cha.getString("name");
									String imageChannel = cha.getString("image");
									
									JSONArray jsonLinksArr = cha.getJSONArray("links");
									ArrayList<Links> links = new ArrayList<Links>();
									for (int k=0;k<jsonLinksArr.length();k++){
										JSONObject lin = jsonLinksArr.getJSONObject(k);
										String nameLinks = lin.getString("name");
										String urlLinks = lin.getString("link");
										
										links.add(new Links(nameLinks,urlLinks));
									}
									channels.add(new Channels(idChannel,nameChannel,imageChannel,links));
								}
								if (channels.size() > 0){
									favoriteCategorys.add(new Categorys(idCategory,imageCategory,name_thCategory,name_enCategory,channels));
								}
							}
						}else{
							ArrayList<Channels> channels = new ArrayList<Channels>();
							favoriteCategorys.add(
									new Categorys(
											"0",
											"http://www.app.example/media/Android/images/ic_category_favorite.jpg",
											"favorite",
											"favorite",
											channels
											)
									);
						}
					}
			} catch (Throwable t) {
				Log.e("MainActivity", t.getMessage(), t);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			chkVisibility(rtload, View.GONE);
			// Groups are only added if the list is still in favorites mode, and the first group is
			// expanded as the menu switch does.
			if (channelStateWiteClick == 1 && favoriteCategorys != null&&favoriteCategorys.size() > 0){
				updateListChannels();
			}
		}
		private void updateListChannels() {
			for (int i=0;i<favoriteCategorys.size();i++){
				Categorys categorys = MainActivity.this.favoriteCategorys.get(i);
				expListAdapter.addCategorysGroup(categorys.getChannels(), categorys.getName_th(), categorys.getName_en(), categorys.getImage());
			}
			expListAdapter.notifyDataSetChanged();
			if ( expListAdapter.getGroupCount() > 0 ){
				expList.expandGroup( 0 );
			}
		}
	}

}
