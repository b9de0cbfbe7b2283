/*
 * Holds one message or parameter set that can be reused: a fixed set of public primitive, string
 * and object slots, plus a string-keyed map for extra values. put never stores null, reset zeroes
 * every slot and empties the map, and the typed get checks the stored value's runtime class before
 * casting.
 */
package com.misalix.platform;

import java.util.HashMap;
import java.util.Map;


public class Bundle {
		public boolean b;
		public int i2;
		public int i;
		public long l2;
		public long l;
		public float f2;
		public float f;
		public String str;
		public Object o;
		
		private final Map<String, Object> map = new HashMap<String, Object>();
		
		public Bundle clear() {
			return reset();
		}
		
		public Object get(String key) {
			return map.get(key);
		}
		
		/**
		 * A null value removes the key, so the map never holds null values and get returns null
		 * only for absent keys.
		 */
		public Bundle put(String key, Object value) {
			if ( value != null ) {
				map.put(key, value);
			} else {
				map.remove(key);
			}
			return this;
		}
		
		public Bundle reset() {
			b = false;
			i = i2 = 0;
			l = l2 = 0;
			f = f2 = 0;
			str = null;
			o = null;
			map.clear();
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public <T> T get(String key, Class<T> clazz) {
			Object v = map.get(key);
			if (v == null) {
				return null;
			}
			// A value whose class is the requested class or a subclass passes; for example, an
			// Integer stored under a key fails a request for String and throws.
			if (! clazz.isAssignableFrom(v.getClass())) {
				throw new IllegalArgumentException("no such type of the key:" + key);
			}
			return (T) v;
		}
		
		/** Copies all fields and map entries; map values are shared, not cloned. */
		public static void copy(Bundle from, Bundle to) {
			to.i = from.i;
			to.i2 = from.i2;
			to.f = from.f;
			to.f2 = from.f2;
			to.l = from.l;
			to.l2 = from.l2;
			
			to.str = from.str;
			to.o = from.o;
			to.b = from.b;
			// Keys already in the target but absent from the source stay as they are, so call
			// reset on the target first to get an exact copy.
			for(String key : from.map.keySet()) {
				to.put(key, from.map.get(key));
			}
		}
}
