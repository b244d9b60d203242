/*
 * Method annotation retained at runtime. When it is placed on an MBean interface method, JMX
 * copies its two values into the descriptor under descriptionResourceBundleBaseName and
 * descriptionResourceKey, naming the bundle and key for a localized description.
 */
package com.dorlatro.jmx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.management.DescriptorKey;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Description
{
	@DescriptorKey ("descriptionResourceBundleBaseName")
	String bundleName() default "";

	@DescriptorKey ("descriptionResourceKey")
	String key() default "";
}
