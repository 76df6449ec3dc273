/*
 * Declares three drawing steps, each applied to a given Painter: a transform, an alpha-blended
 * rectangle fill, and a gradient fill.
 */
package unnamed;

public interface PainterBackend {
    void transform(Painter painter, float x, float y, float angle, float scaleX, float scaleY);

    void fillRect(Painter painter, int x, int y, int width, int height, int alpha);

    void fillGradient(Painter painter, int x, int y, int width, int height, int fromColor, int toColor, boolean horizontal);
}
