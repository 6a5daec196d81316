/*
 * Pools bitmaps grouped by exact width, height and config, so get() returns a bitmap only when all
 * three match. Lookups fill a Key taken from KeyPool rather than allocating one per call,
 * GroupedMap holds the bitmaps under each key, and removeLast() hands eviction to it.
 */
package pool2;

import android.graphics.Bitmap;

import util.BitmapUtil;

class AttributeStrategy implements PoolStrategy
{

	/**
	 * Equality and hash use all three fields, so keys equal in size and config find the same
	 * group; a null config counts as hash 0.
	 */
	static class Key implements Recyclable
	{
		private final KeyPool pool;
		private int width;
		private Bitmap.Config config;
		private int height;

		public Key(KeyPool pool)
		{
			this.pool = pool;
		}

		/**
		 * Returns this key to its pool.
		 */
		@Override
		public void offer()
		{
			pool.offer(this);
		}

		/**
		 * The fields are mutable so a pooled key can be refilled; a key must stay unchanged while
		 * a map holds it.
		 */
		public void set(int width, int height, Bitmap.Config config)
		{
			this.width = width;
			this.height = height;
			this.config = config;
		}

		@Override
		public boolean equals(final Object o)
		{
			if (o instanceof Key) {
				Key other = (Key) o;
				return width == other.width
						&& height == other.height
						&& config == other.config;
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			// For width 2, height 3 and a null config: 2, then 31*2+3 = 65, then 31*65+0 = 2015.
			int result = width;
			result = 31 * result + height;
			result = 31 * result + (config != null ? config.hashCode() : 0);
			return result;
		}

		@Override
		public String toString()
		{
			return formatKey(width, height, config);
		}
	}


	static class KeyPool extends KeyPoolBase<Key>
	{

		/**
		 * Overwrites all three fields of the key from get(), so a reused key carries no earlier
		 * values.
		 */
		Key obtainKey(int width, int height, Bitmap.Config config)
		{
			Key result = get();
			result.set(width, height, config);
			return result;
		}

		@Override
		protected Key create()
		{
			return new Key(this);
		}
	}

	static String formatKey(int width, int height, Bitmap.Config config)
	{
		// For 100, 50 and ARGB_8888 this gives "[100x50], ARGB_8888".
		return "[" + width + "x" + height + "], " + config;
	}

	private static String describeBitmap(Bitmap bitmap)
	{
		return formatKey(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
	}

	private final KeyPool keyPool = new KeyPool();
	private final GroupedMap<Key, Bitmap> groups = new GroupedMap<Key, Bitmap>();

	@Override
	public String getKey(int width, int height, Bitmap.Config config) {
		return formatKey(width, height, config);
	}
	
	@Override
	public int getSize(Bitmap bitmap) {
		return BitmapUtil.getByteSize(bitmap);
	}

	@Override
	public Bitmap get(int width, int height, Bitmap.Config config)
	{
		Key key = keyPool.obtainKey(width, height, config);
		return groups.get(key);
	}

	
	@Override
	public void put(Bitmap bitmap)
	{
		Key key = keyPool.obtainKey(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		groups.put(key, bitmap);
	}

	@Override
	public Bitmap removeLast() {

		return groups.removeLast();
	}

	@Override
	public String describe(Bitmap bitmap)
	{
		return describeBitmap(bitmap);
	}

	@Override
	public String toString()
	{
		return "AttributeStrategy:\n  " + groups;
	}
}
