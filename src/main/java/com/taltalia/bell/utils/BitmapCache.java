/*
 * Two-level bitmap cache for images named by a URL or file path: an in-memory LRU keyed by the
 * string itself and a disk LRU keyed by its MD5. loadBitmap returns a memory hit at once. On a
 * miss it pushes a LoadTask onto both a stack and a queue and, if no loop is running, sets loading
 * and starts startTaskLoop on the shared CachedExecutor pool. Each task reads the disk cache or
 * decodes the source, posts the bitmap to its Handler as message 2, and then stores it in both
 * caches. After each task the loop posts message 1, and the handler clears loading once taskQueue
 * is empty, which ends the loop.
 */
package com.taltalia.bell.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.collection.LruCache;

import com.extel.extelconnect.R;
import com.jakewharton.disklrucache.DiskLruCache;
import com.taltalia.core.util.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {
    /**
     * Static, but assigned only in the constructor, which getInstance runs once.
     */
    private static LruCache<String, Bitmap> memoryCache;

    private DiskLruCache diskCache;
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private static BitmapCache instance;
    /**
     * Replaced on every loadBitmap call. The loop sends message 1 to whichever handler was
     * assigned last, while each LoadTask keeps the handler from its own call for message 2.
     */
    Handler handler;
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * The stack gives the loop newest-first order. The queue counts outstanding tasks, so the
     * handler can tell when all of them have finished.
     */
    private Stack<LoadTask> taskStack = new Stack<>();
    private Queue<LoadTask> taskQueue = new LinkedList<>();
    /**
     * Volatile because it is cleared on the handler's thread and read by the loop on a pool
     * thread.
     */
    private volatile boolean loading = false;
    private Context context;

    @SuppressLint("NewApi")
    private BitmapCache(Context context) {
        this.context = context;
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is in bytes because sizeOf reports bytes; for example, a 256 MB heap gives a
        // 32 MB cache.
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return getBitmapSize(key, value);
            }

            protected int getBitmapSize(String key, Bitmap value) {
                // From KitKat on, this counts the whole allocated buffer. Earlier versions use row
                // bytes times height, so a 100x100 ARGB_8888 bitmap gives 400 * 100 = 40000.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return value.getAllocationByteCount();
                }
                return value.getRowBytes() * value.getHeight();
            }
        };
        initDiskCache(context);
    }

    public void initDiskCache(Context context) {
        File dirFile = getCacheDirectory(context, "fileManage");
        if (dirFile != null) {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            try {
                // One value per entry, a 10 MB limit, and the app version code as the cache
                // version, so DiskLruCache discards the old cache after an upgrade. If opening
                // fails, diskCache stays null and every disk method does nothing.
                diskCache = DiskLruCache.open(dirFile, AppUtils.getVersionCode(context), 1, 10 * 1024
                        * 1024);
            } catch (IOException e) {
                Logger.logThrowable(e);
            }
        }
    }

    /**
     * Only the context from the first call is kept; later calls ignore theirs.
     */
    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the shared cached pool while loading is true. Tasks are popped newest first, so the
     * latest request loads first. When idle it polls every 50 ms. A loop that has not yet seen
     * loading cleared may run beside a new one, so the check and the pop are done together.
     */
    public void startTaskLoop() {
        CachedExecutor.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                while (loading) {
                    LoadTask task = null;
                    synchronized (taskStack) {
                        if (taskStack.size() > 0) {
                            task = taskStack.pop();
                        }
                    }
                    if (task != null) {
                        runTask(task);
                        Message msg = handler.obtainMessage(1, task);
                        handler.sendMessage(msg);
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            Logger.logThrowable(e);
                        }
                    }
                }
            }
        });
    }

    private void runTask(LoadTask task) {
        task.run();
    }

    /**
     * Returns the memory hit or null; on null, the callback later receives the loaded bitmap,
     * which may itself be null. The Handler binds to the calling thread's Looper, so callers need
     * one.
     */
    public Bitmap loadBitmap(int type, final String url, Point size, final BitmapCallback callback) {
        Bitmap result = getMemory(url);
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        LoadTask task = (LoadTask) msg.obj;
                        taskQueue.remove(task);
                        // While other tasks remain queued, the message is reposted. Only an empty
                        // queue clears loading and so stops the loop.
                        if (taskQueue.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(1, task));
                        } else if (taskQueue.size() == 0) {
                            loading = false;
                            handler.removeMessages(1);
                        }
                        break;
                    case 2:
                        callback.onBitmapLoaded((Bitmap) msg.obj, url);
                        break;
                }
            }
        };

        if (result == null) {
            LoadTask task = new LoadTask(url, type, handler, size);
            taskStack.push(task);
            taskQueue.add(task);
            // Only the first miss starts a loop. Later misses are pushed onto the stack, which the
            // running loop drains.
            if (!loading) {
                loading = true;
                startTaskLoop();
            }
        }
        return result;
    }

    private void putBitmap(String url, Bitmap bitmap) {
        // A failed decode yields null, so nothing is cached for it.
        if (null == url || bitmap == null) {
            return;
        }

        putMemory(url, bitmap);
        putDisk(url, bitmap);
    }

    public void putMemory(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    public void putDisk(String url, Bitmap bitmap) {
        if (diskCache == null) {
            return;
        }
        String key = AppUtils.md5(url);
        DiskLruCache.Editor editor = null;
        OutputStream out = null;

        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            // An existing entry is left as written. Only its stream is closed.
            if (snapshot == null) {
                editor = diskCache.edit(key);
                if (editor != null) {
                    out = editor.newOutputStream(0);
                    bitmap.compress(compressFormat, 98, out);
                    editor.commit();
                    out.flush();
                    out.close();
                    flushDisk();
                }
            } else {
                snapshot.getInputStream(0).close();
            }
        } catch (IOException e) {
            Logger.logThrowable(e);
            // Recreates the directory in case it was deleted while the cache was open.
            File dirFile = getCacheDirectory(context, "fileManage");
            if (dirFile != null && !dirFile.exists()) {
                dirFile.mkdirs();
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException | IllegalStateException e) {
            }
        }
    }

    public void flushDisk() {
        if (diskCache != null) {
            try {
                diskCache.flush();
            } catch (IOException e) {
                Logger.logThrowable(e);
            }
        }
    }

    private Bitmap getMemory(String url) {
        return memoryCache.get(url);
    }

    private Bitmap decodeSampledFile(String url, int sampleWidth, int sampleHeight) {
        // A zero width or height means decoding at full size.
        if (sampleHeight == 0 || sampleWidth == 0) {
            return BitmapFactory.decodeFile(url);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);

        options.inSampleSize = calculateInSampleSize(options, sampleWidth, sampleHeight);

        // RGB_565 uses 2 bytes per pixel instead of the default 4, at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(url, options);
    }

    private Bitmap decodeSampledResource(int resId, int sampleWidth, int sampleHeight) {
        if (sampleHeight == 0 || sampleWidth == 0) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, sampleWidth, sampleHeight);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int sampleWidth, int sampleHeight) {
        if (sampleWidth == 0 || sampleHeight == 0) {
            return 1;
        }

        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        // For a 2000x1000 image with sampleWidth and sampleHeight 500, the ratios are round(4)=4
        // and round(2)=2. The smaller, 2, is used.
        if (width > sampleWidth || height > sampleHeight) {
            final int widthRatio = Math.round((float) width / (float) sampleWidth);

            final int heightRatio = Math.round((float) height / (float) sampleHeight);

            // The result can be 0: for 2000x100 with 500x500, the ratios are 4 and round(0.2)=0.
            // BitmapFactory treats values below 1 as 1.
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }

    public class LoadTask implements Runnable {
        String url;
        int type;
        Handler handler;
        Point size;

        public LoadTask(String url, int type, Handler handler, Point size) {
            this.url = url;
            this.type = type;
            this.handler = handler;
            this.size = size;
        }

        public void run() {
            // Looks up the MD5 of the url in the disk cache first, before decoding the source.
            Bitmap bitmap = readDisk(url);
            boolean placeholder = false;
            if (bitmap == null) {
                // type 0 decodes a local file, type 1 falls back to the "no picture" drawable
                if (type == 0) {
                    bitmap = decodeSampledFile(url, size == null ? 0 : size.x, size == null ? 0 : size.y);
                } else if (type == 1) {
                    bitmap = AppUtils.getBitmap(url);
                    if (bitmap == null) {
                        placeholder = true;
                        bitmap = decodeSampledResource(R.drawable.friends_sends_pictures_no,
                                size == null ? 0 : size.x, size == null ? 0 : size.y);
                    }
                }
            }

            // Goes to the handler of the call that created this task, so that call's callback
            // receives the bitmap before it is cached. Types other than 0 and 1 send null.
            Message msg = handler.obtainMessage();
            msg.obj = bitmap;
            msg.what = 2;
            handler.sendMessage(msg);
            // A disk hit is re-put into memory; putDisk leaves the existing entry alone. The
            // "no picture" drawable is not cached, so the url is fetched again next time.
            if (!placeholder) {
                putBitmap(url, bitmap);
            }
        }

    }

    /**
     * Builds the path under the app's internal cache directory but does not create it.
     */
    public static File getCacheDirectory(Context context, String uniqueName) {
        String cacheDirPath = context.getCacheDir().getPath();
        return new File(cacheDirPath + File.separator + uniqueName);
    }

    public final Bitmap readDisk(String url) {
        if (url == null) {
            return null;
        }

        String key = AppUtils.md5(url);
        Bitmap bitmap = null;
        if (diskCache != null) {
            FileInputStream fis = null;
            try {
                DiskLruCache.Snapshot snapshot;
                snapshot = diskCache.get(key);
                if (snapshot == null) {
                    return null;
                }
                // Decodes straight from the entry's file descriptor.
                fis = (FileInputStream) snapshot.getInputStream(0);
                FileDescriptor fd = fis.getFD();
                if (fd != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(fd);
                }
            } catch (IOException e) {
                Logger.logThrowable(e);
            } catch (OutOfMemoryError e) {
                // An out-of-memory decode returns null, so LoadTask falls back to decoding the
                // source.
                System.gc();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    Logger.logThrowable(e);
                }
            }
        }

        return bitmap;
    }

    /**
     * Called on the thread of the Handler created in loadBitmap.
     */
    public interface BitmapCallback {
        public void onBitmapLoaded(Bitmap bitmap, String url);
    }
}
