/*
 * Supplies the look of ad controls for each color scheme. Built-in schemes draw progress bars,
 * skip buttons and text colors from fixed ARGB values. CUSTOM loads named drawable and style
 * resources from the app package and throws when a required drawable is missing. The dp helpers
 * convert by display density.
 */
package com.fensatia.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

enum Appearance 
{
	DEFAULT,
	RED,
	BLUE,
	CUSTOM;

	/**
	 * Multiplies by density and rounds: at density 1.5, 10 dp gives 15 px.
	 */
	static int dpToPx(Resources res, float dps)
	{
		final float SCALE = res.getDisplayMetrics().density;
		return Math.round(dps * SCALE);
	}
	
	static int dpToPx(Resources res, int dps)
	{
		final float SCALE = res.getDisplayMetrics().density;
		return Math.round(dps * SCALE);
	}
	
	/**
	 * Divides by density and rounds: 3 px at density 2 gives 1.5, rounded to 2 dp.
	 */
	static int pxToDp(Resources res, int pixels)
	{
		final float SCALE = res.getDisplayMetrics().density;
		return Math.round(pixels / SCALE);
	}
		
	
	/**
	 * Looks the name up among the app's own drawables; getIdentifier returns 0 when it is absent,
	 * which throws.
	 */
	private Drawable getCustomDrawable(Context context, String drawableName)
	{
		int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		
		if (id == 0)
		{
			throw new RuntimeException("You must provide "+drawableName+" drawable to use CUSTOM appearance.");
		}
		else return context.getResources().getDrawable(id);
	}
	
	/**
	 * Returns the first layer whose id matches, or null when none does.
	 */
	private Drawable getDrawable(LayerDrawable layers, int drawableId)
	{
		Drawable result = null;
		
		int N = layers.getNumberOfLayers();
		
		for (int i = 0; i < N; i++)
		{
			int id = layers.getId(i);
			if (id == drawableId)
			{
				result = layers.getDrawable(i);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * CUSTOM uses the progress layer of a layer-list resource, or the whole drawable otherwise.
	 * Built-in schemes fill a rectangle in their color and clip it from the left, so the
	 * drawable's level sets the filled width.
	 */
	Drawable getProgressDrawable(Context context)
	{
		Drawable drawable;
		if (this == CUSTOM)
		{
			drawable = getCustomDrawable(context, "cpiera_progress");
			if (drawable instanceof LayerDrawable)
			{
				drawable = getDrawable((LayerDrawable)drawable, android.R.id.progress);
			}
		}
		else
		{
			int color = 0;
			
			switch (this)
			{
				case DEFAULT: color = 0xFFFFC800;break;
				case RED: color = 0xFFFF3333;break;
				case BLUE: color = 0xFF33B5E5;break;					
			}
		
			ShapeDrawable activeDrawable = new ShapeDrawable(new RectShape());
			activeDrawable.getPaint().setColor(color);
		
			drawable = new ClipDrawable(activeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		}
		
		return drawable;
	}
	
	/**
	 * Shares the custom resource with getProgressDrawable but takes its background layer; built-in
	 * schemes use opaque dark gray.
	 */
	Drawable getProgressBackgroundDrawable(Context context)
	{
		Drawable drawable;
		if (this == CUSTOM)
		{
			drawable = getCustomDrawable(context, "cpiera_progress");
			if (drawable instanceof LayerDrawable)
			{
				drawable = getDrawable((LayerDrawable)drawable, android.R.id.background);
			}
		}
		else
		{
			ShapeDrawable inactiveDrawable = new ShapeDrawable(new RectShape());
			inactiveDrawable.getPaint().setColor(0xFF333333 );
		
			drawable = inactiveDrawable;
		}
		return drawable;
	}

	/**
	 * Halves red and scales green and blue by 0.8, keeping alpha: 0xFFFFFFFF becomes red 127,
	 * green 204, blue 204.
	 */
	private int shade(int color)
	{
		final float factor1 = 0.5f;
		final float factor2 = 0.8f;

		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		int alpha = Color.alpha(color);
		
		return Color.argb(alpha, (int)(r*factor1), (int)(g*factor2), (int)(b*factor2));
	}
	
	/**
	 * Semi-transparent fill with a 1 dp opaque border drawn over it; disabled buttons use the
	 * shaded colors.
	 */
	private Drawable createButtonDrawable(Context context, boolean enabled)
	{
		int color = 0;
		int strokeColor = 0;
		
		switch (this)
		{
			case DEFAULT:
				color = 0x80000000;
				strokeColor = 0xFFFFFFFF;
				break;
				
			case RED:
				color = 0x80FF0000;
				strokeColor = 0xFFFFFFFF;
				break;
				
			case BLUE:
				strokeColor = 0xFFFFFFFF;
				color = 0x8033B5E5;
				break;
		}
		
		ShapeDrawable content = new ShapeDrawable(new RectShape());
		content.getPaint().setColor(enabled?color:shade(color));
		content.getPaint().setStyle(Paint.Style.FILL);
		
		ShapeDrawable border = new ShapeDrawable(new RectShape());
		border.getPaint().setColor(enabled?strokeColor:shade(strokeColor));
		border.getPaint().setStyle(Paint.Style.STROKE);
		border.getPaint().setStrokeWidth(dpToPx(context.getResources(), 1));
		
		LayerDrawable completeDrawable = new LayerDrawable(new Drawable[] {content,border});
		
		return completeDrawable;
	}
	
	Drawable getSkipButtonDrawable(Context context)
	{
		Drawable drawable;
		if (this == CUSTOM)
		{
			drawable = getCustomDrawable(context, "cpiera_skip_button");
		}
		else
		{
			StateListDrawable stateDrawable = new StateListDrawable();
			
			drawable = stateDrawable;
			
			// The disabled state gets the shaded button, and any not-pressed state gets the normal
			// one.
			stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, createButtonDrawable(context,false));
			stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, createButtonDrawable(context,true));
		}
			
		return drawable;
	}
	
	/**
	 * Every scheme yields opaque white, CUSTOM through the initial value.
	 */
	int getDefaultTextColor()
	{
		int textColor = 0xFFFFFFFF;
		
		switch (this)
		{
			case DEFAULT: textColor = 0xFFFFFFFF;break;
			case RED: textColor = 0xFFFFFFFF;break;
			case BLUE: textColor = 0xFFFFFFFF;break;
		}
		
		return textColor;
	}
	
	/**
	 * Zero means no style, either for a built-in scheme or for CUSTOM without the style resource.
	 */
	int getTextStyle(Context context)
	{
		int result = 0;
		
		if (this == CUSTOM)
		{
			result = context.getResources().getIdentifier("AdcampTextStyle", "style", context.getPackageName());
		}

		return result;
	}
}
