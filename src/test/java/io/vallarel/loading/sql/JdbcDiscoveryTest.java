/*
 * Tests schema discovery for SQL queries against an H2 table covering scalar, temporal, array and
 * JSON-text columns. With no store, the discovered schema and column calculators come from the
 * query's result metadata. With a store, the store's field types choose the calculators. The tests
 * also check that a query H2 rejects gives a fixed error message, and how each scalar JDBC type
 * maps to a Java class. The date and timestamp calculators are run on a real row built by
 * TestDatabase.withRow, so conversions and null handling are checked on values as the source reads
 * them.
 */
package io.vallarel.loading.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.ixdaro.source.jdbc.api.calculator.JsonFloatArrayJdbcColumnCalculator;
import com.ixdaro.source.jdbc.api.calculator.LongArrayJdbcColumnCalculator;
import com.ixdaro.tech.jdbc.internal.types.ExternalFieldDescriptor;
import com.ixdaro.tech.jdbc.internal.types.TypeMatcher;
import com.selsaren.msg.jdbc.IConnectionSupplier;
import com.selsaren.msg.jdbc.impl.TestDatabase;

import io.vallarel.impl.SchemaBuilder;
import io.vallarel.loading.Schema;
import io.vallarel.loading.Type;
import io.vallarel.loading.impl.Store;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JdbcDiscoveryTest {

  private static final String URL = TestDatabase.url("discovery");
  /**
   * Each call opens a new connection to the discovery database.
   */
  private static final IConnectionSupplier SUPPLIER = () -> TestDatabase.connect(URL);

  @BeforeAll
  static void createTable() throws Exception {
    TestDatabase.execute(URL, "CREATE TABLE facts(id INT, total BIGINT, amount NUMERIC(10, 2), name VARCHAR(20),"
        + " flag BOOLEAN, trade_day DATE, booked TIMESTAMP, scores INTEGER ARRAY, weights DOUBLE PRECISION ARRAY,"
        + " longs BIGINT ARRAY, reals REAL ARRAY, texts VARCHAR(5) ARRAY, json VARCHAR(50))");
  }

  /**
   * A LinkedHashMap keeps the fields in the order that forEachField gives them, so the types can
   * be compared as a list against the column order.
   */
  static Map<String, Type> fields(Schema schema) {
    final Map<String, Type> fields = new LinkedHashMap<>();
    schema.forEachField(fields::put);
    return fields;
  }

  @Test
  void withoutStoreTheSchemaFollowsTheQuery() throws Exception {
    // A null store means the schema comes from the query alone. Of the 13 columns only TRADE_DAY
    // and BOOKED get calculators, and the VARCHAR(5) ARRAY column comes out as a double array.
    final SqlParsingInfo info = JdbcDiscovery.discover(SUPPLIER, "SELECT * FROM facts", null);
    assertEquals(
        List.of(Type.NULLABLE_INTEGER, Type.NULLABLE_LONG, Type.NULLABLE_DOUBLE, Type.STRING, Type.BOOLEAN,
            Type.LOCAL_DATE, Type.LOCAL_DATE_TIME, Type.INTEGER_ARRAY, Type.DOUBLE_ARRAY, Type.LONG_ARRAY,
            Type.FLOAT_ARRAY, Type.DOUBLE_ARRAY, Type.STRING),
        List.copyOf(fields(info.getStoreSchema()).values()));
    assertEquals("ID", fields(info.getStoreSchema()).keySet().iterator().next());

    final SqlDateColumnCalculator date = (SqlDateColumnCalculator) info.getCalculators().get(0);
    final SqlDateTimeColumnCalculator time = (SqlDateTimeColumnCalculator) info.getCalculators().get(1);
    assertEquals(List.of("TRADE_DAY", "BOOKED"), List.of(date.getColumnName(), time.getColumnName()));
    assertEquals(2, info.getCalculators().size());
    // The first two selected columns are non-null date and timestamp literals, and the last two
    // are typed SQL nulls.
    TestDatabase.withRow(URL, "SELECT DATE '2026-12-01', TIMESTAMP '2026-12-01 09:30:00', CAST(NULL AS DATE), "
        + "CAST(NULL AS TIMESTAMP)", row -> {
          // setSourcePosition points each calculator at a zero-based slot of the row, so one
          // calculator can be aimed at several columns in turn.
          date.setSourcePosition(0);
          time.setSourcePosition(1);
          assertEquals(LocalDate.of(2026, 12, 1), date.compute(() -> row));
          assertEquals(LocalDateTime.of(2026, 12, 1, 9, 30), time.compute(() -> row));
          date.setSourcePosition(2);
          time.setSourcePosition(3);
          // Slots 2 and 3 hold SQL nulls, which each calculator returns as null rather than
          // failing.
          assertNull(date.compute(() -> row));
          assertNull(time.compute(() -> row));
        });
  }

  @Test
  void storeArrayFieldsGetArrayCalculators() {
    // The store's types override the query's: ID, an INT column, is typed as a nullable long, and
    // JSON, a VARCHAR column, is typed as a float array.
    final Store store = new Store("facts", SchemaBuilder.startBuilding().withField("ID", Type.NULLABLE_LONG)
        .withField("SCORES", Type.LONG_ARRAY).withField("JSON", Type.FLOAT_ARRAY).build());
    final SqlParsingInfo info = JdbcDiscovery.discover(SUPPLIER, "SELECT id, scores, json FROM facts", store);
    assertEquals(
        Map.of("ID", Type.NULLABLE_LONG, "SCORES", Type.LONG_ARRAY, "JSON", Type.FLOAT_ARRAY),
        fields(info.getStoreSchema()));
    // Only array fields get calculators, so the scalar ID has none. Index 0 is for SCORES and
    // index 1 for JSON, which is parsed from text.
    assertInstanceOf(LongArrayJdbcColumnCalculator.class, info.getCalculators().get(0));
    assertInstanceOf(JsonFloatArrayJdbcColumnCalculator.class, info.getCalculators().get(1));
    assertEquals("JSON", info.getCalculators().get(1).getColumnName());
  }

  @Test
  void rejectedQueryCannotBeDiscovered() {
    final IxdaRoRuntimeException error = assertThrows(IxdaRoRuntimeException.class,
        () -> JdbcDiscovery.discover(SUPPLIER, "SELECT * FROM no_such_table", null));
    // The message is fixed and does not name the missing table.
    assertEquals("Cannot infer schema of SQL table", error.getMessage());
  }

  @Test
  void scalarTypesMatchTheirJavaClasses() {
    final Map<JDBCType, Class<?>> expected = new LinkedHashMap<>();
    expected.put(JDBCType.BIT, boolean.class);
    expected.put(JDBCType.BOOLEAN, boolean.class);
    expected.put(JDBCType.TINYINT, byte.class);
    expected.put(JDBCType.SMALLINT, short.class);
    expected.put(JDBCType.INTEGER, int.class);
    expected.put(JDBCType.BIGINT, long.class);
    expected.put(JDBCType.REAL, float.class);
    // FLOAT maps to double while REAL maps to float.
    expected.put(JDBCType.FLOAT, double.class);
    expected.put(JDBCType.DOUBLE, double.class);
    expected.put(JDBCType.NUMERIC, BigDecimal.class);
    expected.put(JDBCType.DECIMAL, BigDecimal.class);
    expected.put(JDBCType.CHAR, String.class);
    expected.put(JDBCType.LONGNVARCHAR, String.class);
    expected.put(JDBCType.CLOB, String.class);
    expected.put(JDBCType.DATE, LocalDate.class);
    expected.put(JDBCType.TIMESTAMP, LocalDateTime.class);
    // Types without a matching class, here TIME and BLOB, fall back to Object.
    expected.put(JDBCType.TIME, Object.class);
    expected.put(JDBCType.BLOB, Object.class);
    // The JDBC type's name is passed as the failure message, so an assertion failure shows which
    // type mismatched.
    expected.forEach((jdbcType, dataClass) -> assertEquals(dataClass,
        TypeMatcher.inferScalarType(new ExternalFieldDescriptor(jdbcType)).getDataClass(), jdbcType.getName()));
  }
}
