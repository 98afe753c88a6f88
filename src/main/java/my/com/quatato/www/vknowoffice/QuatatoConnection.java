package my.com.quatato.www.vknowoffice;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Connection to a merchant's SQL Server through jTDS. ("KADRIA","","","","") is the central
 * server, whose address and login are the settings quatato.kadria.ip, quatato.kadria.user and
 * quatato.kadria.pass. The setting quatato.jdbc replaces the "jdbc:jtds:" scheme of the URL.
 * CONN() returns null when it cannot connect; the screens run their SQL on the UI thread.
 */
public class QuatatoConnection {

    private final String pCmerchant, pCdatabase, pCuser, pCpass, pCip;

    public QuatatoConnection(String merchant, String database, String user, String pass, String ip) {
        pCmerchant = merchant;
        pCdatabase = database;
        pCuser = user;
        pCpass = pass;
        pCip = ip;
    }

    public Connection CONN() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        String tCdatabase = pCdatabase, tCuser = pCuser, tCpass = pCpass, tCip = pCip;
        if (pCmerchant.equals("KADRIA") && pCip.equals("")) {
            tCdatabase = "KADRIA";
            tCuser = System.getProperty("quatato.kadria.user", "");
            tCpass = System.getProperty("quatato.kadria.pass", "");
            tCip = System.getProperty("quatato.kadria.ip", "");
        }
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(System.getProperty("quatato.jdbc", "jdbc:jtds:") + "sqlserver://"
                    + tCip + "/" + tCdatabase + ";user=" + tCuser + ";password=" + tCpass);
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
            return null;
        }
    }
}
