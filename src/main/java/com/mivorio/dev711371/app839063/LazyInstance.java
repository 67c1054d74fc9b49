/*
 * Creates its single private instance only when the nested holder class is first initialized.
 */
package com.mivorio.dev711371.app839063;

public final class LazyInstance {

    private static final class InstanceHolder {
        public static final LazyInstance INSTANCE = new LazyInstance();
    }

    private LazyInstance() {
    }
}
