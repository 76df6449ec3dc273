/*
 * Base for drawables: draw() renders through drawAt at the origin with align 0.
 */
package unnamed;

public abstract class SceneElement {
  protected SceneElement() {
  }

  public void draw(Painter g) {
    drawAt(g, 0, 0, 0);
  }

  public int measure(int index, int[] out, int tag) {
    return 0;
  }

  public abstract void drawAt(Painter g, int x, int y, int align);
}
