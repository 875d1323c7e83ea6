package io.vallarel.loading.sql;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.ixdaro.source.jdbc.api.calculator.DoubleArrayJdbcColumnCalculator;
import com.ixdaro.source.jdbc.api.calculator.FloatArrayJdbcColumnCalculator;
import com.ixdaro.source.jdbc.api.calculator.IntegerArrayJdbcColumnCalculator;
import com.ixdaro.source.jdbc.api.calculator.JsonDoubleArrayJdbcColumnCalculator;
import com.ixdaro.source.jdbc.api.calculator.JsonFloatArrayJdbcColumnCalculator;
import com.ixdaro.source.jdbc.api.calculator.JsonIntegerArrayJdbcColumnCalculator;
import com.ixdaro.source.jdbc.api.calculator.JsonLongArrayJdbcColumnCalculator;
import com.ixdaro.source.jdbc.api.calculator.LongArrayJdbcColumnCalculator;
import com.ixdaro.tech.jdbc.internal.types.ExternalFieldDescriptor;
import com.ixdaro.tech.jdbc.internal.types.TypeMatcher;
import com.ixdaro.type.IFieldType;
import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.msg.jdbc.IConnectionSupplier;
import com.selsaren.store.ExtendedContentType;
import com.quartetfs.fwk.IPair;
import com.quartetfs.fwk.impl.Pair;

import io.vallarel.impl.SchemaBuilder;
import io.vallarel.loading.Type;
import io.vallarel.loading.impl.Store;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

@SuppressWarnings("nullness")
public class JdbcDiscovery {

  private static final Logger LOG = Logger.getLogger(JdbcDiscovery.class.getName());

  /** Map {@link DataType}s to supported Vallarel types. */
  // Non-exhaustive List - Add type when it's deemed useful for Vallarel
  public static final Map<String, Type> INFERRED_TYPES = createInferredTypesMap();

  /**
   * Used when the driver reports a bare ARRAY type name or an element type that none of the
   * prefixes match.
   */
  private static final Type DEFAULT_ARRAY_TYPE = Type.DOUBLE_ARRAY;

  /**
   * Keys are Class.getName() values, so primitives are keyed "long", "int" and so on; both
   * primitive and boxed forms are listed because the lookup uses whatever data class TypeMatcher
   * infers.
   */
  private static Map<String, Type> createInferredTypesMap() {
    final Map<String, Type> mapping = new HashMap<>();

    // Primitive types
    mapping.put(boolean.class.getName(), Type.BOOLEAN);
    // Every numeric type maps to a nullable Vallarel type so SQL NULLs can be stored; short and byte
    // widen to integer.
    mapping.put(long.class.getName(), Type.NULLABLE_LONG);
    mapping.put(float.class.getName(), Type.NULLABLE_FLOAT);
    mapping.put(short.class.getName(), Type.NULLABLE_INTEGER);
    mapping.put(int.class.getName(), Type.NULLABLE_INTEGER);
    mapping.put(byte.class.getName(), Type.NULLABLE_INTEGER);
    mapping.put(double.class.getName(), Type.NULLABLE_DOUBLE);

    // Objects numerical types
    mapping.put(Boolean.class.getName(), Type.BOOLEAN);
    mapping.put(Long.class.getName(), Type.NULLABLE_LONG);
    mapping.put(Float.class.getName(), Type.NULLABLE_FLOAT);
    mapping.put(Short.class.getName(), Type.NULLABLE_INTEGER);
    mapping.put(Integer.class.getName(), Type.NULLABLE_INTEGER);
    mapping.put(Byte.class.getName(), Type.NULLABLE_INTEGER);
    mapping.put(Double.class.getName(), Type.NULLABLE_DOUBLE);
    // BigDecimal values are stored as double.
    mapping.put(BigDecimal.class.getName(), Type.NULLABLE_DOUBLE);

    // Dates types
    mapping.put(LocalDate.class.getName(), Type.LOCAL_DATE);
    // java.sql.Date and Timestamp have their own keys; their values are converted to java.time
    // types by the date calculators registered below.
    mapping.put(Date.class.getName(), Type.LOCAL_DATE); // part of java.sql.Date
    mapping.put(Timestamp.class.getName(), Type.LOCAL_DATE_TIME); // part of java.sql.Timestamp
    mapping.put(LocalDateTime.class.getName(), Type.LOCAL_DATE_TIME);
    mapping.put(Instant.class.getName(), Type.LOCAL_DATE_TIME);

    // Strings
    mapping.put(String.class.getName(), Type.STRING);

    // Anything else
    mapping.put(Object.class.getName(), Type.OBJECT);

    return mapping;
  }

