/*
 * Method-only marker annotation with SOURCE retention. It is discarded at compile time and cannot
 * be read at runtime.
 */
package club.zallalix.android.system;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface BackgroundThread {
}
