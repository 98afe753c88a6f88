/*
 * Starts the stand-ins for the tests and the start: the SQL Server stand-in (sqlserver), with
 * the settings that point QuatatoConnection at it, and Apache FtpServer on 127.0.0.1:21 with the
 * demo merchant's FTP login from the seed, its files under target/ftp; and the merchant's web site
 * (Cwebsite, http://127.0.0.1:8080) as a static file server over the demo merchant's FTP folders,
 * so that photos and images uploaded by FTP are fetched back over HTTP, with the merchant's label
 * logo (a placeholder); on the device, the user's signature (a placeholder). Firebase's realtime
 * database (quatato.realdt) points at a port of this machine where no server answers.
 */
package standins;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import sqlserver.StandInDriver;

public class StandIns {

    public static final File FTP_HOME = new File("target/ftp");

    public static synchronized void start() throws Exception {
        StandInDriver.register();
        System.setProperty("quatato.jdbc", StandInDriver.PREFIX);
        System.setProperty("quatato.kadria.ip", "127.0.0.1");
        System.setProperty("quatato.kadria.user", "kadria");
        System.setProperty("quatato.kadria.pass", "kadria");
        System.setProperty("quatato.realdt", "http://127.0.0.1:9");
        // the device: its public folders on its external storage, one folder for every test, as
        // FileProvider keeps the folders it first sees
        Path sdcard = Paths.get("target/sdcard").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // once a JVM: each Robolectric sandbox (another @Config or @GraphicsMode) loads this class anew
        if (System.getProperty("standins.servers") != null)
            return;
        // first, as it sets the JVM's host names before any look-up
        apis.ApiServer.start();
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
        Payslips.seed(new File(FTP_HOME, "demo/payslip"));
        place("logo_bw.png", new File(FTP_HOME, "demo/images/system"));
        place("MySign.png", sdcard.resolve("Documents/vknowoffice").toFile());
        FtpServer ftpServer = factory.createServer();
        ftpServer.start();
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        web.createContext("/", exchange -> {
            // the merchant's web host serves a path whatever its case
            File file = new File(FTP_HOME, "demo");
            for (String name : exchange.getRequestURI().getPath().split("/")) {
                if (name.isEmpty())
                    continue;
                File[] same = file.listFiles((dir, found) -> found.equalsIgnoreCase(name));
                file = same != null && same.length > 0 ? same[0] : new File(file, name);
            }
            if (file.isFile() && file.getCanonicalPath().startsWith(FTP_HOME.getCanonicalPath())) {
                // a type that URL.getContent() hands back as the body's stream, as Android does
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        web.start();
        System.setProperty("standins.servers", "started");
    }

    // a placeholder image of stubs/host/standins put into the folder
    private static void place(String name, File folder) throws Exception {
        folder.mkdirs();
        Files.copy(StandIns.class.getResourceAsStream(name), new File(folder, name).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }
}
