package com.taltalia.bell.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Size-bounded disk cache in one directory. Each entry holds valueCount files named key.index; the
 * least recently used entries are deleted once the total passes maxSize. The journal keeps the
 * app version, the value count and the keys in use order; another version or count empties the
 * cache on open.
 */
public final class DiskLruCache {
    private static final String JOURNAL = "journal";
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private String header;
    private long size;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);
    private final Set<String> editing = new HashSet<>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        cache.header = appVersion + " " + valueCount;
        directory.mkdirs();
        File journal = new File(directory, JOURNAL);
        boolean valid = false;
        if (journal.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(journal))) {
                valid = cache.header.equals(reader.readLine());
                for (String key = reader.readLine(); valid && key != null; key = reader.readLine()) {
                    cache.load(key);
                }
            }
        }
        if (!valid) {
            for (File file : directory.listFiles()) {
                file.delete();
            }
        }
        cache.flush();
        return cache;
    }

    private void load(String key) {
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File file = getFile(key, i, false);
            if (!file.exists()) {
                return;
            }
            length += file.length();
        }
        entries.put(key, length);
        size += length;
    }

    private File getFile(String key, int index, boolean temp) {
        return new File(directory, key + "." + index + (temp ? ".tmp" : ""));
    }

    /**
     * Null when there is no complete entry for key.
     */
    public synchronized Snapshot get(String key) throws IOException {
        if (entries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        for (int i = 0; i < valueCount; i++) {
            ins[i] = new FileInputStream(getFile(key, i, false));
        }
        return new Snapshot(ins);
    }

    /**
     * Null while another edit of the same key is open.
     */
    public synchronized Editor edit(String key) {
        return editing.add(key) ? new Editor(key) : null;
    }

    public synchronized void flush() throws IOException {
        try (Writer writer = new FileWriter(new File(directory, JOURNAL))) {
            writer.write(header + "\n");
            for (String key : entries.keySet()) {
                writer.write(key + "\n");
            }
        }
    }

    private synchronized void commit(String key) {
        editing.remove(key);
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
        }
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File temp = getFile(key, i, true);
            File file = getFile(key, i, false);
            if (temp.exists()) {
                file.delete();
                temp.renameTo(file);
            }
            length += file.length();
        }
        entries.put(key, length);
        size += length;
        Iterator<Map.Entry<String, Long>> eldest = entries.entrySet().iterator();
        while (size > maxSize && eldest.hasNext()) {
            Map.Entry<String, Long> victim = eldest.next();
            size -= victim.getValue();
            eldest.remove();
            for (int i = 0; i < valueCount; i++) {
                getFile(victim.getKey(), i, false).delete();
            }
        }
    }

    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(getFile(key, index, true));
        }

        /**
         * Publishes the written values; the streams need not be closed first.
         */
        public void commit() {
            DiskLruCache.this.commit(key);
        }
    }
}
