/*
 * Pages are built through newInstance, which stores the entity in the arguments Bundle so the
 * framework can recreate the fragment with the same picture. onCreateView reads it back and
 * decodes the whole file on the spot, at full size. A missing or undecodable file makes decodeFile
 * return null, leaving the page blank.
 */
package com.taltalia.bell.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.taltalia.bell.entity.ImageEntity;

/**
 * One page of ImagePagerActivity: the picture file of an ImageEntity, fitted to the screen.
 */
public class ImageFragmentFactory extends Fragment {
    /**
     * The argument key shared by newInstance and onCreateView.
     */
    private static final String KEY_IMAGE = "image";

    public static ImageFragmentFactory newInstance(ImageEntity image) {
        ImageFragmentFactory fragment = new ImageFragmentFactory();
        Bundle args = new Bundle();
        args.putSerializable(KEY_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageEntity image = (ImageEntity) requireArguments().getSerializable(KEY_IMAGE);
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        return imageView;
    }
}
