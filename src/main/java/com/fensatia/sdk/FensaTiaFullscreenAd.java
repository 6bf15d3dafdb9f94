package com.fensatia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A FULLSCREEN banner in a full-screen dialog: its HTML in an AdWebView, a progress bar, and a
 * skip button that is enabled once the bar has filled and closes the ad.
 */
public class FensaTiaFullscreenAd extends Dialog
{
	private static final int SKIP_DELAY_MS = 5000;
	private static final int STEP_MS = 100;

	AdWebView webView;
	ProgressBar progressBar;
	Button skipButton;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable progress = new Runnable()
	{
		@Override public void run()
		{
			progressBar.incrementProgressBy(STEP_MS);
			if (progressBar.getProgress() < progressBar.getMax()) handler.postDelayed(this, STEP_MS);
			else skipButton.setEnabled(true);
		}
	};

	/**
	 * Shows a cached FULLSCREEN banner, or requests one and shows it when the cache reports it.
	 */
	public static void showFullscreenAd(final Activity activity)
	{
		FensaTia.getInstance().initialize(activity);
		final ResponseCache cache = FensaTia.getInstance().getResponseCache();
		final AdSize size = new AdSize(FensaTiaAdSize.FULLSCREEN);

		if (cache.hasBanner(size))
		{
			showCached(activity, cache, size);
			return;
		}
		cache.addCacheListener(new AdCacheCallback()
		{
			@Override public void cacheUpdated(AdType adType, FensaTiaAdSize adSize)
			{
				if (adSize != FensaTiaAdSize.FULLSCREEN) return;
				cache.removeCacheListener(this);
				activity.runOnUiThread(new Runnable()
				{
					@Override public void run()
					{
						showCached(activity, cache, size);
					}
				});
			}

			@Override public void cacheLoaded()
			{
			}
		});
		new AdRequest(size).send();
	}

	/**
	 * Reports the show, then requests the next ad when the cache needs one. Nothing is shown over
	 * a finishing activity or when the banner has been taken meanwhile.
	 */
	private static void showCached(Activity activity, ResponseCache cache, AdSize size)
	{
		if (activity.isFinishing()) return;
		Banner banner = cache.getBanner(size);
		if (banner == null) return;

		FensaTiaFullscreenAd ad = new FensaTiaFullscreenAd(activity, banner);
		ad.show();
		ad.handler.postDelayed(ad.progress, STEP_MS);
		banner.reportShow();
		if (cache.needPreloadBanner(size)) new AdRequest(size).send();
	}

	private FensaTiaFullscreenAd(final Activity activity, final Banner banner)
	{
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Only the skip button closes the ad.
		setCancelable(false);
		RelativeLayout layout = new RelativeLayout(activity);
		Appearance appearance = Appearance.DEFAULT;

		webView = new AdWebView(activity, new AdSize(FensaTiaAdSize.FULLSCREEN));
		webView.loadDataWithBaseURL(null, banner.getContent(), "text/html", "UTF-8", null);
		// A tap (touch up) opens the ad's click URL in the store page.
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View view, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					activity.startActivity(new Intent(activity, AppStoreActivity.class).setData(Uri.parse(banner.getClickUrl())));
				}
				return true;
			}
		});
		layout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		LayerDrawable bar = new LayerDrawable(new Drawable[] {appearance.getProgressBackgroundDrawable(activity), appearance.getProgressDrawable(activity)});
		bar.setId(0, android.R.id.background);
		bar.setId(1, android.R.id.progress);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(bar);
		progressBar.setMax(SKIP_DELAY_MS);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Appearance.dpToPx(activity.getResources(), 4));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(progressBar, params);

		skipButton = new Button(activity);
		skipButton.setText("Skip");
		skipButton.setTextColor(appearance.getDefaultTextColor());
		skipButton.setBackgroundDrawable(appearance.getSkipButtonDrawable(activity));
		skipButton.setEnabled(false);
		skipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				dismiss();
			}
		});
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(skipButton, params);

		setContentView(layout);
	}
}
