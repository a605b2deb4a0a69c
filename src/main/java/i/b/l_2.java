/*
 * Declares a documented method annotation kept at runtime, so reflection can read it, with one
 * optional string element named value.
 */
package i.b;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface l_2 {
    String value() default "";
}
