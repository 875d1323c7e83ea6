package com.selsaren.msg.jdbc.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.ixdaro.tech.jdbc.internal.read.JdbcReaderUtils;
import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.impl.AIndexedColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayObjectVector;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Column parser used to convert data records from a JDBC source.
 * Empty strings are read as null and SQL arrays are converted to vectors.
 */
public class JDBCColumnParser extends AIndexedColumnCalculator<QfsResultSetRow> {

	/**
	 * Instantiates a new JDBC column parser.
	 *
	 * @param columnNameInTypedStores the name of the column this parser will compute
	 * @param sourcePosition the column index
	 */
	public JDBCColumnParser(String columnNameInTypedStores, int sourcePosition) {
		super(columnNameInTypedStores, sourcePosition);
	}

	@Override
	public Object compute(IColumnCalculator.IColumnCalculationContext<QfsResultSetRow> context) {
		try {
			final Object rawValue = context.getContext().getObject(sourcePosition);
			// Only an exactly empty string becomes null; strings of whitespace are kept.
			if (rawValue == null
					|| rawValue instanceof String && rawValue.equals("")) {
				// Put a null
				return null;
			} else if (rawValue instanceof Array) {
				return handleArrayField((Array) rawValue);
			} else {
				return rawValue;
			}
		} catch (Exception e) {
			// Only the exception's text goes into the message; it is not attached as the cause.
			throw new IxdaRoRuntimeException("Error while parsing " + e);
		}
	}
	
	@Override
	public int getSourcePosition() {		
		return sourcePosition;
	}
	
	@Override
	public void setSourcePosition(int index) {
		this.sourcePosition = index;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [name=" + columnName + "]";
	}

	private static IVector handleArrayField(Array value) throws SQLException {
		switch (value.getBaseType()) {
		// SMALLINT and TINYINT arrays are widened into int vectors. DECIMAL and NUMERIC arrays
		// always become double vectors, whatever their scale.
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return JdbcReaderUtils.getIntArrayVector(
				value,
				JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW
			);
		case Types.BIGINT:
			return JdbcReaderUtils.getLongArrayVector(
				value,
				JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW
			);
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
			return JdbcReaderUtils.getDoubleArrayVector(
				value,
				JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW
			);
		case Types.REAL:
		case Types.FLOAT:
			return JdbcReaderUtils.getFloatArrayVector(
				value,
				JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW
			);
		// getArray must return an Object[] here. A primitive array makes the cast throw, and
		// compute wraps that exception.
		default:
			// Use ObjectVector
			return new ArrayObjectVector((Object[]) value.getArray());
		}
	}
}
