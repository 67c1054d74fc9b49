package com.mivorio.dev711371.app839063;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound service of this process to its clients. The reference is weak, so a client may
 * find the service already gone.
 */
public class LocalBinder<S> extends Binder {

    /**
     * get() returns null once the service has been collected, so clients check it before use.
     */
    public final WeakReference<S> serviceReference;

    public LocalBinder(S service) {
        serviceReference = new WeakReference<>(service);
    }
}
