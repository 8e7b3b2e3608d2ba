/*
 * Reports the device's maximum OpenGL ES texture size by reading GL_MAX_TEXTURE_SIZE through the
 * GLES 1.0 API. getOpgl chooses the path by API level. Below Lollipop the value is read directly,
 * so it depends on a GL context already being current on the calling thread. On Lollipop and above
 * a throwaway EGL display, pbuffer surface and ES 1 context are built and made current, the limit
 * is read, and everything is torn down again. Both paths log the value and return it.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class OpenGLOption {

    /**
     * The one-element array is the out-parameter that glGetIntegerv fills at offset 0.
     */
    private static int getGLESTextureLimitBelowLollipop() {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        L.i("opgl--" + maxTextureSize[0]);
        return maxTextureSize[0];
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static int getGLESTextureLimitEqualAboveLollipop() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // Attribute list for the config: an RGB colour buffer at level 0 that can back a pbuffer
        // surface, with EGL_NONE ending the key/value pairs.
        int[] attributes = new int[]{
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config, and the first one is used for both the surface and
        // the context.
        egl.eglChooseConfig(display, attributes, configs, configs.length, numConfigs);
        EGLConfig config = configs[0];
        // A 64x64 offscreen pbuffer is enough, because the surface only needs to exist so the
        // context can be made current; nothing is drawn to it.
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, new int[]{
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        });
        // Client version 1 matches the GLES10 query below.
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        });

        // glGetIntegerv reads from the context that is current on this thread, so this must come
        // before the query.
        egl.eglMakeCurrent(display, surface, surface, context);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // The context is unbound before the surface and context are destroyed, and the display is
        // terminated last.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        L.i("opgl--" + maxSize[0]);
        return maxSize[0];
    }

    /**
     * Lollipop (API 21) and above take the EGL path; older devices take the direct query.
     */
    public static int getOpgl() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getGLESTextureLimitEqualAboveLollipop()
                : getGLESTextureLimitBelowLollipop();
    }
}
