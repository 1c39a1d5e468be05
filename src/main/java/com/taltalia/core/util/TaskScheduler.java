/*
 * Runs a callback once on the Android main thread after a delay in whole seconds, using an RxJava
 * timer.
 */
package com.taltalia.core.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    /**
     * The timer emits once after the delay, and observeOn moves onNext to the main thread, so
     * onWait may touch views. The subscription is not kept, so the wait cannot be cancelled from
     * here.
     */
    public static void delay(int seconds, DelayCallback callback) {
        Observable.timer(seconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Long t) {
                callback.onWait();
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("onError " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public interface DelayCallback {
        void onWait();
    }
}
