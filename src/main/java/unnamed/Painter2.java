package unnamed;

public interface Painter2 {
    void transform(Painter painter, float f, float f2, float f3, float f4, float f5);

    void fillRect(Painter painter, int i, int i2, int i3, int i4, int i5);

    void fillGradient(Painter painter, int i, int i2, int i3, int i4, int i5, int i6, boolean z);
}
