/*
 * A WebView that shows ad HTML scaled to fit its slot and fades it in once sized. After each draw,
 * checkSize compares the page's scroll range with the slot and picks a zoom factor by ResizeMode.
 * The slot is the screen size for FULLSCREEN, otherwise the measured size capped by the AdSize.
 * checkSize then resizes the RelativeLayout params, applies the zoom by script and schedules
 * showRunnable. loadDataWithBaseURL, setResizeMode and an orientation change reset calculated and
 * contentScale so the next draw recomputes, and the listener hears new sizes and visibility
 * changes.
 */
package com.fensatia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Locale;

@SuppressLint({ "SetJavaScriptEnabled", "ViewConstructor" })
class AdWebView extends WebView
{
	// Loading this URL through loadUrl clears loadContent, so a blank page is never faded in.
	public static String CLEAR_CONTENT = "about:blank";
	// Formatted with contentScale: 0.5f yields javascript:document.body.style.zoom=0.5;.
	public static String ZOOM_SCRIPT_FORMAT = "javascript:document.body.style.zoom=%s;";
	
	enum ResizeMode {None,Both,Width,Height};

	private AdSize adSize;
	private ResizeMode resizeMode = ResizeMode.Both;
	// False until checkSize has scaled the current content once; while false, any nonzero scroll
	// range triggers a recalculation.
	private boolean calculated;
	// Caps contentScale so narrower content is never enlarged: a 160 px page in a 320 px slot
	// gives 2, clamped to 1.
	private float maxScale = 1;
	private float contentScale = 1;
	// Screen size in pixels, used as the slot for FULLSCREEN ads and refreshed by
	// onConfigurationChanged.
	private AnySize viewSize = new AnySize(FensaTia.getInstance().getDisplayWidth(),FensaTia.getInstance().getDisplayHeight());
	// True after loadDataWithBaseURL, false after CLEAR_CONTENT is loaded; checkSize only
	// schedules the fade-in while true.
	private boolean loadContent;
	private AdWebViewListener listener;
	
	// Starts undefined, so the first portrait or landscape report counts as a change.
	int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

	interface AdWebViewListener
	{
		public void onSizeChanged(int width, int height);
		public void onVisibiltyChanged(boolean visible);
	}
	
	// adSize must be non-null before the first draw, since checkSize reads it.
	public AdWebView(Context context, AdSize adSize)
	{
		this(context);
		this.adSize = adSize;
	}
	
	@Override protected void onConfigurationChanged(Configuration newConfig)
	{   
		super.onConfigurationChanged(newConfig);
		int width,height;
		
		// From API 13 the configuration gives the screen in dp; at density 2, 360 dp becomes 720
		// px.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)	// API 13
		{
			width = (int) Math.floor(newConfig.screenWidthDp * FensaTia.getInstance().getDisplayDensity());
			height = (int) Math.floor(newConfig.screenHeightDp * FensaTia.getInstance().getDisplayDensity());
		}
		else
		{
	        // ask for status bar height
	        int frameHeight = (int)Math.floor(25 * FensaTia.getInstance().getDisplayDensity());
	        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

	        if (resourceId > 0) frameHeight = getResources().getDimensionPixelSize(resourceId);
	        else if (getContext() instanceof Activity)
	        {
	            // fall back to the top of the visible display frame
	            Rect rectgle = new Rect();
	            Window window = ((Activity)getContext()).getWindow();
	            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
	            frameHeight = rectgle.top;
	        }
	        
			// The usable height is the full display height minus the status bar height found
			// above.
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			width = metrics.widthPixels;
			height = metrics.heightPixels - frameHeight;
		}
		
		viewSize.update(width,height);
		
		// A rotation resets the zoom to 1 and clears calculated so the next checkSize measures the
		// unzoomed page again.
		if (newConfig.orientation != lastOrientation)
		{
			lastOrientation = newConfig.orientation;
			calculated = false;
			contentScale = 1;
			loadUrl(String.format(Locale.US, ZOOM_SCRIPT_FORMAT, contentScale));
		}
	}

	private AdWebView(Context context)
	{
		this(context, null, 0);
	}

	private AdWebView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	// Initialized before the constructor body runs, so the setAlpha(0f) call there can already use
	// it.
	private AlphaAnimation alphaAnimation = new AlphaAnimation(this);
	
	// Zero-length animation with fillAfter, so the alpha passed to setAlpha stays applied after
	// each restart; each change is reported to the listener as visible when alpha is nonzero.
	private class AlphaAnimation extends Animation
	{
		private float alpha = 1;
		private View view;
		
		public AlphaAnimation (View view)
		{
			this.view = view;
			setDuration(0);
			setFillAfter(true);
			view.setAnimation(this);
		}
		
		public float getAlpha()
		{
			return alpha;
		}
		
		public void setAlpha(float alpha)
		{
			this.alpha = alpha;
			view.startAnimation(this);
			if (listener!=null) listener.onVisibiltyChanged(alpha != 0);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			t.setAlpha(alpha);
		}
	}
	
	Runnable showRunnable = new Runnable()
	{
		@Override public void run()
		{
			setAlpha(1);
		}
	};

	// Forwards only real changes; the animation starts at 1, so the constructor's setAlpha(0f)
	// hides the view.
	@Override public void setAlpha(float alpha)
	{
		if (alphaAnimation.getAlpha()!=alpha)
			alphaAnimation.setAlpha(alpha);
	}
	
