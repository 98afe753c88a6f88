/*
 * Stand-in for the SQL Servers the app reaches through QuatatoConnection: the central (KADRIA)
 * server and the merchant's. A java.sql.Driver for the URLs QuatatoConnection builds when the
 * setting quatato.jdbc is "jdbc:standin:"; every server and database is one H2 database in
 * SQL Server mode, whose schema and seed (schema.sql) are made on the first connection. Its
 * connections map the merchant's daily database (<m>_daily.dbo.x) into schema daily and the
 * named parameters of {call dbo.x(?,...)} (with or without "@") to the positions of the
 * parameters of the same name in the method of Procedures that the alias x stands for.
 */
package sqlserver;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Logger;

public class StandInDriver implements Driver {

    public static final String PREFIX = "jdbc:standin:";
    private static final String H2 = "jdbc:h2:mem:quatato;MODE=MSSQLServer;IGNORE_CATALOGS=TRUE;"
            + "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1;"
            + "INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";
    private static final Pattern CALL = Pattern.compile("\\{\\s*call\\s+(?:\\w+\\.)?(\\w+)\\s*\\((.*)\\)\\s*}",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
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
        // Any accepted URL opens the same shared in-memory H2 database, and the URL's server,
        // database and the login in info are ignored, unlike SQL Server, where each URL names its
        // own server and database and the login is checked.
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
        return (Connection) wrap(con, Connection.class, null);
    }

    private static final Pattern OUTPUT = Pattern.compile(
            "^\\s*INSERT\\s+INTO\\s+(.+?)\\s+OUTPUT\\s+Inserted\\.(\\w+)\\s+(VALUES.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Map<String, String> STYLES = Map.of("3", "dd/MM/yy", "103", "dd/MM/yyyy",
            "108", "HH:mm:ss", "112", "yyyyMMdd");

    // the T-SQL forms H2 lacks, as H2 takes them
    static String rewrite(String sql) {
        // Only these forms are translated: daily-database names, GETUTCDATE, IIF, INSERT … OUTPUT
        // Inserted.x VALUES, and CONVERT with styles 3, 103, 108 and 112. Other T-SQL that H2's
        // SQL Server mode lacks fails here, although SQL Server runs it.
        sql = sql.replaceAll("(?i)\\b\\w+_daily\\.dbo\\.", "daily.")
                .replaceAll("(?i)\\bGETUTCDATE\\(\\)", "CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP)")
                .replaceAll("(?i)\\bIIF\\s*\\(", "CASEWHEN(");
        Matcher output = OUTPUT.matcher(sql);
        if (output.matches())
            sql = "SELECT " + output.group(2) + " FROM FINAL TABLE (INSERT INTO " + output.group(1) + " "
                    + output.group(3) + ")";
        return convert(sql);
    }

    // CONVERT(type, x, style) with a date style: FORMATDATETIME to text, PARSEDATETIME to a date
    private static String convert(String sql) {
        Matcher m = Pattern.compile("(?i)\\bCONVERT\\s*\\(").matcher(sql);
        if (!m.find())
            return sql;
        java.util.List<String> args = new java.util.ArrayList<>();
        int depth = 0, start = m.end(), i = m.end();
        for (; depth >= 0; i++) {
            char c = sql.charAt(i);
            if (c == '\'')
                i = sql.indexOf('\'', i + 1);
            else if (c == '(')
                depth++;
            else if (c == ')' && depth-- == 0 || c == ',' && depth == 0) {
                args.add(sql.substring(start, i).trim());
                start = i + 1;
            }
        }
        String rest = convert(sql.substring(i));
        String format = args.size() == 3 ? STYLES.get(args.get(2)) : null;
        if (format == null)
            return sql.substring(0, m.end()) + convert(String.join(", ", args)) + ")" + rest;
        String value = convert(args.get(1));
        String call = args.get(0).toUpperCase().startsWith("DATE")
                ? "CAST(PARSEDATETIME(" + value + ", '" + format + "') AS " + args.get(0) + ")"
                : "FORMATDATETIME(" + value + ", '" + format + "')";
        return sql.substring(0, m.start()) + call + rest;
    }

    // positions of the named parameters of a {call x(...)}, from the parameter names of Procedures.x
    static Map<String, Integer> names(String sql) {
        Map<String, Integer> names = new HashMap<>();
        Matcher call = CALL.matcher(sql);
        if (call.matches())
            for (Method method : Procedures.class.getMethods())
                if (method.getName().equalsIgnoreCase(call.group(1))) {
                    String[] args = call.group(2).split(",");
                    java.lang.reflect.Parameter[] params = method.getParameters();
                    for (int i = 0, n = 0; i < args.length && i + 1 < params.length; i++)
                        if (args[i].trim().equals("?"))
                            names.put(params[i + 1].getName().toLowerCase(), ++n);
                }
        return names;
    }

    private static Object wrap(Object target, Class<?> type, Map<String, Integer> names) {
        InvocationHandler handler = (proxy, method, args) -> {
            Class<?>[] types = method.getParameterTypes();
            if (args != null && types[0] == String.class) {
                if (names != null && !method.getName().startsWith("execute") && !method.getName().equals("addBatch")) {
                    Integer index = names.get(((String) args[0]).replace("@", "").toLowerCase());
                    if (index == null)
                        throw new SQLException("no parameter " + args[0]);
                    types = types.clone();
                    types[0] = int.class;
                    args[0] = index;
                    method = CallableStatement.class.getMethod(method.getName(), types);
                } else {
                    args[0] = rewrite((String) args[0]);
                }
            }
            try {
                Object result = method.invoke(target, args);
                if (method.getName().equals("createStatement"))
                    return wrap(result, Statement.class, null);
                if (method.getName().equals("prepareCall"))
                    return wrap(result, CallableStatement.class, names((String) args[0]));
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // No connection properties are described here, whereas the SQL Server JDBC driver lists
        // the properties it takes.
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
