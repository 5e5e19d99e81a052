/*
 * Stand-in for Icepick's State annotation: marks a field whose value is kept in the saved
 * instance state. The app's committed $$Icepick classes do the saving; nothing processes this.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
