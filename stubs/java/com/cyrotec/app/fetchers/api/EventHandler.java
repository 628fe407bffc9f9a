// Stand-in for the host app's plug-in SDK (not served): the host's page and click tracking aspect.
package com.cyrotec.app.fetchers.api;

import android.util.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import java.util.Arrays;

/**
 * Logs each join point it is handed and runs the advised code, returning its result.
 */
public class EventHandler {
    private static final String TAG = "EventHandler";
    private static final EventHandler instance = new EventHandler();

    public static EventHandler aspectOf() {
        return instance;
    }

    public Object onPageEvent(ProceedingJoinPoint joinPoint) {
        Log.d(TAG, "page " + joinPoint);
        return proceed(joinPoint);
    }

    public Object onInteractionEvent(ProceedingJoinPoint joinPoint) {
        Log.d(TAG, "interaction " + joinPoint);
        return proceed(joinPoint);
    }

    public Object logClick(ProceedingJoinPoint joinPoint) {
        Log.d(TAG, "click " + joinPoint);
        return proceed(joinPoint);
    }

    public void beforeException(JoinPoint joinPoint) {
        Log.d(TAG, "exception " + joinPoint + " " + Arrays.toString(joinPoint.getArgs()));
    }

    /**
     * Whatever the advised code throws leaves unchanged, without a throws clause.
     */
    private static Object proceed(ProceedingJoinPoint joinPoint) {
        try {
            return joinPoint.proceed();
        } catch (Throwable throwable) {
            throw EventHandler.<RuntimeException>sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
