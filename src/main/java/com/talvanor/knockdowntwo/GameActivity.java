/*
 * Builds the renderer and an OpenGL ES 2.0 view in onCreate and lays the ad banner over the view.
 * Each life cycle step, focus change, touch and Back is then forwarded to the renderer. The static
 * assetManager is set before the renderer is built, so texture loading reached from the renderer
 * can read assets. The ad methods are the renderer's way back to the views, and all of them except
 * isInterstitialAdLoaded post their work to the UI thread.
 */
package com.talvanor.knockdowntwo;

import android.app.Activity;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvanor.stubs.ads.AdBanner;
import com.talvanor.stubs.ads.InterstitialAd;

/**
 * Hosts the GL view with the ad banner over it and hands the renderer the activity's life cycle,
 * touches and Back. The renderer calls the ad methods from the GL thread, so view changes go
 * through runOnUiThread.
 */
public class GameActivity extends Activity
{
	/**
	 * Static so the texture loaders can open assets without a Context; it holds the manager of the
	 * most recently created activity.
	 */
	public static AssetManager assetManager;

	GameSurfaceRenderer renderer;
	private GLSurfaceView glSurfaceView;
	private AdBanner adView;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		assetManager = getAssets();
		renderer = new GameSurfaceRenderer(this);
		// A non-null bundle means the activity is being recreated, and the renderer keeps that
		// same instance.
		if (savedInstanceState != null)
			renderer.setBundle(savedInstanceState);

		glSurfaceView = new GLSurfaceView(this)
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				// The renderer hears of the lost surface before the base class handles it.
				renderer.onSurfaceDestroyed();
				super.surfaceDestroyed(holder);
			}
		};
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setRenderer(renderer);

		adView = new AdBanner(this);
		interstitialAd = new InterstitialAd(new InterstitialAd.OnClosedListener()
		{
			@Override
			public void onAdClosed()
			{
				renderer.onInterstitialAdClosed();
			}
		});

		FrameLayout layout = new FrameLayout(this);
		layout.addView(glSurfaceView);
		// The banner starts at bottom-start until the renderer moves it.
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
		setContentView(layout);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		renderer.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The view resumes its GL thread before the renderer resumes game time, and on pause the
		// view stops first.
		glSurfaceView.onResume();
		renderer.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		glSurfaceView.onPause();
		renderer.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		renderer.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		renderer.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed()
	{
		// The game answers Back itself on its next update.
		renderer.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		renderer.onTouchEvent(event);
		// Every touch is reported as handled.
		return true;
	}

	public void changeAdPosition(final int gravity)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only the gravity changes; the banner keeps its other layout settings.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
				params.gravity = gravity;
				adView.setLayoutParams(params);
			}
		});
	}

	public void showHideAdView(final boolean show)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	public boolean isInterstitialAdLoaded()
	{
		return interstitialAd.isLoaded();
	}

	public void triggerInterstitialAdLoad()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				interstitialAd.load();
			}
		});
	}

	public void showInterstitial()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				interstitialAd.show();
			}
		});
	}
}
