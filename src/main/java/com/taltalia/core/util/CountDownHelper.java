/*
 * Counts down from a set number of seconds and updates an optional TextView and a
 * CountdownListener once per second on the main thread. start resets the count and subscribes to
 * an RxJava interval. Each tick goes to handleTick, which decrements, notifies, and stops the
 * countdown at zero. totalSeconds must be set before start, while the listener is read on every
 * tick. release ends the countdown and drops the view reference.
 */
package com.taltalia.core.util;

import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CountDownHelper {

    private TextView textView;
    private CountdownListener listener;
    private Disposable disposable;

    private int remaining;
    private int totalSeconds;

    private boolean running;

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void start() {
        // Disposes any earlier interval first; otherwise two subscriptions would each decrement
        // remaining and the count would fall twice per second.
        stop();

        running = true;
        remaining = totalSeconds;

        if (textView != null) {
            textView.setText(String.valueOf(remaining));
        }

        // The first tick comes one second after start, not at once.
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long tick) {
                        handleTick(tick);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only logs; the count stops without onFinish.
                        Logger.logThrowable(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void stop() {
        Logger.info("stop");
        running = false;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void release() {
        Logger.info("release");
        stop();
        textView = null;
    }

    private void handleTick(Long tick) {
        Logger.debug("time = " + remaining);
        // A tick that reaches the main thread after stop is ignored.
        if (!running) {
            return;
        }

        remaining--;
        if (textView != null) {
            textView.setText(String.valueOf(remaining));
        }

        if (listener != null) {
            listener.onTick(remaining);
        }

        // Example: totalSeconds 3 gives onTick(2), onTick(1), onTick(0), then onFinish three
        // seconds after start; a total of 0 or less finishes on the first tick with onTick(-1).
        if (remaining <= 0) {
            stop();
            if (listener != null) {
                listener.onFinish();
            }
        }
    }


    public interface CountdownListener {
        void onFinish();
        void onTick(int remaining);
    }
}
