// Stand-in for the GalleryFinal photo picker library (own code): the picker's look, kept as set. The
// picker draws a(Drawable) while a thumbnail loads and titles itself in colour c(int); the other
// values have no plain use in it.
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class ThemeConfig {
    final Drawable defaultDrawable;
    final Drawable drawableB;
    final int titleColor;
    final int[] colors;

    private ThemeConfig(Builder builder) {
        defaultDrawable = builder.defaultDrawable;
        drawableB = builder.drawableB;
        titleColor = builder.titleColor;
        colors = builder.colors.clone();
    }

    public static class Builder {
        private Drawable defaultDrawable;
        private Drawable drawableB;
        private int titleColor;
        // a, b, d and g(int), in that order
        private final int[] colors = new int[4];

        public Builder a(Drawable drawable) {
            defaultDrawable = drawable;
            return this;
        }

        public Builder b(Drawable drawable) {
            drawableB = drawable;
            return this;
        }

        public Builder c(int color) {
            titleColor = color;
            return this;
        }

        private Builder set(int index, int value) {
            colors[index] = value;
            return this;
        }

        public Builder a(int value) { return set(0, value); }
        public Builder b(int value) { return set(1, value); }
        public Builder d(int value) { return set(2, value); }
        public Builder g(int value) { return set(3, value); }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
