// Stand-in for the GalleryFinal photo picker library (own code): the picker's option switches, kept
// as set; a plain picker needs none of them.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    final boolean[] options;

    private FunctionConfig(boolean[] options) {
        this.options = options;
    }

    public static class Builder {
        private final boolean[] options = new boolean[8];

        private Builder set(int index, boolean value) {
            options[index] = value;
            return this;
        }

        public Builder a(boolean value) { return set(0, value); }
        public Builder b(boolean value) { return set(1, value); }
        public Builder c(boolean value) { return set(2, value); }
        public Builder d(boolean value) { return set(3, value); }
        public Builder e(boolean value) { return set(4, value); }
        public Builder f(boolean value) { return set(5, value); }
        public Builder g(boolean value) { return set(6, value); }
        public Builder h(boolean value) { return set(7, value); }

        public FunctionConfig build() {
            return new FunctionConfig(options.clone());
        }
    }
}
