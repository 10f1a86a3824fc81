// Stand-in for the Google Mobile Ads VideoOptions (x_2) and its Builder (a_2: b start muted, a build).
package i4;

public class x_2 {
    private final boolean startMuted;

    private x_2(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class a_2 {
        private boolean startMuted;

        public a_2 b(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public x_2 a() {
            return new x_2(startMuted);
        }
    }
}
