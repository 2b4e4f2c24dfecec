package com.google.android.exoplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the ExoPlayer r1.2 library, which no registry here serves: the SurfaceView video is
 * drawn on. While the view has no valid surface of its own (a host without a compositor, such as
 * Robolectric, never makes one), its holder hands out the surface of an off-screen ImageReader,
 * so the player still has somewhere to draw and starts.
 */
public class VideoSurfaceView extends SurfaceView {

	/** Kept, so that its surface stays valid. */
	private ImageReader mOffscreenReader;

	public VideoSurfaceView(Context context) {
		super(context);
	}

	@Override
	public SurfaceHolder getHolder() {
		final SurfaceHolder holder = super.getHolder();
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getSurface")) return getSurface(holder);
						return method.invoke(holder, args);
					}
				});
	}

	private Surface getSurface(SurfaceHolder holder) {
		Surface surface = holder.getSurface();
		if (surface != null && surface.isValid()) return surface;
		if (mOffscreenReader == null) mOffscreenReader = ImageReader.newInstance(16, 9, PixelFormat.RGBA_8888, 2);
		return mOffscreenReader.getSurface();
	}
}
