// Stand-in for the ads SDK's feature flags; its ads flag is off, so loads take the direct path.
package adcore;

public class FeatureFlags {

    public static final Flag adsFlag = new Flag(false);

    public static final class Flag {

        private final boolean value;

        Flag(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }
}
