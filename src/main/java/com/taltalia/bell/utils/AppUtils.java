/*
 * Static helpers with no shared state, used across the app for connectivity checks, a check for an
 * su binary, app version lookup, date formatting and parsing, colour matrices, media type tests,
 * thumbnails, bitmap downloading and saving, MD5 hashing, and small view and dialog helpers. Most
 * methods stand alone. The internal calls are few: the video and image tests go through
 * getMimeType, md5 goes through toHexString, and the su check goes through runCommand. Every
 * method that takes a Context uses it only for that call and does not keep it.
 */
package com.taltalia.bell.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.core.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * Returns false when there is no connectivity service or no active network. Otherwise it
     * reports whether the active network is available, which is not the same as being connected.
     */
    static public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                return networkInfo.isAvailable();
            }
        }
    }

    /**
     * Looks only at the type of the active network. With no service or no active network it
     * returns false.
     */
    static public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
    }

    /**
     * Passes the result of the system Wi-Fi request straight back to the caller.
     */
    static public boolean setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Checks the fixed directories in order for an su binary, and the first one that exists
     * decides the result. It runs "ls -l" on that file and returns true when the listing is
     * non-empty. If no directory holds su, or any exception is thrown, the result is false.
     */
    static public boolean isDeviceRooted() {
        String[] paths = {
                "/system/xbin/",
                "/system/bin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/",
                "/su/bin/"
        };

        try {
            for (String path : paths) {
                // Each entry already ends with a slash, so "/system/bin/" becomes
                // "/system/bin/su".
                String currPath = path + "su";
                File suFile = new File(currPath);
                if (suFile.exists()) {
                    String listing = runCommand(new String[] { "ls", "-l", currPath });
                    Logger.error("isRooted=" + listing);
                    return !TextUtils.isEmpty(listing);
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
            Logger.error("error =" + e.getMessage());
        }

        return false;
    }

    /**
     * Joins the process's stdout lines with no separator, so the lines "a" and "b" give "ab". If
     * anything fails, it logs the error and returns whatever was read so far, which is empty when
     * the process never started.
     */
    private static String runCommand(String[] commands) {
        String ret = "";
        ProcessBuilder processBuilder = new ProcessBuilder(commands);

        try {
            Process process = processBuilder.start();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                ret += line;
            }
            process.getInputStream().close();
            process.destroy();
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        return ret;
    }

    /**
     * Falls back to 1 when the package cannot be found.
     */
    static public int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logThrowable(e);
        }
        return 1;
    }

    /**
     * Builds a new SimpleDateFormat on every call, using the default locale, so no formatter is
     * shared between threads.
     */
    static public String formatDate(Date date, String fmt) {
        SimpleDateFormat fmter = new SimpleDateFormat(fmt);
        return fmter.format(date);
    }

    /**
     * Returns null instead of throwing when the text does not match the pattern.
     */
    static public Date parseDate(String date, String fmt) {
        SimpleDateFormat fmter = new SimpleDateFormat(fmt);
        Date d = null;
        try {
            d = fmter.parse(date);
        } catch (ParseException e) {
            Logger.logThrowable(e);
        }
        return d;
    }

    /**
     * Scales R, G and B by 1+v and leaves alpha and the offsets alone. With v=0.5 a channel value
     * of 100 becomes 150; v=0 gives the identity, and v=-1 zeroes the colour channels.
     */
    static public ColorMatrix createContrastMatrix(float v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] {
                1 + v, 0, 0, 0, 0,
                0, 1 + v, 0, 0, 0,
                0, 0, 1 + v, 0, 0,
                0, 0, 0, 1, 0
        });
        return matrix;
    }

    /**
     * True when at least one activity on the device can handle the intent.
     */
    static public boolean isIntentResolvable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    static public String getMimeType(String name) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(name);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = "*/*";
        }
        return type;
    }

    static public boolean isVideoFile(String file) {
        String mineType = getMimeType(file);
        return mineType != null && mineType.startsWith("video/");
    }

    static public boolean isImageFile(String file) {
        String mineType = getMimeType(file);
        return mineType != null && mineType.startsWith("image/");
    }

    /**
     * Produces a mini-kind thumbnail. ThumbnailUtils can return null when the video cannot be
     * read.
     */
    static public Bitmap createVideoThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Downloads and decodes the picture at url; null when it cannot be read.
     */
    static public Bitmap getBitmap(String url) {
        // Try-with-resources closes the stream even when decoding fails. decodeStream returns null
        // for data that is not an image.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    /**
     * Hashes the bytes in the platform default charset and gives 32 lowercase hex characters. If
     * MD5 is unavailable it returns the decimal String.hashCode instead, which has a different
     * format and length.
     */
    static public String md5(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());
            byte[] hash = md.digest();
            return toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            int hashCode = value.hashCode();
            return String.valueOf(hashCode);
        }
    }

    static private String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff turns a negative byte into 0–255, so -1 becomes "ff". A single
            // digit is padded, so 10 gives "a" and then "0a", which keeps every byte at two
            // characters.
            String t = Integer.toHexString(0xff & data[i]);
            if (t.length() == 1) {
                sb.append('0');
            }
            sb.append(t);
        }

        return sb.toString();
    }

    /**
     * With fade set, it cross-fades from transparent to the bitmap over 300 ms. Without it, the
     * bitmap is set at once.
     */
    static public void setImageWithFade(ImageView imageView, Bitmap bitmap, boolean fade) {
        if (fade) {
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(bitmap)
            });
            transitionDrawable.setCrossFadeEnabled(true);
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(300);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Saves the picture as a JPEG in the app's image folder (the files tab), named
     * yyyyMMddHHmmssSSS_name. Returns the message to show: saved or failed.
     */
    public static String saveAlbum(Context context, Bitmap bitmap, String name) {
        String dir = ((BellApplication) context.getApplicationContext()).getImageDir();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // Adds ".jpeg" unless the name already ends with it. For example "door" becomes
        // "<stamp>_door.jpeg", and the millisecond stamp keeps quick repeated saves apart.
        String fileName = stamp + "_" + name + (name.endsWith(".jpeg") ? "" : ".jpeg");
        if (BitmapUtils.saveBitmap(bitmap, dir, fileName)) {
            return context.getString(R.string.DM_Pic_Saved);
        }
        // On failure it removes any partly written file so no broken image stays in the folder.
        new File(dir, fileName).delete();
        return context.getString(R.string.DM_Operation_Fail);
    }

    /**
     * Adds at most one centred spinner, found by its id, so repeated calls reuse the one already
     * there. A null layout does nothing.
     */
    public static void showProgressBar(RelativeLayout rlPreview, Context context) {
        if (rlPreview == null) {
            return;
        }
        ProgressBar progressBar = rlPreview.findViewById(R.id.progressbarid);
        if (progressBar == null) {
            progressBar = new ProgressBar(context);
            progressBar.setId(R.id.progressbarid);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar.setLayoutParams(lp);
            rlPreview.addView(progressBar);
        }
    }

    /**
     * Removes the spinner only when one with that id is present.
     */
    public static void hideProgressBar(RelativeLayout rlPreview) {
        ProgressBar progressBar = rlPreview.findViewById(R.id.progressbarid);
        if (progressBar != null) {
            rlPreview.removeView(progressBar);
        }
    }

    /**
     * On API 17 and above, it strips one pair of surrounding quotes, so "\"Home\"" becomes "Home".
     * Unquoted names, and every name on older versions, pass through unchanged.
     */
    public static String trimSsid(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        Logger.debug("ssid = " + ssid);
        return ssid;
    }

    /**
     * Uses the Material light alert theme from Lollipop on and the default dialog theme before
     * that.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            return new AlertDialog.Builder(context);
        }
    }
}
