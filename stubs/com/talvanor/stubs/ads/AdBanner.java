// Stand-in for an ad service's banner view: no ad network is reached, it only shows the word "Ad".
package com.talvanor.stubs.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdBanner extends TextView
{
	public AdBanner(Context context)
	{
		super(context);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setPadding(24, 8, 24, 8);
	}
}
