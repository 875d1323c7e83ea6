// Stand-in for the host's data table plug-in interface.
package io.vallarel.loading;

import com.selsaren.jackson.impl.JacksonSerializer;

import io.vallarel.DataManager;
import io.vallarel.loading.impl.LoadingParams;

import java.util.Map;

/** Creates the data tables of one kind of source. */
public interface DataTableFactory<T> {

  T createTable(
      DataManager manager,
      String storeToFeed,
      LoadingParams loadingParams,
      Map<String, Object> sourceSpecificParams);

  /** Turns the source's parameters, as a map, into an object of {@code type}. */
  static <P> P deserializeMap(Map<String, Object> map, Class<P> type) {
    return JacksonSerializer.getObjectMapper().convertValue(map, type);
  }
}
