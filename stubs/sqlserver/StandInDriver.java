/*
 * Stand-in for the SQL Servers the app reaches through QuatatoConnection: the central (KADRIA)
 * server and the merchant's. A java.sql.Driver for the URLs QuatatoConnection builds when the
 * setting quatato.jdbc is "jdbc:standin:"; every server and database is one H2 database in
 * SQL Server mode, whose schema and seed (schema.sql) are made on the first connection.
 */
package sqlserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class StandInDriver implements Driver {

    public static final String PREFIX = "jdbc:standin:";
    private static final String H2 = "jdbc:h2:mem:quatato;MODE=MSSQLServer;IGNORE_CATALOGS=TRUE;"
            + "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1;"
            + "INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";
    private static boolean created;

    public static synchronized void register() throws SQLException {
        for (Driver driver : java.util.Collections.list(DriverManager.getDrivers()))
            if (driver instanceof StandInDriver)
                return;
        DriverManager.registerDriver(new StandInDriver());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Connection con = new org.h2.Driver().connect(H2, new Properties());
        synchronized (StandInDriver.class) {
            if (!created) {
                try (InputStream in = StandInDriver.class.getResourceAsStream("schema.sql");
                     Statement stmt = con.createStatement()) {
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n"))
                        if (!sql.isBlank())
                            stmt.execute(sql);
                } catch (java.io.IOException e) {
                    throw new SQLException(e);
                }
                created = true;
            }
        }
        return con;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getGlobal();
    }
}
