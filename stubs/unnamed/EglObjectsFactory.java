/* Stand-in for Media3's GL objects provider. */
package unnamed;

import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * Only createWindowSurface throws here, unlike Media3's provider, whose methods all may.
 */
public interface EglObjectsFactory {
    EGLContext createContext(EGLDisplay display, int version, int[] attributes);

    EGLSurface createWindowSurface(EGLDisplay display, Object surface, int colorTransfer, boolean useDefaultAttributes)
            throws EglSurfaceException;

    EGLSurface makeSurfaceless(EGLContext context, EGLDisplay display);

    FramebufferTexture createFramebuffer(int textureId, int width, int height);

    void releaseAll(EGLDisplay display);
}
