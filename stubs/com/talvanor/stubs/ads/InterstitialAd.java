// Stand-in for an ad service's full-screen ad: load() makes it loaded at once, and show() shows
// nothing and reports it closed at once, after which it is no longer loaded.
package com.talvanor.stubs.ads;

public class InterstitialAd
{
	public interface OnClosedListener
	{
		void onAdClosed();
	}

	private final OnClosedListener listener;
	private boolean loaded = false;

	public InterstitialAd(OnClosedListener listener)
	{
		this.listener = listener;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void load()
	{
		loaded = true;
	}

	public void show()
	{
		if (loaded)
		{
			loaded = false;
			listener.onAdClosed();
		}
	}
}
