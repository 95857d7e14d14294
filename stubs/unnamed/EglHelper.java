/* Stand-in for Media3's GL and EGL helpers (a plain device stand-in: thin calls into EGL14 and GLES20). */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

public final class EglHelper {
    private static final int EGL_GL_COLORSPACE_KHR = 0x309D;

    public static final int[] CONFIG_RGBA_8888 = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 8,
        EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE};
    public static final int[] CONFIG_RGBA_1010102 = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 10,
        EGL14.EGL_GREEN_SIZE, 10, EGL14.EGL_BLUE_SIZE, 10, EGL14.EGL_ALPHA_SIZE, 2, EGL14.EGL_NONE};
    public static final int[] SURFACE_ATTRIBUTES_NONE = {EGL14.EGL_NONE};
    public static final int[] SURFACE_ATTRIBUTES_PQ = {EGL_GL_COLORSPACE_KHR, 0x3340, EGL14.EGL_NONE};
    public static final int[] SURFACE_ATTRIBUTES_HLG = {EGL_GL_COLORSPACE_KHR, 0x3540, EGL14.EGL_NONE};

    private EglHelper() {
    }

    public static void checkEglError(String message) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            // Media3 throws GlException here; this stub throws IllegalStateException instead.
            throw new IllegalStateException(message + ", error code: 0x" + Integer.toHexString(error));
        }
    }

    public static void checkGlError() {
        // Reads one GL error, where Media3 drains every pending error into the message, and throws
        // IllegalStateException, not GlException.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new IllegalStateException("GL error: 0x" + Integer.toHexString(error));
        }
    }

    public static boolean hasExtension(String name) {
        String extensions = EGL14.eglQueryString(EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY), EGL14.EGL_EXTENSIONS);
        return extensions != null && extensions.contains(name);
    }

    public static boolean isPqSupported() {
        return hasExtension("EGL_EXT_gl_colorspace_bt2020_pq");
    }

    public static EGLConfig chooseConfig(EGLDisplay display, int[] attributes) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            throw new IllegalStateException("No EGL config matches the attributes");
        }
        return configs[0];
    }

    public static EGLContext createEglContext(EGLContext shared, EGLDisplay display, int version, int[] configAttributes) {
        // Unlike Media3, the version isn't checked to be 2 or 3.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(display, chooseConfig(display, configAttributes), shared, contextAttributes, 0);
        checkEglError("Error creating an EGL context");
        return context;
    }

    /**
     * Media3 also releases the thread and terminates the display; this stops after destroying the
     * context.
     */
    public static void destroyEglContext(EGLContext context, EGLDisplay display) {
        if (context == null) {
            return;
        }
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        checkEglError("Error releasing context");
        EGL14.eglDestroyContext(display, context);
        checkEglError("Error destroying context");
    }

    /** Makes context current without a window: with no surface where EGL allows it, else on a 1x1 pbuffer. */
    public static EGLSurface createPlaceholderSurface(EGLContext context, EGLDisplay display) {
        EGLSurface surface = hasExtension("EGL_KHR_surfaceless_context") ? EGL14.EGL_NO_SURFACE
                : EGL14.eglCreatePbufferSurface(display, chooseConfig(display, CONFIG_RGBA_8888),
                        new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        checkEglError("Error making the context current");
        return surface;
    }
}
