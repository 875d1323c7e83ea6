// Stand-in for the host framework's property registry: reads the JVM's system properties.
package com.ixdaro.properties;

/** Reads the framework's properties. */
public final class PropertyRegistry {

  private PropertyRegistry() {}

  /** The property's value as a boolean, or {@code defaultValue} when it is not set. */
  public static boolean getBoolean(String property, boolean defaultValue) {
    final String value = System.getProperty(property);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }
}
