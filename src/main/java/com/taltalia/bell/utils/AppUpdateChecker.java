/*
 * Tells the user when the Play Store lists a newer version of the app. fetchPlayVersion scrapes
 * the store page on an I/O thread and saves any non-empty result in ConfigPreferences on the main
 * thread. checkAppVersion later compares that saved value with a fixed local version and shows an
 * upgrade dialog. The check reads only what an earlier fetch stored, so until one succeeds it
 * returns silently.
 */
package com.taltalia.bell.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.extel.extelconnect.R;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.core.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 检查随app回来的云端版本号是否比本地版本号大，如果是就提示更新
 */
public class AppUpdateChecker {
    /**
     * The holder class creates the single instance on the first call.
     */
    public static AppUpdateChecker getInstance() {
        return InstanceHolder.instance;
    }

    private AppUpdateChecker() {}

    /**
     * 检查app更新
     */
    public void checkAppVersion(Activity activity) {
        Logger.info("checkAppVersion");
        boolean hasNewVersion = false;
        // An empty stored version means no fetch has succeeded yet, so nothing is shown.
        String pv = ConfigPreferences.getInstance().getPlayVersion();
        if (TextUtils.isEmpty(pv)) {
            return;
        }
        try {
            String[] pvList = pv.split("\\.");
            String[] cvList = "5.3.59.17".split("\\.");
            if (pvList.length >= 4 && cvList.length >= 4) {
                // 只比较第1、2、4段版本号
                int lvInt = Integer.parseInt(pvList[0]) * 10000 + Integer.parseInt(pvList[1]) * 1000 + Integer.parseInt(pvList[3]);
                int cvInt = Integer.parseInt(cvList[0]) * 10000 + Integer.parseInt(cvList[1]) * 1000 + Integer.parseInt(cvList[3]);
                Logger.info("latest: " + lvInt + " current: " + cvInt);
                if (lvInt > cvInt) {
                    hasNewVersion = true;
                }
            }
        } catch (Exception e) {
            // A non-numeric segment throws during parsing; it is only logged and no dialog is
            // shown.
            Logger.logThrowable(e);
        }
        if (!hasNewVersion) {
            return;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessageText(activity.getString(R.string.key_app_new_version_hint));
        dialog.setPositiveButton(activity.getString(R.string.K2692_upgrade), () -> dismissAndOpenStore(dialog, activity));
        dialog.setNegativeButton(activity.getString(R.string.CL_Cancel), dialog::dismiss);
        dialog.show();
    }

    private void dismissAndOpenStore(CustomDialog dialog, Activity activity) {
        dialog.dismiss();
        openStore(activity);
    }

    /**
     * 获取play版本号
     */
    public void fetchPlayVersion() {
        Logger.info("getAppPlayVersion");
        // Results arrive on the main thread, and the subscription is not kept, so a started fetch
        // cannot be cancelled.
        requestPlayVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String playVersion) {
                        Logger.info("play version: " + playVersion);
                        if (!TextUtils.isEmpty(playVersion)) {
                            ConfigPreferences.getInstance().setPlayVersion(playVersion);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logThrowable(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private Observable<String> requestPlayVersion() {
        // Observable.create routes the IOException thrown by the scrape to onError, which only
        // logs it.
        return Observable.create(AppUpdateChecker::fetchPlayVersionFromStore)
                .subscribeOn(Schedulers.io());
    }

    private static void fetchPlayVersionFromStore(ObservableEmitter<String> emitter) throws IOException {
        String googlePlayVersion = "";
        String googlePlayCurrentUrl = "https://play.google.com/store/apps/details?id=com.extel.extelconnect&hl=en";
        String userAgent = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";

        // Waits up to 30000 ms and sends a fixed desktop browser user agent.
        Document doc = Jsoup.connect(googlePlayCurrentUrl).timeout(30000).userAgent(userAgent)
                .referrer("http://www.google.com").get();

        if (doc != null) {
            // Each element whose own text contains "Current Version" is visited and every sibling
            // overwrites the result, so the last sibling of the last match wins. With no match, an
            // empty string is emitted and is not saved.
            Elements as = doc.getElementsContainingOwnText("Current Version");
            for (Element openElement : as) {
                if (openElement.siblingElements() != null) {
                    Elements spans = openElement.siblingElements();
                    for (Element spanElement : spans) {
                        googlePlayVersion = spanElement.text();
                    }
                }
            }
        }
        emitter.onNext(googlePlayVersion);
        emitter.onComplete();
    }

    private void openStore(Activity activity) {
        try {
            // Tries the market scheme bound to the Play Store package first; if nothing resolves
            // it, the same package-bound intent gets the web listing address instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // If either start throws, a plain web-listing intent with no package is tried so any
            // link handler can open it; a failure there is only logged.
            Logger.error(e.getMessage());
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (Exception e1) {
                Logger.error(e1.getMessage());
            }
        }
    }

    private static class InstanceHolder {
        private static final AppUpdateChecker instance = new AppUpdateChecker();
    }
}
