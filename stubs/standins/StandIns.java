/*
 * Starts the stand-ins for the tests and the start: the SQL Server stand-in (sqlserver), with
 * the settings that point QuatatoConnection at it, and Apache FtpServer on 127.0.0.1:21 with the
 * demo merchant's FTP login from the seed, its files under target/ftp.
 */
package standins;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import sqlserver.StandInDriver;

public class StandIns {

    public static final File FTP_HOME = new File("target/ftp");
    private static FtpServer ftpServer;

    public static synchronized void start() throws Exception {
        StandInDriver.register();
        System.setProperty("quatato.jdbc", StandInDriver.PREFIX);
        System.setProperty("quatato.kadria.ip", "127.0.0.1");
        System.setProperty("quatato.kadria.user", "kadria");
        System.setProperty("quatato.kadria.pass", "kadria");
        if (ftpServer != null)
            return;
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        try (Connection con = DriverManager.getConnection(StandInDriver.PREFIX + "sqlserver://127.0.0.1/KADRIA");
             ResultSet rs = con.createStatement().executeQuery("SELECT DISTINCT Cuser, Cftppass FROM merchant")) {
            while (rs.next()) {
                BaseUser user = new BaseUser();
                user.setName(rs.getString("Cuser").toLowerCase());
                user.setPassword(rs.getString("Cftppass"));
                File home = new File(FTP_HOME, user.getName());
                for (String dir : new String[]{"chat", "offday", "bankin", "images", "payslip", "phyc", "void"})
                    new File(home, dir).mkdirs();
                user.setHomeDirectory(home.getAbsolutePath());
                user.setAuthorities(List.of(new WritePermission()));
                factory.getUserManager().save(user);
            }
        }
        ftpServer = factory.createServer();
        ftpServer.start();
    }
}
