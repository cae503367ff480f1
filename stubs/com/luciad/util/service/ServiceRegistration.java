// Stand-in for the platform's ServiceRegistration: registers a class as a service of the given class and priority.
package com.luciad.util.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceRegistration {

  Class<?> serviceClass();

  int priority();
}
