/*
 * Disk-backed string cache with optional per-entry expiry and least-recently-used eviction,
 * bounded by total bytes and by file count. getCache hands out one DataCache per directory and
 * process, and each wraps a DiskCache. The DiskCache stores every key in a file named from the
 * key's hash and keeps last-use times, a byte total and a file count. put removes, then writes,
 * then calls addFile, so the old length leaves the totals before the new one is counted and
 * evictions run. getAsString marks the file as used, then ExpiryCodec checks and strips an
 * optional header of write time and lifetime, and expired entries are deleted on read.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public class DataCache {

    /**
     * Keyed by the directory's absolute path plus "_" and the process id, so each directory gets
     * one instance per process.
     */
    private static Map<String, DataCache> instances = new HashMap<String, DataCache>();
    private DiskCache storage;

    public static DataCache getCache(Context ctx) {
        return getCache(ctx, "ACache");
    }

    /**
     * Uses a named directory under the app cache dir, limited to 50,000,000 bytes, with a count
     * limit of Integer.MAX_VALUE that the count loop in addFile in effect never reaches.
     */
    public static DataCache getCache(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        return getCache(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    /**
     * Returns the instance already made for this directory in this process, whose limits stay as
     * first given. maxSize and maxCount only take effect on the first call. Concatenating
     * getAbsoluteFile() gives the same string as getAbsolutePath(), so lookup and store use one
     * key.
     */
    public static DataCache getCache(File cacheDir, long maxSize,
                                     int maxCount) {
        DataCache manager = instances.get(cacheDir.getAbsoluteFile()
                + processSuffix());
        if (manager == null) {
            manager = new DataCache(cacheDir, maxSize, maxCount);
            instances.put(cacheDir.getAbsolutePath() + processSuffix(),
                    manager);
        }
        return manager;
    }

    private static String processSuffix() {
        return "_" + android.os.Process.myPid();
    }

    /**
     * Throws a RuntimeException when the directory is missing and cannot be created, so DiskCache
     * is only built over an existing directory.
     */
    private DataCache(File cacheDir, long maxSize, int maxCount) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in "
                    + cacheDir.getAbsolutePath());
        }
        storage = new DiskCache(cacheDir, maxSize, maxCount);
    }

    /**
     * Overwrites the file for the key; the old file leaves the size accounting first. Write errors
     * are only logged, and the file is still registered with the size accounting in finally.
     */
    public void put(String key, String value) {
        // The target name is resolved first so the same hashed file is reused. removeFile then
        // drops the old length from the totals and deletes the old file before the new contents go
        // in.
        File file = storage.fileFor(key);
        storage.removeFile(key);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Registering here may evict other entries to make room, and after a failed write it
            // counts whatever length the file was left with.
            storage.addFile(file);
        }
    }

    /**
     * Prefixes the value with a header built from the current time and saveTime seconds. Example:
     * written at 5000 ms with saveTime 60, the file holds "0000000005000-60 " followed by the
     * value.
     */
    public void put(String key, String value, int saveTime) {
        put(key, ExpiryCodec.withTimestamp(saveTime, value));
    }

    public String getAsString(String key) {
        String result = null;
        // Marking the file as just used moves it to the back of the eviction order.
        File file = storage.touchFile(key);
        if (file.exists()) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(file));
                String readStr = "";
                String currentLine;
                // readLine drops line terminators, so a value written with line breaks comes back
                // with its lines joined.
                while ((currentLine = in.readLine()) != null) {
                    readStr += currentLine;
                }
                // An expired entry is deleted and yields null. A value without a valid header
                // never expires and is returned whole.
                if (ExpiryCodec.isExpired(readStr)) {
                    remove(key);
                } else {
                    result = ExpiryCodec.stripTimestamp(readStr);
                }
            } catch (IOException e) {
                // A read failure leaves result null, the same answer a missing key gives.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public void put(String key, JSONArray value, int saveTime) {
        put(key, value.toString(), saveTime);
    }

    /**
     * Returns null when the key is missing or expired, when the read fails, or when the text is
     * not a valid JSON array. Parse errors are only logged.
     */
    public JSONArray getAsJSONArray(String key) {
        String result = getAsString(key);
        JSONArray out = null;
        if (result != null) {
            try {
                out = new JSONArray(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public boolean remove(String key) {
        return storage.removeFile(key);
    }

    /**
     * Bookkeeping for eviction. fileTimes maps each tracked file to its last-use millis, and the
     * two atomics hold the running byte total and file count that addFile compares with maxSize
     * and maxCount.
     */
    public class DiskCache {
        /**
         * synchronizedMap locks each single call. The iteration in evictOldest still has to lock
         * the map by hand.
         */
        private final Map<File, Long> fileTimes = Collections
                .synchronizedMap(new HashMap<File, Long>());

        private final long maxSize;
        private final int maxCount;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;
        protected File cacheDir;

        private DiskCache(File cacheDir, long maxSize, int maxCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExisting();
        }

        /**
         * Lists the files already on disk on a new thread, so construction does not wait for the
         * listing. The totals start at zero and are replaced with the scan's sums when it
         * finishes, and each file's lastModified seeds its eviction time.
         */
        private void scanExisting() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = cacheDir.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += sizeOf(cachedFile);
                            count += 1;
                            fileTimes.put(cachedFile, cachedFile.lastModified());
                        }
                        totalSize.set(size);
                        fileCount.set(count);
                    }
                }
            }).start();
        }

        private void addFile(File file) {
            // Example with maxCount 3 and fileCount 3: cnt becomes 4, one file is evicted and cnt
            // drops to 2. Then ++cnt gives 3, the loop stops, and the increment below brings the
            // count back to 3.
            int cnt = fileCount.get();
            while (++cnt > maxCount) {
                long size = evictOldest();
                totalSize.addAndGet(-size);
                cnt = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);
            long singleSize = sizeOf(file);
            long curTotalSize = totalSize.get();
            // Evicts until this file's length fits under maxSize together with the tracked total,
            // or until nothing is left to evict.
            while (curTotalSize + singleSize > maxSize && !fileTimes.isEmpty()) {
                long size = evictOldest();
                curTotalSize = totalSize.addAndGet(-size);
            }
            // The new length is added only after evictions, so curTotalSize in the loop above
            // never included this file.
            totalSize.addAndGet(singleSize);
            // One timestamp goes on both the file and fileTimes, keeping the disk time that
            // scanExisting reads in step with the map.
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimes.put(file, now);
        }

        private File fileFor(String key) {
            // The file name is the decimal String.hashCode of the key and may be negative, such as
            // "-42". Keys with equal hash codes resolve to the same file.
            int hashCode = key.hashCode();
            return new File(cacheDir, hashCode + "");
        }

        /**
         * Marks the key's file as just used when it exists, and returns it.
         */
        private File touchFile(String key) {
            File file = fileFor(key);
            if (file.exists()) {
                Long now = System.currentTimeMillis();
                file.setLastModified(now);
                fileTimes.put(file, now);
            }
            return file;
        }

        /**
         * Takes a tracked file out of the accounting. Returns false when no file exists.
         */
        private boolean removeFile(String key) {
            File file = fileFor(key);
            if (fileTimes.remove(file) != null) {
                // The length is read before the delete below, while the file still exists. An
                // untracked file is deleted without touching the totals.
                totalSize.addAndGet(-sizeOf(file));
                fileCount.addAndGet(-1);
            }
            return file.delete();
        }

        /**
         * Deletes the least recently used tracked file and returns its length. Returns 0 when
         * nothing is tracked. The map entry goes even if the delete fails.
         */
        private long evictOldest() {
            File oldest = null;
            long size = 0;
            if (fileTimes.isEmpty()) {
                size = 0;
            } else {
                Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
                // Iterating a view of a synchronizedMap requires holding the map's own lock. A
                // linear scan finds the oldest time, and the first entry found wins on equal
                // times.
                synchronized (fileTimes) {
                    Long oldestTime = null;
                    for (Map.Entry<File, Long> entry : entries) {
                        if (oldest == null) {
                            oldest = entry.getKey();
                            oldestTime = entry.getValue();
                        } else {
                            Long time = entry.getValue();
                            if (time < oldestTime) {
                                oldest = entry.getKey();
                                oldestTime = time;
                            }
                        }
                    }
                }
                // The length is taken before delete, since a deleted file reports 0.
                size = sizeOf(oldest);
                oldest.delete();
                fileTimes.remove(oldest);
            }
            return size;
        }

        private long sizeOf(File file) {
            return file.length();
        }

    }

    /**
     * Builds and reads the optional expiry header: a 13-digit millisecond write time, '-' at byte
     * 13, the lifetime in seconds, then one space before the value.
     */
    private static class ExpiryCodec {

        private static boolean isExpired(String str) {
            return isExpiredBytes(str.getBytes());
        }

        private static boolean isExpiredBytes(byte[] data) {
            String[] timeAndValue = splitHeader(data);
            if (timeAndValue != null && timeAndValue.length == 2) {
                String timeStr = timeAndValue[0];
                // Removes the leading zeros left by the 13-digit padding before parsing.
                while (timeStr.startsWith("0")) {
                    timeStr = timeStr
                            .substring(1, timeStr.length());
                }
                Long saveTime;
                Long deleteAfter;
                try {
                    saveTime = Long.valueOf(timeStr);
                    deleteAfter = Long.valueOf(timeAndValue[1]);
                } catch (NumberFormatException e) {
                    return false;
                }
                // The lifetime is in seconds, hence the factor 1000. Example: saved at 5000 ms
                // with 60, the entry expires once the clock passes 65000.
                return System.currentTimeMillis() > saveTime + deleteAfter * 1000;
            }
            return false;
        }

        private static String withTimestamp(int saveTime, String str) {
            String time = buildTimestamp(saveTime);
            return time + str;
        }

        private static String stripTimestamp(final String str) {
            // The header is ASCII, so the byte positions checked match the char index of the first
            // space. Example: "0000000005000-60 hi there" gives "hi there", because only the first
            // space ends the header.
            if (str != null && hasTimestampHeader(str.getBytes()))
                return str.substring(str.indexOf(' ') + 1, str.length());
            else
                return str;
        }

        private static boolean hasTimestampHeader(byte[] data) {
            // Requires more than 15 bytes, '-' at index 13 and the first space after index 14, so
            // at least one lifetime digit sits between them.
            return data != null && data.length > 15 && data[13] == '-'
                    && indexOf(data, ' ') > 14;
        }

        private static String[] splitHeader(byte[] data) {
            if (!hasTimestampHeader(data)) return null;

            int sp = indexOf(data, ' ');
            // Bytes 0 to 12 are the time, and bytes 14 up to the space are the lifetime.
            // hasTimestampHeader has already placed that space beyond index 14.
            String time = new String(copyOfRange(data, 0, 13));
            String duration = new String(copyOfRange(data, 14, sp));
            return new String[]{time, duration};
        }

        /**
         * Compares each byte with the char, which can only match single-byte characters. Returns
         * the first position, or -1 when there is none.
         */
        private static int indexOf(byte[] data, char ch) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == ch) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Works like Arrays.copyOfRange: it throws when from is greater than to, and pads with
         * zero bytes when to passes the array end.
         */
        private static byte[] copyOfRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0,
                    Math.min(original.length - from, newLength));
            return copy;
        }

        private static String buildTimestamp(int second) {
            String timestamp = System.currentTimeMillis() + "";
            // Pads to 13 digits so the '-' lands at index 13, where hasTimestampHeader looks for
            // it.
            while (timestamp.length() < 13) {
                timestamp = "0" + timestamp;
            }
            return timestamp + "-" + second + " ";
        }
    }
}