  /**
   * Returns an object containing the Datastore schema and the columns calculators needed to
   * transform the data coming from JDBC to the format expected by the Datastore.
   *
   * @param supplier The connection supplier used to load the data.
   * @param query The query used to load the data.
   * @param store The store related to this data source. It is the store the data from the query will
   *     be added to. Optional, but provides the SQL loader with more context.
   * @return An object containing the Datastore schema and the columns calculators needed to
   *     transform the data coming from JDBC to the format expected by the Datastore.
   */
  public static SqlParsingInfo discover(
      IConnectionSupplier supplier, String query, @Nullable Store store) {
    SchemaBuilder schema = SchemaBuilder.startBuilding();

    List<IColumnCalculator<QfsResultSetRow>> calculators = new ArrayList<>();

    // Use a prepared statement to retrieve the ResultSetMetadata to avoid copy of potential data
    try (Connection connection = supplier.createConnection();
        PreparedStatement preparedStatement = connection.prepareStatement(query)) {

      // Metadata comes from a prepared statement that is never executed, so no rows are fetched.
      ResultSetMetaData metadata = preparedStatement.getMetaData();
      // JDBC column indexes are 1-based and run up to getColumnCount() inclusive.
      for (int i = 1; i <= metadata.getColumnCount(); i++) {
        // Construct data type as a Pair<FieldName, DataType>
        IPair<String, Type> field = getFieldDescription(metadata, i);
        String name = field.getLeft();
        Type discoveredType = field.getRight();
        // If we have a store we prefer its type to avoid a conversion after parsing
        Type actualType = store == null ? discoveredType : store.getFieldType(name);
        schema.withField(name, actualType);
        // The calculator is chosen from the raw JDBC type code, separately from the inferred Vallarel
        // type.
        JDBCType jdbcType = JDBCType.valueOf(metadata.getColumnType(i));
        registerColumnCalculators(calculators, name, jdbcType, discoveredType, store);
      }
    } catch (SQLException e) {
      // Connection and statement are already closed by try-with-resources when this is thrown.
      throw new IxdaRoRuntimeException("Cannot infer schema of SQL table", e);
    }

    return new SqlParsingInfo(schema.build(), calculators);
  }

  private static IPair<String, Type> getFieldDescription(ResultSetMetaData metadata, int index)
      throws SQLException {
    // Non-null value in metadata
    String name = metadata.getColumnLabel(index);

    Type type = convertType(metadata, index, name);
    return new Pair<>(name, type);
  }

  /**
   * ARRAY columns are typed from their type name; scalars go through TypeMatcher. A class missing
   * from INFERRED_TYPES falls back to OBJECT with a warning instead of failing discovery.
   */
  private static Type convertType(ResultSetMetaData metadata, int index, String columnName)
      throws SQLException {
    ExternalFieldDescriptor fieldDescriptor = ExternalFieldDescriptor.fromQueryMetadata(metadata, index);
    if (fieldDescriptor.getJdbcType().equals(JDBCType.ARRAY)) {
      return tryInferArrayType(metadata, index);
    }
    IFieldType inferredType = TypeMatcher.inferScalarType(fieldDescriptor);
    Type type = INFERRED_TYPES.get(inferredType.getDataClass().getName());

    if (type == null) {
      LOG.warning(() -> "Unsupported type " + inferredType.getDataClass().getName() + " for column " + columnName + ": defaulting to Object");
      type = Type.OBJECT;
    }

    return type;
  }

