/*
 * Calls a method by name through reflection, with its parameter types given explicitly by TypedArg
 * pairs, and ignores any failure.
 */
package app.util;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;

class ReflectionUtils {
	/**
	 * A null object does nothing, and null typedArgs means a call with no arguments.
	 * getDeclaredMethod searches only the object's own runtime class and needs exact parameter
	 * types, and setAccessible lets private methods be called. Any Throwable, including one thrown
	 * by the method itself, is dropped.
	 */
	static void invokeMethod(@Nullable final Object object, @NonNull final String name, @Nullable final TypedArg... typedArgs) {
		if (object == null) {
			return;
		}
		try {
			@NonNull
			final Class<?>[] classes = typedArgs == null ? new Class<?>[0] : new Class<?>[typedArgs.length];
			@NonNull
			final Object[] objects = typedArgs == null ? new Object[0] : new Object[typedArgs.length];

			if (typedArgs != null) {
				for (@IntRange(from = 0) int i = 0, end = classes.length; i < end; i++) {
					classes[i] = typedArgs[i].getType();
					objects[i] = typedArgs[i].getValue();
				}
			}

			@NonNull
			final Method method = object.getClass().getDeclaredMethod(name, classes);

			method.setAccessible(true);
			method.invoke(object, objects);
		} catch (final Throwable ignored) {
		}
	}

	/**
	 * Keeps the declared parameter type apart from the value because the value may be null or
	 * boxed: passing 5 to a method that takes int needs int.class, not Integer.class.
	 */
	static final class TypedArg {
		@Nullable private final Object value;
		@NonNull private final Class<?> type;

		@SuppressWarnings("TypeMayBeWeakened")
		TypedArg(
			@Nullable final Object object,
			@NonNull final Class<?> cls
		) {
			value = object;
			type = cls;
		}

		@Nullable
		Object getValue() {
			return value;
		}

		@NonNull
		Class<?> getType() {
			return type;
		}
	}
}