	private AdWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Random id from 0 to 9999.
		setId((int) (Math.random() * 10000));

		setBackgroundColor(Color.argb(0, 0, 0, 0));
		setAlpha(0f);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportZoom(false);
		// With a cache directory, pages come from the app cache when present and from the network
		// otherwise.
		if (FensaTia.getInstance().getCacheDir() != null)
		{
			getSettings().setAppCachePath(FensaTia.getInstance().getCacheDir().getAbsolutePath());
			getSettings().setAppCacheEnabled(true);
			getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		else
		{
			getSettings().setAppCacheEnabled(false);
		}
	}
	
	// Resets the zoom so the next draw rescales under the new mode; None makes checkSize return at
	// once.
	public void setResizeMode(ResizeMode resizeMode, AdWebViewListener listener)
	{
		this.resizeMode = resizeMode;
		this.listener = listener;
		this.contentScale = 1;
		this.calculated = false;
	}
	
	public ResizeMode getResizeMode()
	{
		return resizeMode;
	}
	
	// Hides the view and resets scaling, so new content stays invisible until checkSize sizes it.
	@Override public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
	{
		setAlpha(0);
		calculated = false;
		contentScale = 1;
		loadContent = true;
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
	
	public void resetView()
	{
		// clear content
		loadUrl(CLEAR_CONTENT);
	}
	
	@Override public void loadUrl(String url)
	{
		if (url.equals(CLEAR_CONTENT)) loadContent = false;
		super.loadUrl(url);
	}
	
	// A disabled view reports touches as not handled.
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled()) return false;
		else return super.onTouchEvent(event);
	}
	
	private void checkSize()
	{
		boolean sizeChanged;
		
		if (resizeMode == ResizeMode.None) return;
		
		float webViewWidth = computeHorizontalScrollRange();
		float webViewHeight = computeVerticalScrollRange();
		int horizontalSize = getMeasuredWidth();
		int verticalSize = getMeasuredHeight();
		
		// special handling for interstitial
		if (adSize.getAdSize() == FensaTiaAdSize.FULLSCREEN)
		{
			horizontalSize = viewSize.getHorizontal();
			verticalSize = viewSize.getVertical();
		}
		else
		{
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			// AdSize 320x50 with a measured 400x60 gives a 320x50 slot.
			horizontalSize = Math.min(adSize.getWidth(), horizontalSize);			
			verticalSize = Math.min(adSize.getHeight(), verticalSize);			
		
			// Negative params mean MATCH_PARENT or WRAP_CONTENT, so the AdSize is used instead.
			if (layoutParams.width<0) horizontalSize = adSize.getWidth();
			if (layoutParams.height<0) verticalSize = adSize.getHeight();
		}
		
		float currentWidth = Math.max(webViewWidth, horizontalSize) * contentScale;
		float currentHeight = Math.max(webViewHeight, verticalSize) * contentScale;
		
		boolean hasSize = webViewWidth + webViewHeight > 0;

		// Recalculates once per content, or whenever the zoomed content overflows the slot. For a
		// 640x100 page in a 320x50 slot at scale 1, 640 > 320, so both factors are 0.5, Both picks
		// 0.5 and the params become 320x50.
		sizeChanged =  (hasSize && !calculated) || (currentWidth > horizontalSize) || (currentHeight > verticalSize);
		
		if (sizeChanged)
		{
			calculated = true;
			
			float horScale = horizontalSize / webViewWidth;
			float verScale = verticalSize / webViewHeight;
			
			// Both takes the smaller factor so content fits both ways; Width or Height fits one
			// side and may overflow the other.
			if (resizeMode == ResizeMode.Both) contentScale = Math.min(horScale, verScale);
			if (resizeMode == ResizeMode.Height) contentScale = verScale;
			if (resizeMode == ResizeMode.Width) contentScale = horScale;
			
			if (contentScale > maxScale) contentScale = maxScale;

			changeLayoutParams(contentScale * webViewWidth, contentScale * webViewHeight);

			loadUrl(String.format(Locale.US, ZOOM_SCRIPT_FORMAT, contentScale));
			
			// The view stays hidden while the zoom applies and is shown 500 ms later; removing the
			// pending runnable first restarts that delay instead of queueing two.
			setAlpha(0f);
			
			// show item (only if empty page will not be loaded)
			if (loadContent)
			{
				removeCallbacks(showRunnable);
				postDelayed(showRunnable, 500);
			}
		}
	}
	
	@Override protected void onDraw(Canvas canvas)
	{
		if (viewSize==null)
		{
			viewSize = new AnySize(this.getMeasuredWidth(),this.getMeasuredHeight());
		}
		
		super.onDraw(canvas);
		
		// check size changes
		checkSize();
	}
	
	// Requires RelativeLayout params, since the cast throws otherwise; sizes are rounded up for
	// the layout and truncated for the listener.
	private void changeLayoutParams(float width, float height)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		
		if (layoutParams.height != (int)height || layoutParams.width != (int)width)
		{
			layoutParams.width = (int) Math.ceil(width);
			layoutParams.height = (int) Math.ceil(height);
			setLayoutParams(layoutParams);
			if (listener!=null) listener.onSizeChanged((int)width,(int)height);
		}
	}
}
