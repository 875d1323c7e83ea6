// Stand-in for the host framework's list of property names.
package com.ixdaro.properties.impl;

/** Names of the framework's properties. */
public final class IxdaRoProperty {

  /** When true, a JDBC fetch returns the fetching info of each topic. */
  public static final String PARSING_REPORT_ENABLED = "ixdaro.parsing.report.enabled";

  private IxdaRoProperty() {}
}
