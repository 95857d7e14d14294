/* Stand-in for Media3's texture info: a texture, its framebuffer and size. */
package unnamed;

public final class FramebufferTexture {
    public final int textureId;
    public final int framebufferId;
    public final int width;
    public final int height;

    public FramebufferTexture(int textureId, int framebufferId, int width, int height) {
        this.textureId = textureId;
        this.framebufferId = framebufferId;
        this.width = width;
        this.height = height;
    }
}
