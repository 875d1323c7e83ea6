// Stand-in for the host's loading parameters, which no part of this library reads.
package io.vallarel.loading.impl;

/** Parameters of a load that are common to all data tables. */
public class LoadingParams {}
