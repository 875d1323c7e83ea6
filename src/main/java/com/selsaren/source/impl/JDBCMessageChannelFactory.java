package com.selsaren.source.impl;

import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.IMessageChunk;
import com.selsaren.msg.IMessageHandler;
import com.selsaren.msg.impl.AIndexedColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.msg.jdbc.IJDBCSource;
import com.selsaren.msg.jdbc.impl.JDBCColumnParser;

import io.ixdaro.database.api.IDatastore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Creates the channels that carry the rows of a JDBC source into the stores of a datastore. Each
 * row becomes one record of the store's fields, in the store's order.
 */
public class JDBCMessageChannelFactory {

  /** The source whose rows the channels carry. */
  private final IJDBCSource<QfsResultSetRow> source;
  private final IDatastore datastore;
  /** The Java class of each field, by topic. */
  private final Map<String, Map<String, Class<?>>> overridingTypes = new HashMap<>();
  /** The calculated columns, by topic and store. */
  private final Map<Map.Entry<String, String>, List<IColumnCalculator<QfsResultSetRow>>> calculatedColumns =
      new HashMap<>();

  public JDBCMessageChannelFactory(IJDBCSource<QfsResultSetRow> source, IDatastore datastore) {
    this.source = source;
    this.datastore = datastore;
  }

  /** The values of {@code field} on {@code topic} are converted to {@code type} when they are numbers. */
  public void setOverridingType(String topic, String field, Class<?> type) {
    overridingTypes.computeIfAbsent(topic, t -> new HashMap<>()).put(field, type);
  }

  /** The fields of {@code store} that these calculators compute, for {@code topic}. */
  public void setCalculatedColumns(
      String topic, String store, List<IColumnCalculator<QfsResultSetRow>> calculators) {
    calculatedColumns.put(Map.entry(topic, store), List.copyOf(calculators));
  }

  /** A channel on {@code topic} whose records go to {@code store}. */
  public IMessageChannel<String, QfsResultSetRow> createChannel(String topic, String store) {
    return new StoreChannel(topic, store);
  }

  /** The number converted to {@code type}; any other value as it is. */
  private static Object convert(Object value, Class<?> type) {
    if (!(value instanceof Number) || type == null || type.isInstance(value)) {
      return value;
    }
    final Number number = (Number) value;
    if (type == Integer.class) {
      return number.intValue();
    } else if (type == Long.class) {
      return number.longValue();
    } else if (type == Float.class) {
      return number.floatValue();
    } else if (type == Double.class) {
      return number.doubleValue();
    }
    return value;
  }

  private class StoreChannel implements IMessageChannel<String, QfsResultSetRow> {

    private final String topic;
    private final String store;
    private final List<String> fields;
    /** The calculator of each field, in the order of {@link #fields}. */
    private final List<IColumnCalculator<QfsResultSetRow>> calculators = new ArrayList<>();
    private final List<Class<?>> types = new ArrayList<>();
    private IMessageHandler<String> handler;

    private StoreChannel(String topic, String store) {
      this.topic = topic;
      this.store = store;
      this.fields = datastore.getStore(store).getFields();
      final Map<String, IColumnCalculator<QfsResultSetRow>> calculated =
          new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      for (IColumnCalculator<QfsResultSetRow> calculator :
          calculatedColumns.getOrDefault(Map.entry(topic, store), List.of())) {
        calculated.put(calculator.getColumnName(), calculator);
      }
      final Map<String, Class<?>> fieldTypes = overridingTypes.getOrDefault(topic, Map.of());
      for (String field : fields) {
        calculators.add(calculated.getOrDefault(field, new JDBCColumnParser(field, -1)));
        types.add(fieldTypes.get(field));
      }
    }

    @Override
    public String getTopic() {
      return topic;
    }

    @Override
    public IMessage<String, QfsResultSetRow> newMessage(String messageTopic) {
      return new StoreMessage(messageTopic);
    }

    @Override
    public void send(IMessage<String, QfsResultSetRow> message) {
      datastore.add(store, ((StoreMessage) message).drain());
    }

    @Override
    public IMessageChannel<String, QfsResultSetRow> withMessageHandler(IMessageHandler<String> handler) {
      this.handler = handler;
      return this;
    }

    /** One record of the store's fields; a field that the row lacks is null. */
    private Object[] toRecord(QfsResultSetRow row) {
      final Object[] record = new Object[fields.size()];
      for (int f = 0; f < record.length; f++) {
        final Integer index = row.getNameToIndex().get(fields.get(f));
        if (index != null) {
          final IColumnCalculator<QfsResultSetRow> calculator = calculators.get(f);
          if (calculator instanceof AIndexedColumnCalculator) {
            // Every row of a fetch has the same columns, so all threads set the same position.
            ((AIndexedColumnCalculator<QfsResultSetRow>) calculator).setSourcePosition(index);
          }
          record[f] = convert(calculator.compute(() -> row), types.get(f));
        }
      }
      return record;
    }

    private class StoreMessage implements IMessage<String, QfsResultSetRow> {

      private final String messageTopic;
      /** The chunks appended and not sent yet. */
      private final Queue<List<Object[]>> chunks = new ConcurrentLinkedQueue<>();

      private StoreMessage(String messageTopic) {
        this.messageTopic = messageTopic;
      }

      @Override
      public IMessageChunk<QfsResultSetRow> newChunk() {
        return new StoreChunk();
      }

      @Override
      public void append(IMessageChunk<QfsResultSetRow> chunk) {
        chunks.add(((StoreChunk) chunk).records);
      }

      @Override
      public void onStarted() {}

      @Override
      public void onPublished(Object info) {
        if (handler != null) {
          handler.onPublished(messageTopic, info);
        }
      }

      @Override
      public void onError(Throwable error) {
        if (handler != null) {
          handler.onError(messageTopic, error);
        }
      }

      /** Takes the records of the chunks appended since the last call. */
      private List<Object[]> drain() {
        final List<Object[]> records = new ArrayList<>();
        for (List<Object[]> chunk = chunks.poll(); chunk != null; chunk = chunks.poll()) {
          records.addAll(chunk);
        }
        return records;
      }
    }

    private class StoreChunk implements IMessageChunk<QfsResultSetRow> {

      private final List<Object[]> records = new ArrayList<>();

      @Override
      public boolean append(QfsResultSetRow row) {
        return records.add(toRecord(row));
      }
    }
  }
}
