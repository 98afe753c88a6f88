/*
 * Stand-in for the stored procedures and table functions of the SQL Server stand-in
 * (StandInDriver): each is a static method made an H2 alias in schema.sql, under the name and
 * parameter names the app uses, computed from the tables.
 */
package sqlserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Procedures {

    private static ResultSet query(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            stmt.setObject(i + 1, args[i]);
        return stmt.executeQuery();
    }

    // dbo.getright(program, id): a row when the user holds the right
    public static ResultSet getright(Connection conn, String Cprog, String Cid) throws SQLException {
        return query(conn, "SELECT Cprog, Cid FROM rights WHERE Cprog = ? AND Cid = ?", Cprog, Cid);
    }

    // dbo.cust_encrypt(type, id, merchant, code): the user's Cid and Cname when the code (the
    // password for type U, the verification code for the others) is the one on record
    public static ResultSet cust_encrypt(Connection conn, String Ctype, String Cid, String Cmerchant, String Ccode)
            throws SQLException {
        String sql;
        if ("U".equals(Ctype))
            sql = "SELECT Cid, Cname FROM pass WHERE Cid = ? AND Cpass = ?";
        else if ("E".equals(Ctype))
            sql = "SELECT Cemp_no AS Cid, Cname FROM premp WHERE Cemp_no = ? AND Cpass = ?";
        else
            sql = "SELECT Cmember AS Cid, Cname FROM member WHERE Cmember = ? AND Cpass = ?";
        return query(conn, sql, Cid, Ccode);
    }

    // dbo.query_barcode(code): the item whose barcode, short code or item code it is; Citem is the
    // e-commerce item (the first 26 characters), Cnewitm the full code, Ccolor and Csize its
    // colour and size parts, Cimage the item's image name without ".jpg" (the screens add it),
    // else its e-commerce item's first image if a .jpg, else ''
    public static ResultSet query_barcode(Connection conn, String Cbarcode) throws SQLException {
        return query(conn, "SELECT RTRIM(SUBSTRING(l.Citem,1,26)) AS Citem, l.Citem AS Cnewitm,"
                + " RTRIM(SUBSTRING(l.Citem,27,5)) AS Ccolor, RTRIM(SUBSTRING(l.Citem,32,5)) AS Csize, l.Cshort_cd,"
                + " l.Cdesc, COALESCE(NULLIF(l.Cimage, ''), CASE WHEN e.Cimage1 LIKE '%.jpg'"
                + " THEN LEFT(e.Cimage1, LENGTH(e.Cimage1) - 4) END, '') AS Cimage FROM loitemm l LEFT JOIN ecofl e"
                + " ON e.Citem = RTRIM(SUBSTRING(l.Citem,1,26)) WHERE l.Cbarcode = ? OR l.Cshort_cd = ?"
                + " OR RTRIM(l.Citem) = RTRIM(?) ORDER BY l.Citem", Cbarcode, Cbarcode, Cbarcode);
    }

    // dbo.hq_loloca(id): the active locations, the user's own one selected
    public static ResultSet hq_loloca(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT l.Cloc, l.Cname, l.Cs_name, COALESCE(l.Cloc = p.Cloc, FALSE) AS Lselect "
                + "FROM loloca l LEFT JOIN premp p ON p.Cemp_no = ? WHERE l.Lactive = 1 ORDER BY l.Cloc", tCid);
    }

    // dbo.hq_pofrbrow(order, value, date, daily, id): the offer periods not ended before the date
    public static ResultSet hq_pofrbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate,
            Boolean tLdaily, String tCid) throws SQLException {
        return query(conn, "SELECT Nid, FORMATDATETIME(Ds_start, 'dd/MM/yyyy') AS Ds_start, "
                + "FORMATDATETIME(Ds_end, 'dd/MM/yyyy') AS Ds_end, Cdesc FROM daily.offerfl o WHERE o.Ds_end >= ? "
                + "ORDER BY o.Ds_start, Nid", tDdate);
    }

    // dbo.hq_pofr_add(nid, type, loc, merchant, id): posts the offer period to an e-commerce shop
    // (type 1, tCmerchant) or a location (type 2, tCloc); offpost records each posting once
    public static int hq_pofr_add(Connection conn, Integer tNid, Integer tNtype, String tCloc, String tCmerchant,
            String tCid) throws SQLException {
        return update(conn, "MERGE INTO offpost (Nid, Ntype, Cloc, Cmerchant, Cid) "
                + "KEY (Nid, Ntype, Cloc, Cmerchant) VALUES (?, ?, ?, ?, ?)", tNid, tNtype, tCloc, tCmerchant, tCid);
    }

    // dbo.hq_empllu(location, id): the employees of the location, else of the user's own location
    public static ResultSet hq_empllu(Connection conn, String tCloc, String tCemp_no) throws SQLException {
        return query(conn, "SELECT Cloc, Cemp_no, Cname FROM premp WHERE Cloc = COALESCE(NULLIF(?, ''), "
                + "(SELECT Cloc FROM premp WHERE Cemp_no = ?)) ORDER BY Cemp_no", tCloc, tCemp_no);
    }

    // dbo.of_leave_type(): the leave types
    public static ResultSet of_leave_type(Connection conn) throws SQLException {
        return query(conn, "SELECT Ctype, Cdesc FROM prlvtype ORDER BY Ctype");
    }

    // dbo.of_oday_pln(location, id, type): the location's planned days off and leave in proff
    // (of the type, or all for ''), and its leave requests rejected with a reason as type REJECT
    public static ResultSet of_oday_pln(Connection conn, String tCloc, String tCemp_no, String tCtype)
            throws SQLException {
        return query(conn, "SELECT p.Cloc, p.Cemp_no, FORMATDATETIME(p.Ddate, 'dd/MM/yy') AS Cdate, p.Ctype, e.Cname, "
                + "DAYNAME(p.Ddate) AS Cday, p.Ddate FROM proff p JOIN premp e ON e.Cemp_no = p.Cemp_no "
                + "WHERE (? = '' OR p.Cloc = ?) AND (? = '' OR p.Ctype = ?) UNION ALL "
                + "SELECT l.Cloc, l.Cemp_no, FORMATDATETIME(l.Ddate, 'dd/MM/yy'), 'REJECT', e.Cname, "
                + "DAYNAME(l.Ddate), l.Ddate FROM prleave l JOIN premp e ON e.Cemp_no = l.Cemp_no "
                + "WHERE (? = '' OR l.Cloc = ?) AND (? = '' OR ? = 'REJECT') AND l.Lreject = 1 AND l.Creject <> '' "
                + "ORDER BY Ddate, Cemp_no", tCloc, tCloc, tCtype, tCtype, tCloc, tCloc, tCtype, tCtype);
    }

    // dbo.hq_bankbrow(location): per business date the sales (_s) and the banked slips (_b) of cash,
    // credit and coupon, with a remark counting the dates not yet confirmed (no payment row)
    public static ResultSet hq_bankbrow(Connection conn, String tCloc) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT s.Ddate, s.Cloc");
        for (String type : new String[]{"Cash", "Credit", "Coupon"}) {
            String n = "N" + type.toLowerCase();
            sql.append(", SUM(CASE WHEN s.Ctype = '").append(type).append("' THEN s.Namt ELSE 0 END) AS ").append(n)
                    .append("_s, (SELECT COALESCE(SUM(d.Namt), 0) FROM daily.paydet d WHERE d.Ddate = s.Ddate ")
                    .append("AND d.Cloc = s.Cloc AND d.Ctype = '").append(type).append("') AS ").append(n).append("_b");
        }
        sql.append(", 'Dates not confirmed : <b>' || (SELECT COUNT(DISTINCT x.Ddate) FROM daily.salesum x ")
                .append("WHERE x.Cloc = s.Cloc AND NOT EXISTS (SELECT 1 FROM daily.payment p WHERE p.Ddate = x.Ddate ")
                .append("AND p.Cloc = x.Cloc)) || '</b>' AS Cremark FROM daily.salesum s WHERE s.Cloc = ? ")
                .append("GROUP BY s.Ddate, s.Cloc ORDER BY s.Ddate DESC");
        return query(conn, sql.toString(), tCloc);
    }

    // dbo.hq_bankloc(type, location): the location's bank accounts for the payment type
    public static ResultSet hq_bankloc(Connection conn, String tCtype, String tCloc) throws SQLException {
        return query(conn, "SELECT Cbank_acc, Cdesc FROM bankacc WHERE Ctype = ? AND Cloc = ? ORDER BY Cbank_acc",
                tCtype, tCloc);
    }

    // dbo.hq_bankitem(date, location): the bank-in slips of the business date
    public static ResultSet hq_bankitem(Connection conn, String tDdate, String tCloc) throws SQLException {
        return query(conn, "SELECT d.Cimage, FORMATDATETIME(d.Dbank, 'dd/MM/yyyy') AS Dbank, d.Ctype, "
                + "COALESCE(b.Cdesc, '') AS Cdesc, COALESCE(d.Cbank_acc, '') AS Cbank_acc, d.Namt FROM daily.paydet d "
                + "LEFT JOIN bankacc b ON b.Cloc = d.Cloc AND b.Ctype = d.Ctype AND b.Cbank_acc = d.Cbank_acc "
                + "WHERE d.Ddate = CAST(? AS DATE) AND d.Cloc = ? ORDER BY d.Dadd", tDdate, tCloc);
    }

    // dbo.hq_voidbrow(id): per date and location the voided receipts (count, amount) against the
    // photo evidence recorded for them (_c)
    public static ResultSet hq_voidbrow(Connection conn, String tCid) throws SQLException {
        String det = " FROM daily.voiddet d WHERE d.Ddate = v.Ddate AND d.Cloc = v.Cloc)";
        return query(conn, "SELECT v.Ddate, v.Cloc, COUNT(*) AS Nrec, SUM(v.Namt) AS Namt, (SELECT COUNT(*)" + det
                + " AS Nrec_c, (SELECT COALESCE(SUM(d.Namt), 0)" + det + " AS Namt_c FROM daily.voidrec v "
                + "GROUP BY v.Ddate, v.Cloc ORDER BY v.Ddate DESC, v.Cloc");
    }

    // dbo.hq_voiditem(date, location): the photo evidence of the day's voids
    public static ResultSet hq_voiditem(Connection conn, String tDdate, String tCloc) throws SQLException {
        return query(conn, "SELECT Cimage, COALESCE(Cvoucher, '') AS Cvoucher, Namt FROM daily.voiddet "
                + "WHERE Ddate = CAST(? AS DATE) AND Cloc = ? ORDER BY Dadd", tDdate, tCloc);
    }

    // dbo.adjtitem(approver, location): the location's pending allowance adjustments of the
    // other employees
    public static ResultSet adjtitem(Connection conn, String tCemp_no, String tCloc) throws SQLException {
        return query(conn, "SELECT a.Ddate, a.Cemp_no, a.Cdept, a.Ctype, p.Cname, a.Ctitle, a.Namt FROM daily.pradjt a"
                + " JOIN premp p ON p.Cemp_no = a.Cemp_no WHERE a.Cdept = ? AND a.Cemp_no <> ? AND a.Capprove IS NULL"
                + " AND a.Creject IS NULL ORDER BY a.Ddate, a.Cemp_no, a.Ctype", tCloc, tCemp_no);
    }

    // dbo.prolitem(approver): the pending attendance records of the other employees, each with
    // its description as HTML
    public static ResultSet prolitem(Connection conn, String tCemp_no) throws SQLException {
        return query(conn, "SELECT a.Ddate, a.Cemp_no, a.Cloc, CONCAT('<br>Empl # : ', a.Cemp_no, ' (', a.Cloc, ')<br>',"
                + " p.Cname, '<br>Date : ', a.Ddate, '<br>In : ', a.Ctime_in, ' Out : ', a.Ctime_out) AS Cdesc"
                + " FROM daily.attendfl a JOIN premp p ON p.Cemp_no = a.Cemp_no WHERE a.Cemp_no <> ?"
                + " AND a.Capprove IS NULL AND a.Creject IS NULL ORDER BY a.Ddate, a.Cemp_no", tCemp_no);
    }

    // dbo.of_prlv_apr(location, approver): the location's other employees with leave pending
    public static ResultSet of_prlv_apr(Connection conn, String tCloc, String tCemp_no) throws SQLException {
        return query(conn, "SELECT DISTINCT l.Cloc, l.Cemp_no, p.Cname FROM prleave l JOIN premp p ON p.Cemp_no = l.Cemp_no"
                + " WHERE l.Cloc = ? AND l.Cemp_no <> ? AND l.Lreject = 0 AND l.Capprove IS NULL ORDER BY l.Cemp_no",
                tCloc, tCemp_no);
    }

    // dbo.hq_apofbrow(employee, from, location): the employee's off-day amendment requests from
    // the date on (at the location, when one is given), with the reason's description
    public static ResultSet hq_apofbrow(Connection conn, String tCemp_no, java.sql.Date tDdate, String tCloc)
            throws SQLException {
        return query(conn, "SELECT a.Cemp_no, a.Cloc, a.Ddate, a.Ctype, COALESCE(a.Capprove, '') AS Capprove,"
                + " COALESCE(a.Creject, '') AS Creject, COALESCE(a.Ctime, '') AS Ctime, COALESCE(a.Creason, '') AS Creason,"
                + " COALESCE(a.Cremark, '') AS Cremark, COALESCE(r.Cdesc, '') AS Cdesc_rsn, a.Nhour FROM daily.proff a"
                + " LEFT JOIN prreason r ON r.Ccode = a.Ctype AND r.Creason = a.Ccode_rsn WHERE a.Cemp_no = ?"
                + " AND a.Ddate >= ? AND (? = '' OR a.Cloc = ?) ORDER BY a.Ddate, a.Ctype", tCemp_no, tDdate, tCloc, tCloc);
    }

    // dbo.hq_proff(employee): the off-day types to file
    public static ResultSet hq_proff(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT Ccode, Cdesc FROM proftype ORDER BY Ccode");
    }

    // dbo.hq_odaybrow(location, user): the location's weekly off days with the employees' names
    public static ResultSet hq_odaybrow(Connection conn, String tCloc, String tCemp_no) throws SQLException {
        return query(conn, "SELECT o.Cloc, o.Cemp_no, p.Cname, o.Nday FROM offdayfl o JOIN premp p ON p.Cemp_no = o.Cemp_no"
                + " WHERE o.Cloc = ? ORDER BY p.Cname, o.Nday", tCloc);
    }

    // the next date from today on that falls on the weekday (Sunday 0 ... Saturday 6)
    private static java.time.LocalDate nextDay(int nDay) {
        java.time.LocalDate dDate = java.time.LocalDate.now();
        while (dDate.getDayOfWeek().getValue() % 7 != nDay)
            dDate = dDate.plusDays(1);
        return dDate;
    }

    // whether an alternate-week off day set from dAnchor falls on dDate's week
    private static boolean onAlternate(java.sql.Date dAnchor, java.time.LocalDate dDate) {
        return Math.floorMod(java.time.temporal.ChronoUnit.DAYS.between(dAnchor.toLocalDate(), dDate), 14) == 0;
    }

    // dbo.of_alt_off(location, employee, weekday): the next two dates of the weekday (dd/mm/yy),
    // the one of them an alternate-week off day set for it falls on as Cactual ('' when none)
    public static ResultSet of_alt_off(Connection conn, String tCloc, String tCemp_no, int tNday) throws SQLException {
        java.time.LocalDate dDate1 = nextDay(tNday), dDate2 = dDate1.plusDays(7);
        String cActual = "";
        ResultSet rs = query(conn, "SELECT Ddate FROM offdayfl WHERE Cloc = ? AND Cemp_no = ? AND Nday = ? AND Lalter = 1"
                + " AND Ddate IS NOT NULL", tCloc, tCemp_no, tNday);
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yy");
        if (rs.next())
            cActual = (onAlternate(rs.getDate(1), dDate1) ? dDate1 : dDate2).format(format);
        return query(conn, "SELECT CAST(? AS VARCHAR) AS Cdate1, CAST(? AS VARCHAR) AS Cdate2, CAST(? AS VARCHAR) AS Cactual",
                dDate1.format(format), dDate2.format(format), cActual);
    }

    // dbo.of_oday_save(location, user): plans the location's weekly off days of the coming four
    // weeks into proff (type O), every other week for an alternate one; returns the rows added
    public static int of_oday_save(Connection conn, String tCloc, String tCemp_no) throws SQLException {
        int nAdded = 0;
        ResultSet rs = query(conn, "SELECT Cemp_no, Nday, Lalter, Ddate FROM offdayfl WHERE Cloc = ?", tCloc);
        while (rs.next()) {
            for (java.time.LocalDate dDate = nextDay(rs.getInt("Nday")); dDate.isBefore(java.time.LocalDate.now().plusDays(28));
                 dDate = dDate.plusDays(7)) {
                if (rs.getInt("Lalter") == 1 && rs.getDate("Ddate") != null && !onAlternate(rs.getDate("Ddate"), dDate))
                    continue;
                java.sql.Date dDay = java.sql.Date.valueOf(dDate);
                if (query(conn, "SELECT 1 FROM proff WHERE Cloc = ? AND Cemp_no = ? AND Ddate = ?", tCloc,
                        rs.getString("Cemp_no"), dDay).next())
                    continue;
                PreparedStatement stmt = conn.prepareStatement("INSERT INTO proff (Cloc, Cemp_no, Ddate, Ctype) VALUES (?, ?, ?, 'O')");
                stmt.setString(1, tCloc);
                stmt.setString(2, rs.getString("Cemp_no"));
                stmt.setDate(3, dDay);
                nAdded += stmt.executeUpdate();
            }
        }
        return nAdded;
    }

    // dbo.of_oday_pln(location, user): the location's planned off days (type O), as Oday_pln calls it
    public static ResultSet of_oday_pln(Connection conn, String tCloc, String tCemp_no) throws SQLException {
        return of_oday_pln(conn, tCloc, tCemp_no, "O");
    }

    private static int update(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            stmt.setObject(i + 1, args[i]);
        return stmt.executeUpdate();
    }

    // true when H2 calls a function only to learn its result columns
    private static boolean columnsOnly(Connection conn) throws SQLException {
        return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
    }

    // dbo.hq_item_price2(location, item): the item's price at the location
    public static ResultSet hq_item_price2(Connection conn, String tCloc, String tCitem) throws SQLException {
        return query(conn, "SELECT Nprice FROM loitemp WHERE Cloc = ? AND Citem = ?", tCloc, tCitem);
    }

    // the stock transfers by reference (1), from a date on (2), from-location (3) or to-location (4)
    private static ResultSet trafSearch(Connection conn, String columns, String tCorder, String tCvalue,
            java.sql.Date tDdate) throws SQLException {
        String where = "1".equals(tCorder) ? "Cinvo LIKE ?" : "2".equals(tCorder) ? "CAST(Ddate AS DATE) >= ?"
                : "3".equals(tCorder) ? "Clo_fr = ?" : "Clo_to = ?";
        Object value = "1".equals(tCorder) ? "%" + tCvalue + "%" : "2".equals(tCorder) ? tDdate : tCvalue;
        return query(conn, "SELECT Cinvo, Clo_fr, Clo_to, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate" + columns
                + " FROM lotr WHERE " + where + " ORDER BY Cinvo", value);
    }

    // dbo.hq_trafbrow(order, value, date, user): the stock transfers found
    public static ResultSet hq_trafbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        return trafSearch(conn, "", tCorder, tCvalue, tDdate);
    }

    // dbo.hq_trafmark(order, value, date, user): the stock transfers found, with their mark
    public static ResultSet hq_trafmark(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        return trafSearch(conn, ", COALESCE(Lmark, FALSE) AS Lmark", tCorder, tCvalue, tDdate);
    }

    // dbo.of_traf_add(transfer, from, to, item, qty, user): adds the quantity to the transfer's line
    // of the item at the from-location's price (a new transfer "TR" + next number when the
    // transfer is ""); returns the transfer's Cinvo and Ddate
    public static ResultSet of_traf_add(Connection conn, String tCinvo, String tClo_fr, String tClo_to, String tCitem,
            double tNqty, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCinvo == null || tCinvo.isEmpty()) {
                // numbered past the lines too, which a deleted transfer leaves behind
                tCinvo = nextNo(conn, "(SELECT Cinvo FROM lotr UNION SELECT Cinvo FROM lotrdet)", "Cinvo", "TR");
                update(conn, "INSERT INTO lotr (Cinvo, Clo_fr, Clo_to, Ddate, Cid, Lmark) VALUES (?, ?, ?, CURRENT_DATE, ?, 0)",
                        tCinvo, tClo_fr, tClo_to, tCid);
            }
            if (update(conn, "UPDATE lotrdet SET Nqty = Nqty + ?, Nqtyu = Nqtyu + ?, Ntr_qty = Ntr_qty + ?"
                    + " WHERE Cinvo = ? AND Citem = ?", tNqty, tNqty, tNqty, tCinvo, tCitem) == 0)
                update(conn, "INSERT INTO lotrdet (Cinvo, Citem, Nqty, Nqtyu, Ntr_qty, Nprice) VALUES (?, ?, ?, ?, ?,"
                        + " (SELECT MAX(Nprice) FROM loitemp WHERE Cloc = ? AND Citem = ?))",
                        tCinvo, tCitem, tNqty, tNqty, tNqty, tClo_fr, tCitem);
        }
        return query(conn, "SELECT Cinvo, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM lotr WHERE Cinvo = ?", tCinvo);
    }

    // dbo.hq_trf3brow(order, value, date, complete, user): the packing records by ID (1), from a date
    // on (2), from-location (3) or to-location (4), with the number of their documents
    public static ResultSet hq_trf3brow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate,
            String tCcomplete, String tCid) throws SQLException {
        String where = "1".equals(tCorder) ? "CAST(f.Nid AS VARCHAR) = ?" : "2".equals(tCorder) ? "CAST(f.Ddate AS DATE) >= ?"
                : "3".equals(tCorder) ? "f.Clo_fr = ?" : "f.Clo_to = ?";
        return query(conn, "SELECT f.Nid, f.Clo_fr, f.Clo_to, FORMATDATETIME(f.Ddate, 'dd/MM/yyyy') AS Ddate, f.Npack,"
                + " f.Ncarton, f.Nunit, (SELECT COUNT(*) FROM daily.trdet d WHERE d.Nid = f.Nid) AS Ndoc FROM daily.trfl f"
                + " WHERE " + where + " ORDER BY f.Nid", "2".equals(tCorder) ? tDdate : tCvalue);
    }

    // dbo.trf3post(type, from, to, user): the documents of the type going from one location to the
    // other that no packing record holds yet; the transfers (TRAF, lotr) are the only documents here
    public static ResultSet trf3post(Connection conn, String tCtype, String tClo_fr, String tClo_to, String tCid)
            throws SQLException {
        return query(conn, "SELECT Cinvo, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM lotr WHERE ? = 'TRAF'"
                + " AND Clo_fr = ? AND Clo_to = ? AND Cinvo NOT IN (SELECT Cinvo FROM daily.trdet WHERE Ctype = ?)"
                + " ORDER BY Cinvo", tCtype, tClo_fr, tClo_to, tCtype);
    }

    // dbo.hq_intfbrow(order, value, date, filter, user): the internal transfer orders by number (1),
    // from a date on (2) or by location (3); Complete when HQ has given every line's quantity;
    // filter 0 all, 1 complete, 2 incomplete
    public static ResultSet hq_intfbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate,
            int tNfilter, String tCid) throws SQLException {
        String where = "1".equals(tCorder) ? "h.Cord_no LIKE ?" : "2".equals(tCorder) ? "CAST(h.Ddate AS DATE) >= ?"
                : "h.Cloc = ?";
        Object value = "1".equals(tCorder) ? "%" + tCvalue + "%" : "2".equals(tCorder) ? tDdate : tCvalue;
        return query(conn, "SELECT * FROM (SELECT h.Cord_no, h.Cloc, FORMATDATETIME(h.Ddate, 'dd/MM/yyyy') AS Ddate,"
                + " CASE WHEN EXISTS (SELECT 1 FROM loorddet d WHERE d.Cord_no = h.Cord_no AND COALESCE(d.Nhq_qty, 0) < d.Nord_qty)"
                + " THEN 'Incomplete' ELSE 'Complete' END AS Cstatus FROM loord h WHERE h.Ctype = 'INTF' AND " + where
                + ") o WHERE ? = 0 OR ? = 1 AND Cstatus = 'Complete' OR ? = 2 AND Cstatus = 'Incomplete' ORDER BY Cord_no",
                value, tNfilter, tNfilter, tNfilter);
    }

    // dbo.hq_intfitem(order): the order's lines with the quantity HQ has given
    public static ResultSet hq_intfitem(Connection conn, String tCord_no) throws SQLException {
        return query(conn, "SELECT d.Citem, d.Citem AS Cnewitm, i.Cshort_cd, i.Cdesc, d.Nord_qty, COALESCE(d.Nhq_qty, 0)"
                + " AS Nhq_qty FROM loorddet d JOIN loitemm i ON i.Citem = d.Citem WHERE d.Cord_no = ? ORDER BY d.Citem", tCord_no);
    }

    // dbo.of_intf_add(order, location, item, qty, user): adds the quantity to the order's line of
    // the item (a new order "IT" + next number when the order is ""); returns Cord_no and Ddate
    public static ResultSet of_intf_add(Connection conn, String tCord_no, String tCloc, String tCitem, double tNqty,
            String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCord_no == null || tCord_no.isEmpty()) {
                tCord_no = nextNo(conn, "(SELECT Cord_no FROM loord UNION SELECT Cord_no FROM loorddet)", "Cord_no", "IT");
                update(conn, "INSERT INTO loord (Cord_no, Cloc, Ddate, Ctype) VALUES (?, ?, CURRENT_DATE, 'INTF')", tCord_no, tCloc);
            }
            if (update(conn, "UPDATE loorddet SET Nqty = Nqty + ?, Nqtyu = Nqtyu + ?, Nord_qty = Nord_qty + ?"
                    + " WHERE Cord_no = ? AND Citem = ?", tNqty, tNqty, tNqty, tCord_no, tCitem) == 0)
                update(conn, "INSERT INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nhq_qty) VALUES (?, ?, ?, ?, ?, ?, 0)",
                        tCord_no, tCitem, tCloc, tNqty, tNqty, tNqty);
        }
        return query(conn, "SELECT Cord_no, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM loord WHERE Cord_no = ?", tCord_no);
    }

    // dbo.hq_sordbrow(order, value, date, user): the user's sales orders by number (1), from a
    // date on (2) or by customer id or name (3), each with the sum of its lines
    public static ResultSet hq_sordbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        String where = "1".equals(tCorder) ? "h.Cord_no LIKE ?" : "2".equals(tCorder) ? "CAST(h.Ddate AS DATE) >= ?"
                : "(h.Cid LIKE ? OR c.Cname LIKE ?)";
        Object value = "2".equals(tCorder) ? tDdate : "%" + tCvalue + "%";
        String sql = "SELECT h.Cord_no, h.Cid, FORMATDATETIME(h.Ddate, 'dd/MM/yyyy') AS Ddate, c.Cname,"
                + " (SELECT COALESCE(SUM(d.Nord_qty * d.Nprice), 0) FROM loorddet d WHERE d.Cord_no = h.Cord_no) AS Namount"
                + " FROM loord h LEFT JOIN cust c ON c.Cid = h.Cid WHERE h.Cuser = ? AND " + where + " ORDER BY h.Cord_no";
        return where.contains(" OR ") ? query(conn, sql, tCid, value, value) : query(conn, sql, tCid, value);
    }

    // dbo.of_sord_add(order, customer, location, item, qty, price, user): adds the quantity to the
    // order's line of the item at the location (a new order "SO" + next number when the order is
    // ""); returns the order's Cord_no and Ddate
    public static ResultSet of_sord_add(Connection conn, String tCord_no, String tCcustomer, String tCloc, String tCitem,
            double tNqty, double tNprice, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCord_no == null || tCord_no.isEmpty()) {
                tCord_no = nextNo(conn, "loord", "Cord_no", "SO");
                update(conn, "INSERT INTO loord (Cord_no, Cid, Ddate, Cuser) VALUES (?, ?, CURRENT_DATE, ?)",
                        tCord_no, tCcustomer, tCid);
            }
            if (update(conn, "UPDATE loorddet SET Nqty = Nqty + ?, Nqtyu = Nqtyu + ?, Nord_qty = Nord_qty + ?, Nprice = ?"
                    + " WHERE Cord_no = ? AND Citem = ? AND Cloc = ?",
                    tNqty, tNqty, tNqty, tNprice, tCord_no, tCitem, tCloc) == 0)
                update(conn, "INSERT INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nprice)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", tCord_no, tCitem, tCloc, tNqty, tNqty, tNqty, tNprice);
        }
        return query(conn, "SELECT Cord_no, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM loord WHERE Cord_no = ?",
                tCord_no);
    }

    // dbo.hq_pordbrow(order, value, date, user): the user's purchase orders by number (1), from a
    // date on (2) or by vendor id or name (3), each with the sum of its lines
    public static ResultSet hq_pordbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        String where = "1".equals(tCorder) ? "h.Cpur_ord LIKE ?" : "2".equals(tCorder) ? "CAST(h.Ddate AS DATE) >= ?"
                : "(h.Cid LIKE ? OR v.Cname LIKE ?)";
        Object value = "2".equals(tCorder) ? tDdate : "%" + tCvalue + "%";
        String sql = "SELECT h.Cpur_ord, h.Cid, FORMATDATETIME(h.Ddate, 'dd/MM/yyyy') AS Ddate, v.Cname,"
                + " (SELECT COALESCE(SUM(d.Npur_qty * d.Ncost), 0) FROM lopurdet d WHERE d.Cpur_ord = h.Cpur_ord) AS Namount"
                + " FROM lopur h LEFT JOIN vendor v ON v.Cid = h.Cid WHERE h.Cuser = ? AND " + where + " ORDER BY h.Cpur_ord";
        return where.contains(" OR ") ? query(conn, sql, tCid, value, value) : query(conn, sql, tCid, value);
    }

    // dbo.of_pord_add(order, vendor, location, item, qty, cost, user): adds the quantity at the
    // cost to the purchase order's line of the item at the location (a new order "PO" + next
    // number when the order is ""); returns the order's number (as Cord_no) and Ddate
    public static ResultSet of_pord_add(Connection conn, String tCord_no, String tCcustomer, String tCloc, String tCitem,
            double tNqty, double tNprice, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCord_no == null || tCord_no.isEmpty()) {
                tCord_no = nextNo(conn, "lopur", "Cpur_ord", "PO");
                update(conn, "INSERT INTO lopur (Cpur_ord, Cid, Ddate, Cuser) VALUES (?, ?, CURRENT_DATE, ?)",
                        tCord_no, tCcustomer, tCid);
            }
            if (update(conn, "UPDATE lopurdet SET Npur_qty = Npur_qty + ?, Ncost = ? WHERE Cpur_ord = ? AND Citem = ? AND Cloc = ?",
                    tNqty, tNprice, tCord_no, tCitem, tCloc) == 0)
                update(conn, "INSERT INTO lopurdet (Cpur_ord, Citem, Cloc, Npur_qty, Ncost) VALUES (?, ?, ?, ?, ?)",
                        tCord_no, tCitem, tCloc, tNqty, tNprice);
        }
        return query(conn, "SELECT Cpur_ord AS Cord_no, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM lopur"
                + " WHERE Cpur_ord = ?", tCord_no);
    }

    // the next document number of a prefix in a column of a table: prefix + 6 digits
    private static String nextNo(Connection conn, String table, String column, String prefix) throws SQLException {
        ResultSet rs = query(conn, "SELECT COALESCE(MAX(CAST(SUBSTRING(" + column + ", 3) AS INT)), 0) + 1 FROM " + table
                + " WHERE " + column + " LIKE ? AND LENGTH(" + column + ") = 8", prefix + "%");
        rs.next();
        return String.format("%s%06d", prefix, rs.getInt(1));
    }

    // dbo.depoprtn(merchant, reference): the lines of the POS sale of the reference (the POS invoice
    // for OWN, the order number for a marketplace), Lrtn set when a sales return exists for it
    public static ResultSet depoprtn(Connection conn, String tCmerchant, String tCref_no) throws SQLException {
        return query(conn, "SELECT h.Cord_no, h.Cinvo, d.Citem, SUBSTRING(d.Citem,1,2) + '-' + RTRIM(SUBSTRING(d.Citem,3,16))"
                + " + '-' + RTRIM(SUBSTRING(d.Citem,19,8)) AS Cnewitm, l.Cshort_cd, l.Cdesc, d.Nqty, d.Nprice, d.Namt,"
                + " CAST(0 AS DECIMAL(12,2)) AS Nsrtn_qty, EXISTS (SELECT 1 FROM possrtn r WHERE r.Cinvo = h.Cinvo) AS Lrtn"
                + " FROM posinvo h JOIN posinvodet d ON d.Cinvo = h.Cinvo LEFT JOIN loitemm l ON l.Citem = d.Citem"
                + " WHERE h.Cmerchant = ? AND CASE WHEN ? = 'OWN' THEN h.Cinvo ELSE h.Cord_no END = ? ORDER BY d.Citem",
                tCmerchant, tCmerchant, tCref_no);
    }

    // dbo.depo_rtn2(order, invoice, return, item, qty, user): adds a line to the sales return
    // (a new "SR" number when the return is ""); returns its Csrtn
    public static ResultSet depo_rtn2(Connection conn, String tCord_no, String tCinvo, String tCsrtn, String tCitem,
            double tNqty, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCsrtn == null || tCsrtn.isEmpty())
                tCsrtn = nextNo(conn, "possrtn", "Csrtn", "SR");
            update(conn, "INSERT INTO possrtn (Csrtn, Cord_no, Cinvo, Citem, Nqty, Cid, Ddate) VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
                    tCsrtn, tCord_no, tCinvo, tCitem, tNqty, tCid);
        }
        return query(conn, "SELECT CAST(? AS VARCHAR(20)) AS Csrtn", tCsrtn);
    }

    // dbo.depoadjt(order, invoice, adjustment, item, qty, user): adds a line to the stock
    // adjustment (a new "AJ" number when the adjustment is ""); returns its Cadjt
    public static ResultSet depoadjt(Connection conn, String tCord_no, String tCinvo, String tCadjt, String tCitem,
            double tNqty, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCadjt == null || tCadjt.isEmpty())
                tCadjt = nextNo(conn, "posadjt", "Cadjt", "AJ");
            update(conn, "INSERT INTO posadjt (Cadjt, Cord_no, Cinvo, Citem, Nqty, Cid, Ddate) VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
                    tCadjt, tCord_no, tCinvo, tCitem, tNqty, tCid);
        }
        return query(conn, "SELECT CAST(? AS VARCHAR(20)) AS Cadjt", tCadjt);
    }

    // dbo.refditem(order): the e-commerce order's lines with their refund state, the item's
    // photo, the member and the order's courier fee
    public static ResultSet refditem(Connection conn, String tCord_no) throws SQLException {
        return query(conn, "SELECT d.Citem, COALESCE(d.Ctype, '') AS Ctype, d.Nord_qty, d.Nprice, d.Namount AS Namt,"
                + " COALESCE(d.Ndiscamt, 0) AS Ndiscamt, COALESCE(d.Lrefund, FALSE) AS Lrefund, l.Cshort_cd, l.Cdesc,"
                + " COALESCE(l.Mdesc, '') AS Mdesc, COALESCE((SELECT MAX(e.Cimage1) FROM ecofl e"
                + " WHERE e.Citem = RTRIM(SUBSTRING(d.Citem, 1, 26))), '') AS Cimage1, h.Cmember, COALESCE(h.Ncourier, 0) AS Ncourier"
                + " FROM loorddet d JOIN loord h ON h.Cord_no = d.Cord_no LEFT JOIN loitemm l ON l.Citem = d.Citem"
                + " WHERE d.Cord_no = ? ORDER BY d.Citem", tCord_no);
    }

    // dbo.ecom_add(...): creates or updates the item's e-commerce row (a new row is a colour
    // matrix when eco_size lists colours for it); the n-th colour description goes to the item's
    // n-th colour (by code) in eco_size. Returns the row's item.
    public static ResultSet ecom_add(Connection conn, String tCitem, String tCdesc, Double tNprice, Double tNcour_mthd,
            Double tNcourier, String tCimage1, String tCimage2, String tCimage3, String tCimage4, String tCsizecode,
            String tMspec, String tCcoldesc1, String tCcoldesc2, String tCcoldesc3, String tCcoldesc4, String tCcoldesc5, String tCcoldesc6, String tCcoldesc7, String tCcoldesc8, String tCcoldesc9, String tCcoldesc10, String tCcoldesc11, String tCcoldesc12, String tCcoldesc13, String tCcoldesc14, String tCcoldesc15, String tCcoldesc16, String tCcoldesc17, String tCcoldesc18, String tCcoldesc19, String tCcoldesc20) throws SQLException {
        if (!columnsOnly(conn)) {
            boolean lNew = !query(conn, "SELECT Citem FROM ecofl WHERE Citem = ?", tCitem).next();
            PreparedStatement stmt = conn.prepareStatement("MERGE INTO ecofl (Citem, Cdesc, Nprice, Ncour_mthd, Ncourier,"
                    + " Cimage1, Cimage2, Cimage3, Cimage4, Csizecode, Mspec) KEY (Citem) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            Object[] values = {tCitem, tCdesc, tNprice, tNcour_mthd, tNcourier, tCimage1, tCimage2, tCimage3, tCimage4,
                    tCsizecode, tMspec};
            for (int i = 0; i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            stmt.executeUpdate();
            if (lNew) {
                stmt = conn.prepareStatement("UPDATE ecofl SET Lmatrixc = EXISTS (SELECT 1 FROM eco_size WHERE Citem = ?)"
                        + " WHERE Citem = ?");
                stmt.setString(1, tCitem);
                stmt.setString(2, tCitem);
                stmt.executeUpdate();
            }
            String[] aCcoldesc = {tCcoldesc1, tCcoldesc2, tCcoldesc3, tCcoldesc4, tCcoldesc5, tCcoldesc6, tCcoldesc7, tCcoldesc8, tCcoldesc9, tCcoldesc10, tCcoldesc11, tCcoldesc12, tCcoldesc13, tCcoldesc14, tCcoldesc15, tCcoldesc16, tCcoldesc17, tCcoldesc18, tCcoldesc19, tCcoldesc20};
            ResultSet rs = query(conn, "SELECT DISTINCT Ccolor FROM eco_size WHERE Citem = ? ORDER BY Ccolor", tCitem);
            stmt = conn.prepareStatement("UPDATE eco_size SET Ccoldesc = ? WHERE Citem = ? AND Ccolor = ?");
            for (int i = 0; i < aCcoldesc.length && rs.next(); i++) {
                stmt.setString(1, aCcoldesc[i]);
                stmt.setString(2, tCitem);
                stmt.setString(3, rs.getString("Ccolor"));
                stmt.executeUpdate();
            }
        }
        return query(conn, "SELECT Citem FROM ecofl WHERE Citem = ?", tCitem);
    }

    // dbo.hq_trf6brow(order, value, date, id): logistics trips by ID # ("1"), from a date on
    // ("2") or by the employee # of the driver ("3"), newest first
    public static ResultSet hq_trf6brow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        String where = "1".equals(tCorder) ? "CAST(g.Nlogis AS VARCHAR) = ?" : "3".equals(tCorder) ? "g.Cemp_no = ?" : "g.Ddate >= ?";
        return query(conn, "SELECT g.Nlogis, FORMATDATETIME(g.Ddate, 'dd/MM/yyyy') AS Ddate, g.Ctransport, p.Cname"
                + " FROM lologis g LEFT JOIN premp p ON p.Cemp_no = g.Cemp_no WHERE " + where
                + " ORDER BY g.Ddate DESC, g.Nlogis DESC", "2".equals(tCorder) ? tDdate : tCvalue);
    }

    // dbo.logis_map(trip, id): the trip's stops in order, Ctime the time a visited stop received
    public static ResultSet logis_map(Connection conn, Double tNlogis, String tCid) throws SQLException {
        return query(conn, "SELECT Cloc, Nlati, Nlongi, Dreceive, COALESCE(FORMATDATETIME(Dreceive, 'HH:mm'), '') AS Ctime"
                + " FROM lologisdet WHERE Nlogis = ? ORDER BY Nseq", tNlogis == null ? null : tNlogis.intValue());
    }

    // dbo.tasktype(user): the task types in use, one row each
    public static ResultSet tasktype(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT DISTINCT Ctype FROM daily.taskfl WHERE Lheader = TRUE AND Ctype IS NOT NULL ORDER BY Ctype");
    }

    // dbo.taskitem(type, location, user): the open tasks ("" = any type or location), each with an
    // HTML description and whether another user's chat line is still unread (Lreply)
    public static ResultSet taskitem(Connection conn, String tCtype, String tClo_to, String tCid) throws SQLException {
        return query(conn, "SELECT h.Cref_no, h.Cfrom, '<b>' || h.Cref_no || '</b> ' || h.Ctype || ' (' || h.Clo_to || ')<br>'"
                + " || h.Cmessage AS Cdesc, EXISTS (SELECT 1 FROM daily.taskfl d WHERE d.Cref_no = h.Cref_no"
                + " AND d.Lheader = FALSE AND d.Lreply = TRUE AND d.Cfrom <> ?) AS Lreply FROM daily.taskfl h"
                + " WHERE h.Lheader = TRUE AND h.Dsettle IS NULL AND (? = '' OR h.Ctype = ?) AND (? = '' OR h.Clo_to = ?)"
                + " ORDER BY h.Cref_no", tCid, tCtype, tCtype, tClo_to, tClo_to);
    }

    // dbo.chat_rmk(...): stores a chat line (type 1 text, 2 photo) under the task, unread by the others
    public static int chat_rmk(Connection conn, String tCid, java.sql.Date tDdate, String tCtime, String tCmessage,
                               int tNtype, String tCfile, String tCref_no) throws SQLException {
        return update(conn, "INSERT INTO daily.taskfl (Cref_no, Lheader, Ctype, Clo_to, Cfrom,"
                + " Ddate, Ctime, Cmessage, Ntype, Cfile, Lreply) SELECT Cref_no, FALSE, Ctype, Clo_to, ?, ?, ?, ?, ?, ?, TRUE"
                + " FROM daily.taskfl WHERE Cref_no = ? AND Lheader = TRUE", tCid, tDdate, tCtime, tCmessage, tNtype, tCfile,
                tCref_no);
    }

    // dbo.hq_taskadjt(task, user): the stock adjustments posted for the task
    public static ResultSet hq_taskadjt(Connection conn, String tCref_no, String tCid) throws SQLException {
        return query(conn, "SELECT Cadj_no AS Cref_no, Nqty FROM taskadjt WHERE Ctask = ? ORDER BY Cadj_no", tCref_no);
    }

    // dbo.hq_trf4brow(order, value, date, user): the packing records not yet completed, by ID (1),
    // from date (2), from-location (3) or to-location (4), with their counts, documents and
    // whether (and by whom, Cname) they were received
    public static ResultSet hq_trf4brow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        return query(conn, "SELECT t.Nid, t.Dsettle IS NOT NULL AS Lsettle, COALESCE(p.Cname, s.Cname, '') AS Cname,"
                + " FORMATDATETIME(t.Ddate, 'dd/MM/yyyy') AS Ddate, t.Clo_fr, t.Clo_to, t.Npack, t.Ncarton, t.Nunit,"
                + " (SELECT COUNT(*) FROM daily.trdet d WHERE d.Nid = t.Nid) AS Ndoc, COALESCE((SELECT LISTAGG(d.Cinvo, ', ')"
                + " WITHIN GROUP (ORDER BY d.Cinvo) FROM daily.trdet d WHERE d.Nid = t.Nid), '') AS Cdoc FROM daily.trfl t"
                + " LEFT JOIN premp p ON p.Cemp_no = t.Csettle LEFT JOIN pass s ON s.Cid = t.Csettle WHERE t.Dcomplete IS NULL"
                + " AND (? = '1' AND CAST(t.Nid AS VARCHAR) = ? OR ? = '2' AND t.Ddate >= ? OR ? = '3' AND t.Clo_fr = ?"
                + " OR ? = '4' AND t.Clo_to = ?) ORDER BY t.Nid", tCorder, tCvalue, tCorder, tDdate, tCorder, tCvalue,
                tCorder, tCvalue);
    }

    // dbo.getemp('D', location, delivery): the driver of the delivery when it goes to that location
    public static ResultSet getemp(Connection conn, String Ctype, String Cloc, String Cvalue) throws SQLException {
        return query(conn, "SELECT p.Cemp_no, p.Cname FROM daily.logisdet d JOIN premp p ON p.Cemp_no = d.Cemp_no"
                + " WHERE ? = 'D' AND d.Clo_to = ? AND CAST(d.Nid AS VARCHAR) = ?", Ctype, Cloc, Cvalue);
    }

    // the items a transfer's documents carry and the quantity sent
    private static final String TRF4_SENT = "SELECT l.Citem, SUM(l.Ntr_qty) AS Ntr_qty FROM daily.trdet d"
            + " JOIN lotrdet l ON l.Cinvo = d.Cinvo WHERE d.Nid = ? GROUP BY l.Citem";

    // dbo.hq_trf4sele(transfer, user): the user's counted lines, with all users' count of the item
    // (Nttlqty) and the quantity sent (Ntr_qty)
    public static ResultSet hq_trf4sele(Connection conn, int tNid, String tCid) throws SQLException {
        return query(conn, "SELECT r.Citem, r.Citem AS Cnewitm, r.Cbarcode, i.Cshort_cd, i.Cdesc, r.Nqty, (SELECT SUM(a.Nqty)"
                + " FROM daily.tritm a WHERE a.Nid = r.Nid AND a.Citem = r.Citem) AS Nttlqty, COALESCE(s.Ntr_qty, 0) AS Ntr_qty,"
                + " r.Nfactor FROM daily.tritm r JOIN loitemm i ON i.Citem = r.Citem LEFT JOIN (" + TRF4_SENT + ") s"
                + " ON s.Citem = r.Citem WHERE r.Nid = ? AND r.Cid = ? ORDER BY r.Citem, r.Cbarcode", tNid, tNid, tCid);
    }

    // dbo.hq_trf4bcod(barcode, transfer, user): the item of the barcode; one that the transfer
    // carries (Lexist) is counted, one factor more on the user's line, unless the receiving is
    // completed (Lselect); Nqty is the quantity sent, Nscan the user's count
    public static ResultSet hq_trf4bcod(Connection conn, String tCbarcode, int tNid, String tCid) throws SQLException {
        String item = "SELECT b.Citem, b.Nfactor, EXISTS (SELECT 1 FROM daily.trdet d JOIN lotrdet l ON l.Cinvo = d.Cinvo"
                + " WHERE d.Nid = ? AND l.Citem = b.Citem) AS Lexist, EXISTS (SELECT 1 FROM daily.trfl t WHERE t.Nid = ?"
                + " AND t.Dcomplete IS NOT NULL) AS Lselect FROM lobarcode b WHERE b.Cbarcode = ?";
        ResultSet rs = query(conn, item, tNid, tNid, tCbarcode);
        if (!columnsOnly(conn) && rs.next() && rs.getBoolean("Lexist") && !rs.getBoolean("Lselect")) {
            String key = " WHERE Nid = ? AND Citem = ? AND Cbarcode = ? AND Cid = ?";
            if (update(conn, "UPDATE daily.tritm SET Nqty = Nqty + Nfactor, Ddate = CURRENT_TIMESTAMP" + key,
                    tNid, rs.getString("Citem"), tCbarcode, tCid) == 0)
                update(conn, "INSERT INTO daily.tritm (Nid, Citem, Cbarcode, Cid, Nqty, Nfactor, Ddate)"
                        + " VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", tNid, rs.getString("Citem"), tCbarcode, tCid,
                        rs.getInt("Nfactor"), rs.getInt("Nfactor"));
        }
        return query(conn, "SELECT b.Citem, b.Citem AS Cnewitm, i.Cshort_cd, i.Cdesc, COALESCE(s.Ntr_qty, 0) AS Nqty,"
                + " COALESCE((SELECT r.Nqty FROM daily.tritm r WHERE r.Nid = ? AND r.Citem = b.Citem AND r.Cbarcode = ?"
                + " AND r.Cid = ?), 0) AS Nscan, b.Lselect, b.Lexist FROM (" + item + ") b JOIN loitemm i ON i.Citem = b.Citem"
                + " LEFT JOIN (" + TRF4_SENT + ") s ON s.Citem = b.Citem", tNid, tCbarcode, tCid, tNid, tNid, tCbarcode, tNid);
    }

    // dbo.trf4task(transfer, item, qty, user): the open 'Trf Rcv' chat task about the item on the
    // transfer, opened now if there is none
    public static ResultSet trf4task(Connection conn, int tNid, String tCitem, double tNqty, String tCid) throws SQLException {
        String open = "SELECT Cref_no FROM daily.taskfl WHERE Ctype = 'Trf Rcv' AND Lheader = TRUE AND Dsettle IS NULL"
                + " AND Cdoc_no = ? AND Cmessage LIKE ?";
        String about = "Item " + tCitem + " Qty %";
        if (!columnsOnly(conn) && !query(conn, open, String.valueOf(tNid), about).next()) {
            ResultSet rs = query(conn, "SELECT COUNT(*) + 1 FROM daily.taskfl WHERE Lheader = TRUE AND Cdoc_no = ?",
                    String.valueOf(tNid));
            rs.next();
            update(conn, "INSERT INTO daily.taskfl (Cref_no, Lheader, Ctype, Cdoc_no, Clo_to, Cfrom, Ddate, Ctime, Cmessage,"
                    + " Ntype, Lreply) SELECT ?, TRUE, 'Trf Rcv', ?, Clo_to, ?, CURRENT_DATE, FORMATDATETIME(CURRENT_TIMESTAMP,"
                    + " 'HH:mm:ss'), ?, 1, FALSE FROM daily.trfl WHERE Nid = ?", "TR" + tNid + "-" + rs.getInt(1),
                    String.valueOf(tNid), tCid, "Item " + tCitem + " Qty " + Math.round(tNqty) + " is not on the transfer", tNid);
        }
        return query(conn, open, String.valueOf(tNid), about);
    }

    // dbo.hq_trf4_dos(transfer, user): Lsuccess once HQ has captured the items of its documents
    public static ResultSet hq_trf4_dos(Connection conn, int tNid, String tCid) throws SQLException {
        return query(conn, "SELECT EXISTS (SELECT 1 FROM daily.trdet d JOIN lotrdet l ON l.Cinvo = d.Cinvo WHERE d.Nid = ?)"
                + " AS Lsuccess", tNid);
    }

    // dbo.hq_trf4itm2(transfer, complete): the items whose count (all users) differs from the
    // quantity sent; completes the receiving when there is none or when told to
    public static ResultSet hq_trf4itm2(Connection conn, int tNid, boolean tLcomplete) throws SQLException {
        String items = "SELECT k.Citem, k.Citem AS Cnewitm, i.Cshort_cd, i.Cdesc, COALESCE(s.Ntr_qty, 0) AS Ntr_qty,"
                + " COALESCE(r.Nqty, 0) AS Nqty FROM (SELECT Citem FROM (" + TRF4_SENT + ") UNION SELECT Citem FROM daily.tritm"
                + " WHERE Nid = ?) k JOIN loitemm i ON i.Citem = k.Citem LEFT JOIN (" + TRF4_SENT + ") s ON s.Citem = k.Citem"
                + " LEFT JOIN (SELECT Citem, SUM(Nqty) AS Nqty FROM daily.tritm WHERE Nid = ? GROUP BY Citem) r"
                + " ON r.Citem = k.Citem WHERE COALESCE(s.Ntr_qty, 0) <> COALESCE(r.Nqty, 0) ORDER BY k.Citem";
        if (!columnsOnly(conn) && (tLcomplete || !query(conn, items, tNid, tNid, tNid, tNid).next()))
            update(conn, "UPDATE daily.trfl SET Dcomplete = CURRENT_TIMESTAMP WHERE Nid = ?", tNid);
        return query(conn, items, tNid, tNid, tNid, tNid);
    }

    // dbo.hq_sodpbrw2: the e-commerce orders of a marketplace (tCmerchant; "OWN": members that are no
    // marketplace), by order # (tCorder 1), date from (2), member (3) or customer PO (4); tNfilter
    // 1 Process (lines left to pack), 2 Complete (all packed or refunded), 3 Print (posted, Cpinvo)
    public static ResultSet hq_sodpbrw2(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate,
                                        int tNfilter, String tCmerchant, String tCid) throws SQLException {
        String[] where = {"Cord_no LIKE ?", "Ddate >= ?", "(Cmember LIKE ? OR Cname LIKE ?)", "Ccust_po LIKE ?"};
        int order = tCorder == null ? 0 : Integer.parseInt(tCorder) - 1; // null: H2 asks for the columns
        String sql = "SELECT *, CASE WHEN Lcancel THEN 'Cancel' WHEN Cpinvo <> '' THEN 'Print' WHEN Lpick THEN 'Complete' "
                + "ELSE 'Process' END AS Cstatus FROM (SELECT o.Cord_no, o.Cloc, o.Cappdcode, o.Clogistics, o.Ccourier, "
                + "o.Cmember, o.Ccust_po, o.Ddate, m.Cname, ISNULL(o.Cpinvo, '') AS Cpinvo, o.Csource, o.Namount, "
                + "NOT EXISTS (SELECT 1 FROM loorddet d WHERE d.Cord_no = o.Cord_no AND NOT (ISNULL(d.Lpick, FALSE) "
                + "OR ISNULL(d.Lrefund, FALSE))) AS Lpick, ISNULL(o.Lownpick, FALSE) AS Lownpick, "
                + "ISNULL(o.Lcancel, FALSE) AS Lcancel FROM loord o LEFT JOIN member m ON m.Cmember = o.Cmember "
                + "WHERE (? = 'OWN' AND o.Cmember NOT IN (SELECT Cmerchant FROM ecomfl) OR o.Cmember = ?)) x WHERE "
                + where[order] + " AND (? = 0 OR ? = CASE WHEN Cpinvo <> '' THEN 3 WHEN Lpick THEN 2 ELSE 1 END) "
                + "ORDER BY Ddate DESC, Cord_no";
        String like = order == 2 ? "%" + tCvalue + "%" : tCvalue + "%";
        Object[] args = order == 1 ? new Object[]{tCmerchant, tCmerchant, tDdate, tNfilter, tNfilter}
                : order == 2 ? new Object[]{tCmerchant, tCmerchant, like, like, tNfilter, tNfilter}
                : new Object[]{tCmerchant, tCmerchant, like, tNfilter, tNfilter};
        return query(conn, sql, args);
    }

    // dbo.hq_sordchck: who holds the order (Csource) and its POS invoice (Cpinvo), "" when none
    public static ResultSet hq_sordchck(Connection conn, String tCord_no) throws SQLException {
        return query(conn, "SELECT ISNULL(Csource, '') AS Csource, ISNULL(Cpinvo, '') AS Cpinvo FROM loord WHERE Cord_no = ?",
                tCord_no);
    }

    // dbo.depoitem: the order's lines with item, image, pick state and the stock at the line's location
    public static ResultSet depoitem(Connection conn, String tCord_no) throws SQLException {
        return query(conn, "SELECT d.Citem, ISNULL((SELECT MAX(f.Cimage1) FROM ecofl f WHERE f.Citem = RTRIM(LEFT(d.Citem, 26))), '') "
                + "AS Cimage1, ISNULL(d.Ctype, '') AS Ctype, i.Cshort_cd, ISNULL(d.Mdesc, '') AS Mdesc, i.Cdesc, "
                + "CONCAT('Loc : ', ISNULL(d.Cloc, o.Cloc), '  Bal : ', CAST(ISNULL((SELECT SUM(s.Nbal_qty) FROM lostock s "
                + "WHERE s.Citem = d.Citem AND s.Cloc = ISNULL(d.Cloc, o.Cloc)), 0) AS INT)) AS Cbal_qty, d.Nord_qty, d.Nprice, "
                + "d.Namt, ISNULL(d.Ndiscamt, 0) AS Ndiscamt, ISNULL(d.Lpick, FALSE) AS Lpick, ISNULL(d.Lrefund, FALSE) AS Lrefund, "
                + "ISNULL(d.Mremark, '') AS Mremark FROM loorddet d JOIN loord o ON o.Cord_no = d.Cord_no "
                + "LEFT JOIN loitemm i ON i.Citem = d.Citem WHERE d.Cord_no = ? ORDER BY d.Citem, d.Ctype", tCord_no);
    }

    // dbo.depoloca: the locations that hold the item, with their balance; Lselect marks the location
    // the order's line is picked from
    public static ResultSet depoloca(Connection conn, String tCord_no, String tCitem, String tCtype) throws SQLException {
        return query(conn, "SELECT s.Cloc, l.Cname, s.Nbal_qty, s.Cloc IN (SELECT ISNULL(d.Cloc, o.Cloc) FROM loorddet d "
                + "JOIN loord o ON o.Cord_no = d.Cord_no WHERE d.Cord_no = ? AND d.Citem = ? AND ISNULL(d.Ctype, '') = ?) "
                + "AS Lselect FROM lostock s LEFT JOIN loloca l ON l.Cloc = s.Cloc WHERE s.Citem = ? AND s.Nbal_qty > 0 "
                + "ORDER BY s.Cloc", tCord_no, tCitem, tCtype, tCitem);
    }

    // query_logis(location): the location's courier profile (Cpath "" when it has no API)
    public static ResultSet query_logis(Connection conn, String tCloc) throws SQLException {
        return query(conn, "SELECT Ctype, ISNULL(Ctoken, '') AS Ctoken, ISNULL(Ckey, '') AS Ckey, ISNULL(Cpath, '') AS Cpath, "
                + "Cname, ISNULL(Cid, '') AS Cid, ISNULL(Cpassword, '') AS Cpassword, ISNULL(Lpickup, FALSE) AS Lpickup "
                + "FROM locourier WHERE Cloc = ?", tCloc);
    }

    // dbo.depocour: the items of the order that go to the courier (not refunded)
    public static ResultSet depocour(Connection conn, String tCsource, String tCord_no) throws SQLException {
        return query(conn, "SELECT i.Cdesc, CAST(d.Nord_qty AS INT) AS Nqty, ISNULL(i.Nweight, 0) AS Nweight, d.Nprice "
                + "FROM loorddet d LEFT JOIN loitemm i ON i.Citem = d.Citem WHERE d.Cord_no = ? "
                + "AND NOT ISNULL(d.Lrefund, FALSE) ORDER BY d.Citem", tCord_no);
    }

    // dbo.depoecom: records the courier (tracking # or "OWN"; "" keeps the marketplace's), the weight
    // and the ship date on the order, and makes its POS invoice: a new Cpinvo and the lines not
    // refunded as the POS sales of the order's location (sales<Cloc>)
    public static void depoecom(Connection conn, String tCord_no, String tCcourier, double tNweight, String tClogis,
                                String tCid) throws SQLException {
        ResultSet rs = query(conn, "SELECT Cloc, NEXT VALUE FOR posinvo FROM loord WHERE Cord_no = ?", tCord_no);
        if (!rs.next())
            throw new SQLException("no order " + tCord_no);
        String invo = String.format("P%06d", rs.getLong(2));
        update(conn, "UPDATE loord SET Ccourier = CASE WHEN ? = '' THEN Ccourier ELSE ? END, Clogistics = CASE ? "
                + "WHEN '' THEN Clogistics WHEN 'OWN' THEN 'OWN' ELSE ? END, Nweight = ?, Dship = CURRENT_DATE, Cpinvo = ? "
                + "WHERE Cord_no = ?", tCcourier, tCcourier, tCcourier, tClogis, tNweight, invo, tCord_no);
        update(conn, "INSERT INTO sales" + rs.getString(1).replaceAll("\\W", "") + " (Ddate, Cinvo, Citem, Nqty_sold, "
                + "Nprice, Cord_no, Cid) SELECT CURRENT_DATE, ?, Citem, Nord_qty, Nprice, Cord_no, ? FROM loorddet "
                + "WHERE Cord_no = ? AND NOT ISNULL(Lrefund, FALSE)", invo, tCid, tCord_no);
    }
}
