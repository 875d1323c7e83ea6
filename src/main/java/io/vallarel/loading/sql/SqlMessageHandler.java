package io.vallarel.loading.sql;

import com.selsaren.msg.jdbc.impl.JDBCPublicationInfo;

import io.vallarel.loading.report.AMessageHandlerForReport;
import io.vallarel.loading.report.LoadingReports;

import java.util.concurrent.TimeUnit;

public class SqlMessageHandler extends AMessageHandlerForReport<String, JDBCPublicationInfo> {
    public static final String SQL_KEY = "SQL";

    public SqlMessageHandler(LoadingReports reports, String storeName) {
        super(SQL_KEY, reports, storeName);
    }

    @Override
    protected String getKey(String key) {
        // The topic key is reported unchanged.
        return key;
    }

    protected String cleanMessageInfo(Throwable ex) {
        return ex.toString();
    }

    @Override
    protected long getLineCount(JDBCPublicationInfo info) {
        // Line count is the number of rows that have been fetched from the (remote) data source.
        return info.getPublishedResultSize();
    }

    /**
     * Both times are in nanoseconds and are summed before conversion, so 1.6 ms plus 1.6 ms gives
     * 3 ms, not 2.
     */
    @Override
    protected long getDurationInMs(JDBCPublicationInfo info) {
        // We want the field to include both readings from the source and the append to the store:
        return TimeUnit.NANOSECONDS.toMillis(
                info.getExecutionTime() + info.getPublicationTime());
    }
}
