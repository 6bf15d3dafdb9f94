/*
 * Mutable width and height pair that records whether update has changed it.
 */
package com.fensatia.sdk;

class AnySize
{
	public static final AnySize EMPTY = new AnySize();
	
	public int getHorizontal()
	{
		return horizontal;
	}
	
	public int getVertical()
	{
		return vertical;
	}

	public AnySize()
	{
		this(0,0);
	}
	
	public AnySize(int hor, int ver)
	{
		horizontal = hor;
		vertical = ver;
	}
	
	public boolean hasChanged()
	{
		return changed;
	}
	
	public boolean isEmpty()
	{
		return horizontal == 0 && vertical == 0;
	}
	
	/**
	 * Sets changed only when a value differs; the flag stays set until resetChangedState clears
	 * it.
	 */
	public void update(int hor, int ver)
	{
		if (horizontal != hor || vertical != ver)
		{
			horizontal = hor;
			vertical = ver;
			changed = true;
		}
	}
	
	public void resetChangedState()
	{
		changed = false;
	}
	
	public int horizontal;
	public int vertical;
	public boolean changed;
}
