/*
 * Stand-in for Icepick's Injector: Object is the base of the $$Icepick classes that save and
 * restore a target's @State fields (the base saves and restores nothing, ending the chain of
 * super calls), and Helper reads and writes those values in a Bundle under prefixed keys.
 */
package icepick;

import android.os.Bundle;

import java.util.Map;

public class Injector {

    private Injector() {
    }

    public static class Object<T> {

        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {

        private final String prefix;

        /**
         * Booleans are read and written here directly, so bundlers (for other types) is not kept.
         */
        public Helper(String prefix, Map<String, Bundler<?>> bundlers) {
            this.prefix = prefix;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(prefix + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(prefix + key, value);
        }
    }
}
