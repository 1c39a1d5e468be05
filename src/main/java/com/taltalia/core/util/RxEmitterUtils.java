/*
 * Ends an RxJava emitter with an Exception whose text is a message or a numeric code.
 */
package com.taltalia.core.util;

import io.reactivex.ObservableEmitter;

public class RxEmitterUtils {
    public static void emitError(ObservableEmitter emitter, String message) {
        // Skips disposed emitters, so onError is never sent to a subscriber that has already gone.
        if (!emitter.isDisposed()) {
            emitter.onError(new Exception(message));
        }
    }

    public static void emitError(ObservableEmitter emitter, int errorCode) {
        if (!emitter.isDisposed()) {
            // The code becomes the message text, so 404 becomes "404".
            emitter.onError(new Exception(String.valueOf(errorCode)));
        }
    }
}
