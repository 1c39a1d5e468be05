/*
 * Shows files from two app folders, whose paths come from BellApplication, in a three-column
 * GridView built in code. All grid positions share one index: positions below images.size() are
 * snapshots and the rest index into videos. getCount, getItem, getView and the click handler all
 * split on images.size(). onResume refills both lists together and then notifies the adapter, so
 * positions only shift along with a data change. Picture tiles load through BitmapCache with a
 * callback, while video tiles take a bitmap straight from AppUtils.
 */
package com.taltalia.bell.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.taltalia.bell.activity.ImagePagerActivity;
import com.taltalia.bell.activity.PlayVideoActvity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.ImageEntity;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.utils.BitmapCache;
import com.taltalia.core.util.NetworkUtils;
import com.taltalia.core.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Files tab: thumbnails of the snapshots (picture files) in the image folder, then the recordings in the video
 * folder, each newest first. A snapshot opens ImagePagerActivity over all snapshots, a recording
 * opens PlayVideoActvity. The lists are read again whenever the tab is shown.
 */
public class FileFragment extends Fragment {
    /**
     * Sets both the grid's column count and the edge of each square tile.
     */
    private static final int COLUMNS = 3;
    /**
     * Typed as ArrayList so the whole list can go into the intent as one Serializable extra. It
     * holds only files that passed the picture check.
     */
    private final ArrayList<ImageEntity> images = new ArrayList<>();
    private final List<File> videos = new ArrayList<>();
    private FileAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(inflater.getContext());
        gridView.setNumColumns(COLUMNS);
        adapter = new FileAdapter(inflater.getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // For example, with 4 pictures and 2 videos, position 2 opens the pager at index 2 and
            // position 5 plays videos.get(1).
            if (position < images.size()) {
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                // The whole list is passed so the pager can move through every snapshot, starting
                // at the tapped one.
                intent.putExtra("image_urls", images);
                intent.putExtra("image_index", position);
                startActivity(intent);
            } else {
                File video = videos.get(position - images.size());
                Intent intent = new Intent(getActivity(), PlayVideoActvity.class);
                // The recording goes as a file Uri, with its file name under "num".
                intent.putExtra("uri", Uri.fromFile(video));
                intent.putExtra("num", video.getName());
                startActivity(intent);
            }
        });
        return gridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        BellApplication app = (BellApplication) requireActivity().getApplication();
        images.clear();
        // Rebuilt from disk on every resume, so files added or deleted since the last visit are
        // picked up.
        for (File file : listNewestFirst(app.getImageDir())) {
            // only pictures go to the pager; other files in the folder are left out
            if (NetworkUtils.isImageFile(file.getName())) {
                images.add(new ImageEntity(file.getAbsolutePath()));
            }
        }
        videos.clear();
        // Every regular file in the video folder is listed, with no type check.
        videos.addAll(listNewestFirst(app.getVideoDir()));
        adapter.notifyDataSetChanged();
    }

    private static List<File> listNewestFirst(String dir) {
        // Folders are skipped. listFiles returns null for a missing or unreadable folder, which
        // becomes an empty list.
        File[] files = new File(dir).listFiles(File::isFile);
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Sorted by modification time, newest first. Collections.sort is stable, so equal times
        // keep the order listFiles returned.
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    private class FileAdapter extends BaseAdapter {
        private final Context context;
        private final int size;

        FileAdapter(Context context) {
            this.context = context;
            // The tile edge is the screen width divided by 3 using integer division; for example,
            // 1080 px gives 360 px squares, and a remainder is dropped.
            this.size = ScreenUtils.getScreenWidth(context) / COLUMNS;
        }

        @Override
        public int getCount() {
            return images.size() + videos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns a path string rather than the entity or File, and getView casts it back.
            return position < images.size() ? images.get(position).getPath()
                    : videos.get(position - images.size()).getAbsolutePath();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is, so layout and scale type are set only on new cells.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = (String) getItem(position);
            // The tag records which path this cell currently shows, for the async callback to
            // compare against.
            imageView.setTag(path);
            if (position >= images.size()) {
                // The thumbnail comes back from the call itself, so no tag check is needed here.
                imageView.setImageBitmap(AppUtils.createVideoThumbnail(path));
            } else {
                // A recycled view may have moved on by the time the file is decoded.
                final ImageView target = imageView;
                // Whatever loadBitmap returns is shown at once, and the callback may replace it
                // with the decoded size × size bitmap later.
                imageView.setImageBitmap(BitmapCache.getInstance(context.getApplicationContext()).loadBitmap(0, path, new Point(size, size),
                        (bitmap, url) -> {
                            // The bitmap is dropped if the cell has since been rebound to another
                            // path, so a scrolled cell never shows a stale picture.
                            if (url.equals(target.getTag())) {
                                target.setImageBitmap(bitmap);
                            }
                        }));
            }
            return imageView;
        }
    }
}
