package com.google.android.gles_jni;

/**
 * Stand-in for the device's GL binding, whose natives don't exist off a device: an empty class.
 */
public class GLImpl {
    public GLImpl() {
    }
}
