// Stand-in for Minecraft 1.20.1's MethodsReturnNonnullByDefault: package annotation, return values are non-null.
package net.minecraft;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PACKAGE, ElementType.TYPE})
public @interface MethodsReturnNonnullByDefault {
}
