/*
 * Keeps cache entries in a concurrent map and mirrors each one into SharedPreferences under the
 * entry's local file path, so the map and stored preferences change together. put routes through
 * putEntry, which rejects null or expired entries, evicts the oldest entry when the map is full,
 * writes the preference and then stores the entry. remove deletes the preference and the local
 * file before dropping the map entry. Both replace forms and clear throw
 * UnsupportedOperationException.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import j$.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.Map;

public class DiskCache extends ConcurrentHashMap<String, CacheEntry> {
    private int maxSize;
    private Context context;

    public DiskCache(Context context, int maxSize) {
        this.context = context;
        this.maxSize = maxSize;
    }

    /**
     * Scans every entry for the smallest timestamp; on an empty map it returns the empty string as
     * the key.
     */
    private String findOldestKey() {
        String resultKey = "";
        // 0 means no entry has been picked yet
        long oldestTime = 0;
        for (Map.Entry<String, CacheEntry> entry : this.entrySet()) {
            String key = entry.getKey();
            CacheEntry cacheEntry = entry.getValue();
            long timestamp = cacheEntry.getTimestamp();
            if (oldestTime == 0 || timestamp < oldestTime) {
                resultKey = key;
                oldestTime = timestamp;
            }
        }
        return resultKey;
    }

    public CacheEntry putEntry(String key, CacheEntry entry) {
        // A null or expired entry is neither stored nor persisted, and null is returned; expiry is
        // compared in whole seconds, so an entry whose expiration equals the current second is
        // still accepted.
        if (entry == null)
            return null;
        // check TTL expiration
        if (entry.getExpirationTime() < (System.currentTimeMillis() / 1000l))
            return null;
        // check max size; updating a key already held does not grow the map, so nothing is evicted
        if (this.size() == maxSize && !this.containsKey(key)) {
            // Eviction goes through the overridden remove, so the evicted entry's preference and
            // file are deleted too; with maxSize 10 and a new key, size drops to 9 before the
            // insert.
            this.remove(findOldestKey());
        }
        // persist entry in shared preferences
        SharedPreferences.Editor dbedit = context.getSharedPreferences("tapjoyCacheData", 0).edit();
        // The preference key is the file path rather than the map key, which is how remove later
        // finds it.
        dbedit.putString(entry.getLocalFilePath(), entry.serialize());
        dbedit.commit();
        return super.put(key, entry);
    }

    @Override
    public CacheEntry put(String key, CacheEntry entry) {
        return putEntry(key, entry);
    }

    public CacheEntry replaceEntry(String key, CacheEntry entry) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CacheEntry replace(String key, CacheEntry entry) {
        return replaceEntry(key, entry);
    }

    public boolean replaceIfMatch(String key, CacheEntry oldValue, CacheEntry newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean replace(String key, CacheEntry oldValue, CacheEntry newValue) {
        return replaceIfMatch(key, oldValue, newValue);
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * An absent key changes nothing and returns null; for a present key the preference and file go
     * first, then the map entry.
     */
    public CacheEntry remove(Object key){
        if(this.containsKey(key)){
            SharedPreferences.Editor dbedit = context.getSharedPreferences("tapjoyCacheData", 0).edit();
            dbedit.remove(this.get(key).getLocalFilePath());
            dbedit.commit();
            FileUtils.deleteFile(new File(this.get(key).getLocalFilePath()));
            return super.remove(key);
        }else{
            return null;
        }
    }
}
