/*
 * Bare GL only; the device's GLImpl adds GL10 and GL11.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's GL binding (android-all's GLImpl loads a native library in its static
 * init, which fails on the JVM). EGLContextImpl makes one per context and getGL hands it out; the
 * game never calls through it, since it draws with android.opengl.GLES11, whose calls do nothing
 * under Robolectric.
 */
public class GLImpl implements GL
{
	public GLImpl()
	{
	}
}
