/*
 * An LRU cache of bitmaps keyed by integer that recycles a bitmap when it is evicted. With no
 * sizeOf override, maxSize counts entries.
 */
package alretec.dizionarioAlimentareAds;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache extends LruCache<Integer, Bitmap>
{

    @Override
    protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue)
    {
        // Only evictions recycle, so an explicit remove or replace leaves the old bitmap usable.
        if(evicted)
        {
            oldValue.recycle();
            oldValue = null;
        }
        
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    public BitmapCache(int maxSize)
    {
        super(maxSize);
    }

}