  /**
   * Matching is by prefix of the upper-cased type name: "integer[]" becomes "INTEGER[]", starts
   * with "INTEGER", and gives INTEGER_ARRAY. Locale.ROOT keeps upper-casing independent of the
   * default locale.
   */
  private static Type tryInferArrayType(ResultSetMetaData metadata, int index)
      throws SQLException {
    String columnTypeName = metadata.getColumnTypeName(index).toUpperCase(Locale.ROOT);
    if (columnTypeName.equals(JDBCType.ARRAY.getName())) {
      return DEFAULT_ARRAY_TYPE;
    } else if (typeNameStartWith(
        columnTypeName, JDBCType.INTEGER, JDBCType.TINYINT, JDBCType.SMALLINT)) {
      return Type.INTEGER_ARRAY;
    } else if (typeNameStartWith(columnTypeName, JDBCType.BIGINT)) {
      return Type.LONG_ARRAY;
    } else if (typeNameStartWith(columnTypeName, JDBCType.FLOAT, JDBCType.REAL)) {
      return Type.FLOAT_ARRAY;
    } else if (typeNameStartWith(columnTypeName, JDBCType.DOUBLE, JDBCType.DECIMAL, JDBCType.NUMERIC)) {
      return Type.DOUBLE_ARRAY;
    } else {
      return DEFAULT_ARRAY_TYPE;
    }
  }

  /**
   * Prefix test, not equality; true on the first match, false when no types are given.
   */
  private static boolean typeNameStartWith(String typeName, JDBCType... types) {
    for (JDBCType type : types) {
      if (typeName.startsWith(type.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Register a {@link IColumnCalculator} that will be used by the
   * {@link com.selsaren.msg.jdbc.IJDBCSource} to get or adapt the data to the {@link Type} expected by
   * the {@link io.ixdaro.database.api.IDatastore}.
   *
   * @param calculators the list of already registered column calculators
   * @param columnName the name of the field/column
   * @param jdbcType the type of elements in this field/column
   * @param discoveredType the discovered type of the field/column
   * @param store the store (when one is specified)
   */
  private static void registerColumnCalculators(
      List<IColumnCalculator<QfsResultSetRow>> calculators,
      String columnName,
      JDBCType jdbcType,
      Type discoveredType,
      @Nullable Store store) {
    // Array calculators need a store that declares the column as an array; without a store, array
    // columns get no calculator.
    if (isArrayColumn(store, columnName)) {
      // A STRING discovered type means the source column is text while the store expects an array,
      // so the JSON variants parse it.
      boolean isJsonArray =
          discoveredType.getContentType().equals(ExtendedContentType.STRING);
      IColumnCalculator<QfsResultSetRow> arrayCalculator =
          getArrayCalculator(columnName, isJsonArray, store);

      // Store array types other than the four numeric ones get no calculator and are only logged
      // at INFO.
      if (arrayCalculator == null) {
        LOG.log(Level.INFO, () -> "No column calculator available for array column " + columnName);
      } else {
        calculators.add(arrayCalculator);
      }
    } else if (jdbcType.equals(JDBCType.DATE)) {
      // When we do not parse csv files, the LocalDate are read as Sql Date, we want them to be local
      // date
      calculators.add(new SqlDateColumnCalculator(columnName));
    } else if (jdbcType.equals(JDBCType.TIMESTAMP)) {
      // When we do not parse csv files, the LocalDateTime are read as Sql Timestamp, we want to be
      // local date time
      calculators.add(new SqlDateTimeColumnCalculator(columnName));
    }
  }

  /**
   * store is non-null here because this is only reached after isArrayColumn returned true.
   */
  private static @Nullable IColumnCalculator<QfsResultSetRow> getArrayCalculator(
      String columnName, boolean isJsonArray, Store store) {
    Type storeType = store.getFieldType(columnName);

    switch (storeType.getContentType()) {
      case DOUBLE_ARRAY:
        return isJsonArray
            ? new JsonDoubleArrayJdbcColumnCalculator(columnName)
            : new DoubleArrayJdbcColumnCalculator(columnName);
      case FLOAT_ARRAY:
        return isJsonArray
            ? new JsonFloatArrayJdbcColumnCalculator(columnName)
            : new FloatArrayJdbcColumnCalculator(columnName);
      case INTEGER_ARRAY:
        return isJsonArray
            ? new JsonIntegerArrayJdbcColumnCalculator(columnName)
            : new IntegerArrayJdbcColumnCalculator(columnName);
      case LONG_ARRAY:
        return isJsonArray
            ? new JsonLongArrayJdbcColumnCalculator(columnName)
            : new LongArrayJdbcColumnCalculator(columnName);
      default:
        return null;
    }
  }

  private static boolean isArrayColumn(@Nullable Store store, String columnName) {
    if (store == null) {
      return false;
    }

    // The contains check keeps getFieldType from being asked about a column the store does not
    // declare.
    return store.getFields().contains(columnName) && store.getFieldType(columnName).isArray();
  }
}
