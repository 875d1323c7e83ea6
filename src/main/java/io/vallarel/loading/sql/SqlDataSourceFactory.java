/*
 * Creates SqlDataTable instances for the JDBC key, passing the manager, target store and loading
 * parameters through unchanged.
 */
package io.vallarel.loading.sql;

import io.vallarel.DataManager;
import io.vallarel.loading.DataTableFactory;
import io.vallarel.loading.impl.LoadingParams;

import java.util.Map;

/** Factory for the SQL {@link DataTable}. */
public class SqlDataSourceFactory implements DataTableFactory<SqlDataTable> {

  public static final String KEY = "JDBC";

  public String getKey() {
    return KEY;
  }

  @Override
  public SqlDataTable createTable(
      final DataManager manager,
      final String storeToFeed,
      final LoadingParams loadingParams,
      final Map<String, Object> sourceSpecificParams) {
    // The untyped source-specific map is converted into SqlLoadingParams by
    // DataTableFactory.deserializeMap before the table receives it.
    return new SqlDataTable(
        manager,
        storeToFeed,
        loadingParams,
        DataTableFactory.deserializeMap(sourceSpecificParams, SqlLoadingParams.class));
  }
}
