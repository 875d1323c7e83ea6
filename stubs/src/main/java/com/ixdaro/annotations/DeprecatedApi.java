// Stand-in for the host framework's annotation: documents a deprecation, nothing reads it here.
package com.ixdaro.annotations;

/** Documents when and why a deprecated API goes away. */
public @interface DeprecatedApi {

  /** The version that removes the API. */
  String forRemoval();

  /** Why the API is deprecated and what to use instead. */
  String rationale();
}
