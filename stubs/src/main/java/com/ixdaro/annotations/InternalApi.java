// Stand-in for the host framework's annotation: marks an API as internal, nothing reads it here.
package com.ixdaro.annotations;

/** Marks an API that is internal to the framework. */
public @interface InternalApi {

  /** The version since which the API exists. */
  String since();
}
