// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.scripting.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface APIVersion {
    int value();
}
