/*
 * Plain holder tying an origin, a part array and flags to a model.
 */
package unnamed;

public final class SpriteDef {
   short originX;
   short originY;
   SpritePart[] parts;
   public SpriteModel model;
   byte flags;
}
