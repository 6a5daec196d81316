/*
 * Names a Jackson ValueInstantiator subclass for a type or for another annotation; runtime
 * retention keeps it readable through reflection.
 */
package app.json;

import com.fasterxml.jackson.databind.deser.ValueInstantiator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.ANNOTATION_TYPE, ElementType.TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ValueInstantiatorUse {
    Class<? extends ValueInstantiator> value();
}
