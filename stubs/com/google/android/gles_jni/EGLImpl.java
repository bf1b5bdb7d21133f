/*
 * Answers every EGL10 call with success from handles made in Java and never touches a driver,
 * whereas the device's EGLImpl passes each call to native EGL, which can fail.
 */
package com.google.android.gles_jni;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL (android-all's EGLImpl loads a native library in its static init,
 * which fails on the JVM). Plain Java: it hands out handles for one display, one config (RGBA 8888,
 * no depth, window and pbuffer surfaces, GL ES 1 and 2) and any number of contexts and surfaces,
 * tracks which are current, and always succeeds. No pixels exist; swapping buffers does nothing.
 */
public class EGLImpl implements EGL10
{
	private static final EGLDisplayImpl display = new EGLDisplayImpl(1);
	private static final EGLConfigImpl config = new EGLConfigImpl(1);
	private long nextHandle = 1;
	/**
	 * The current context, display and surfaces are held in this one instance for every thread,
	 * whereas EGL keeps them per calling thread.
	 */
	private EGLContext currentContext = EGL_NO_CONTEXT;
	private EGLDisplay currentDisplay = EGL_NO_DISPLAY;
	private EGLSurface currentDraw = EGL_NO_SURFACE;
	private EGLSurface currentRead = EGL_NO_SURFACE;

	public EGLImpl()
	{
	}

	@Override
	public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay)
	{
		return display;
	}

	@Override
	public synchronized boolean eglInitialize(EGLDisplay display, int[] majorMinor)
	{
		if (majorMinor != null && majorMinor.length >= 2)
		{
			majorMinor[0] = 1;
			majorMinor[1] = 4;
		}

		return true;
	}

	@Override
	public synchronized boolean eglTerminate(EGLDisplay display)
	{
		return true;
	}

	@Override
	public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig)
	{
		// attribList is ignored and the single config always comes back, whereas EGL's
		// eglChooseConfig returns only configs matching the attributes, possibly none.
		return eglGetConfigs(display, configs, configSize, numConfig);
	}

	@Override
	public synchronized boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig)
	{
		int count = 1;

		if (configs != null)
		{
			count = Math.min(1, configSize);

			if (count > 0)
			{
				configs[0] = config;
			}
		}

		if (numConfig != null)
		{
			numConfig[0] = count;
		}

		return true;
	}

	@Override
	public synchronized boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
	{
		int result;

		switch (attribute)
		{
			case EGL_RED_SIZE:
			case EGL_GREEN_SIZE:
			case EGL_BLUE_SIZE:
			case EGL_ALPHA_SIZE:
				result = 8;
				break;
			case EGL_BUFFER_SIZE:
				result = 32;
				break;
			case EGL_DEPTH_SIZE:
			case EGL_STENCIL_SIZE:
			case EGL_SAMPLES:
			case EGL_SAMPLE_BUFFERS:
				result = 0;
				break;
			case EGL_CONFIG_CAVEAT:
				result = EGL_NONE;
				break;
			case EGL_CONFIG_ID:
				result = 1;
				break;
			case EGL_SURFACE_TYPE:
				result = EGL_WINDOW_BIT | EGL_PBUFFER_BIT;
				break;
			case EGL_RENDERABLE_TYPE:
				result = EGL14.EGL_OPENGL_ES_BIT | EGL14.EGL_OPENGL_ES2_BIT;
				break;
			case EGL_NATIVE_RENDERABLE:
				result = EGL14.EGL_TRUE;
				break;
			default:
				return false;
		}

		value[0] = result;
		return true;
	}

	@Override
	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList)
	{
		return new EGLContextImpl(nextHandle++);
	}

	@Override
	public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context)
	{
		if (context == currentContext)
		{
			currentContext = EGL_NO_CONTEXT;
		}

		return true;
	}

	@Override
	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList)
	{
		return new EGLSurfaceImpl(nextHandle++);
	}

	@Override
	public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList)
	{
		return new EGLSurfaceImpl(nextHandle++);
	}

	@Override
	public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList)
	{
		return new EGLSurfaceImpl(nextHandle++);
	}

	@Override
	public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface)
	{
		if (surface == currentDraw)
		{
			currentDraw = EGL_NO_SURFACE;
		}

		if (surface == currentRead)
		{
			currentRead = EGL_NO_SURFACE;
		}

		return true;
	}

	@Override
	public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
	{
		currentDisplay = context == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : display;
		currentDraw = draw;
		currentRead = read;
		currentContext = context;
		return true;
	}

	@Override
	public synchronized EGLContext eglGetCurrentContext()
	{
		return currentContext;
	}

	@Override
	public synchronized EGLDisplay eglGetCurrentDisplay()
	{
		return currentDisplay;
	}

	@Override
	public synchronized EGLSurface eglGetCurrentSurface(int readdraw)
	{
		return readdraw == EGL_READ ? currentRead : currentDraw;
	}

	@Override
	public synchronized boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value)
	{
		if (attribute == EGL_CONFIG_ID)
		{
			value[0] = 1;
			return true;
		}

		return false;
	}

	/**
	 * Surfaces here have no pixels and no size: only the config id is known.
	 */
	@Override
	public synchronized boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value)
	{
		if (attribute == EGL_CONFIG_ID)
		{
			value[0] = 1;
			return true;
		}

		return false;
	}

	@Override
	public synchronized String eglQueryString(EGLDisplay display, int name)
	{
		switch (name)
		{
			case EGL_VENDOR:
				return "stand-in";
			case EGL_VERSION:
				return "1.4 stand-in";
			case EGL_EXTENSIONS:
				return "";
			default:
				return null;
		}
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
	{
		return true;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap)
	{
		return true;
	}

	@Override
	public int eglGetError()
	{
		// Always EGL_SUCCESS here, whereas EGL reports the error of the last failed call on the
		// thread.
		return EGL_SUCCESS;
	}

	@Override
	public boolean eglReleaseThread()
	{
		return true;
	}

	@Override
	public boolean eglWaitGL()
	{
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget)
	{
		return true;
	}
}
