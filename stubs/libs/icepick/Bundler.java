/*
 * Stand-in for Icepick's Bundler: puts a value of a type into a Bundle under a key and gets it
 * back, for types the helper does not handle itself.
 */
package icepick;

import android.os.Bundle;

public interface Bundler<T> {

    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
