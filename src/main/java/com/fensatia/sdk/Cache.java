/*
 * Multimap from key to a list used as a stack. addForKey and addAllForKey insert at the front and
 * getForKey removes the front, so the most recently added value comes out first, or null when the
 * list is empty. Each lookup first stores an empty list for an unseen key, so containsKey is true
 * for any key.
 */
package com.fensatia.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class Cache<K,V> extends HashMap<K,ArrayList<V>>
{
	@Override public boolean containsKey(Object key)
	{
		ensureKeyValuePair(key);
		return true;
	}
	
	public int sizeForKey(Object key)
	{
		ensureKeyValuePair(key);
		return this.get(key).size();
	}
	
	public V getForKey(Object key)
	{
		return removeForKey(key);
	}
	
	public void addForKey(V value, Object key)
	{
		ensureKeyValuePair(key);
		this.get(key).add(0,value);
	}
	
	private V removeForKey(Object key)
	{
		V result = null;
	
		if (sizeForKey(key) == 0) result = null;
		else
		{
			ArrayList<V> list = this.get(key);
			result = list.remove(0);
			
			this.put((K)key, list);
		}
		
		return result;
	}
	
	private void ensureKeyValuePair(Object key)
	{
		if (!super.containsKey(key))
		{
			this.put((K)key, new ArrayList<V>());
		}	
	}
	
	public void addAllForKey(Collection<V> value,Object key)
	{
		ensureKeyValuePair(key);
		this.get(key).addAll(0, value);
	}
}
