-- Schema and seed of the SQL Server stand-in (StandInDriver): one demo merchant on the central
-- server, whose addresses point at this machine, and its users, employees and rights.
CREATE SCHEMA IF NOT EXISTS daily;

CREATE TABLE merchant (Cmerchant VARCHAR(20) PRIMARY KEY, Cuser VARCHAR(30), Cpass VARCHAR(30),
    Cpass3 VARCHAR(30), Cdatabase VARCHAR(30), Cip VARCHAR(60), Cwebsite VARCHAR(100), Cftppass VARCHAR(30),
    Cftpip VARCHAR(60), Cverify VARCHAR(30), Cvkpass VARCHAR(30), Cmemb_db VARCHAR(30));
INSERT INTO merchant VALUES
    ('DEMO', 'demo', 'sqldemo', '1234', 'DEMO', '127.0.0.1', 'http://127.0.0.1:8080', 'ftpdemo', '127.0.0.1', 'V', 'webdemo', 'pcfair.dbo.'),
    ('DEMO2', 'demo', 'sqldemo', '5678', 'DEMO2', '127.0.0.1', 'http://127.0.0.1:8080', 'ftpdemo', '127.0.0.1', 'V', 'webdemo', 'pcfair.dbo.');

CREATE TABLE pass (Cid VARCHAR(20) PRIMARY KEY, Cname VARCHAR(60), Cpass VARCHAR(30));
INSERT INTO pass VALUES ('ADMIN', 'Administrator', 'admin1');

CREATE TABLE premp (Cemp_no VARCHAR(20) PRIMARY KEY, Cloc VARCHAR(10), Cname VARCHAR(60), Cpass VARCHAR(30));
INSERT INTO premp VALUES ('E001', 'HQ', 'Ali Bin Abu', '1111'), ('E002', 'HQ', 'Mei Ling', '2222'),
    ('E003', 'KL1', 'Ravi Kumar', '3333');

CREATE TABLE member (Cmember VARCHAR(20) PRIMARY KEY, Cname VARCHAR(60), Ctel1 VARCHAR(20), Cemail VARCHAR(60),
    Cpass VARCHAR(30));
INSERT INTO member VALUES ('M001', 'Tan Ah Kow', '012-3456789', 'tan@example.com', '9999');
CREATE ALIAS cust_encrypt FOR "sqlserver.Procedures.cust_encrypt";

CREATE TABLE rights (Cprog VARCHAR(10), Cid VARCHAR(20));
INSERT INTO rights VALUES ('SORD_M', 'E001'), ('SORD_D', 'E001'), ('PORD_M', 'E001'), ('TRAF_M', 'E001'),
    ('DEL_BTN', 'E001'), ('BANKIN', 'E001'), ('TASKAJDT', 'E001'), ('SORD_M', 'E002');
CREATE ALIAS getright FOR "sqlserver.Procedures.getright";

-- Stock transfers (Trafbrow, Traf, Trafmark): locations, items with prices, two transfers of
-- yesterday between HQ and KL1.
CREATE TABLE IF NOT EXISTS loloca (Cloc VARCHAR(10));
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
MERGE INTO loloca (Cloc, Cname) KEY (Cloc) VALUES ('HQ', 'Head Office');
MERGE INTO loloca (Cloc, Cname) KEY (Cloc) VALUES ('KL1', 'Kuala Lumpur 1');
CREATE ALIAS IF NOT EXISTS hq_loloca FOR "sqlserver.Procedures.hq_loloca";
CREATE TABLE IF NOT EXISTS loitemm (Citem VARCHAR(36));
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cshort_cd VARCHAR(20);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(100);
MERGE INTO loitemm (Citem, Cshort_cd, Cdesc) KEY (Citem) VALUES ('BGBAG             BLACK', 'BG300', 'Bag Black');
MERGE INTO loitemm (Citem, Cshort_cd, Cdesc) KEY (Citem) VALUES ('BTBELT            BROWN', 'BT400', 'Belt Brown');
CREATE ALIAS IF NOT EXISTS query_barcode FOR "sqlserver.Procedures.query_barcode";
CREATE TABLE IF NOT EXISTS loitemp (Citem VARCHAR(36));
ALTER TABLE loitemp ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loitemp ADD COLUMN IF NOT EXISTS Nprice DECIMAL(12,4);
MERGE INTO loitemp (Citem, Cloc, Nprice) KEY (Citem, Cloc) VALUES ('BGBAG             BLACK', 'HQ', 30.00);
MERGE INTO loitemp (Citem, Cloc, Nprice) KEY (Citem, Cloc) VALUES ('BGBAG             BLACK', 'KL1', 32.00);
MERGE INTO loitemp (Citem, Cloc, Nprice) KEY (Citem, Cloc) VALUES ('BTBELT            BROWN', 'HQ', 15.50);
CREATE ALIAS IF NOT EXISTS hq_item_price2 FOR "sqlserver.Procedures.hq_item_price2";
CREATE TABLE IF NOT EXISTS lotr (Cinvo VARCHAR(20));
ALTER TABLE lotr ADD COLUMN IF NOT EXISTS Clo_fr VARCHAR(10);
ALTER TABLE lotr ADD COLUMN IF NOT EXISTS Clo_to VARCHAR(10);
ALTER TABLE lotr ADD COLUMN IF NOT EXISTS Ddate DATETIME;
ALTER TABLE lotr ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
ALTER TABLE lotr ADD COLUMN IF NOT EXISTS Lmark BIT;
ALTER TABLE lotr ADD COLUMN IF NOT EXISTS Cmark VARCHAR(20);
ALTER TABLE lotr ADD COLUMN IF NOT EXISTS Dmark DATETIME;
MERGE INTO lotr (Cinvo, Clo_fr, Clo_to, Ddate, Cid, Lmark) KEY (Cinvo)
    VALUES ('TR900001', 'HQ', 'KL1', DATEADD(DAY, -1, CURRENT_DATE), 'E001', 0);
MERGE INTO lotr (Cinvo, Clo_fr, Clo_to, Ddate, Cid, Lmark) KEY (Cinvo)
    VALUES ('TR900002', 'KL1', 'HQ', DATEADD(DAY, -1, CURRENT_DATE), 'E001', 0);
CREATE TABLE IF NOT EXISTS lotrdet (Cinvo VARCHAR(20));
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Citem VARCHAR(36);
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Nqty DECIMAL(12,2);
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Nqtyu DECIMAL(12,2);
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Ntr_qty DECIMAL(12,2);
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Nprice DECIMAL(12,4);
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Cmodify VARCHAR(20);
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Dmodify DATETIME;
MERGE INTO lotrdet (Cinvo, Citem, Nqty, Nqtyu, Ntr_qty, Nprice) KEY (Cinvo, Citem)
    VALUES ('TR900001', 'BGBAG             BLACK', 2, 2, 2, 30.00);
MERGE INTO lotrdet (Cinvo, Citem, Nqty, Nqtyu, Ntr_qty, Nprice) KEY (Cinvo, Citem)
    VALUES ('TR900001', 'BTBELT            BROWN', 1, 1, 1, 15.50);
MERGE INTO lotrdet (Cinvo, Citem, Nqty, Nqtyu, Ntr_qty, Nprice) KEY (Cinvo, Citem)
    VALUES ('TR900002', 'BGBAG             BLACK', 4, 4, 4, 32.00);
CREATE ALIAS IF NOT EXISTS hq_trafbrow FOR "sqlserver.Procedures.hq_trafbrow";
CREATE ALIAS IF NOT EXISTS hq_trafmark FOR "sqlserver.Procedures.hq_trafmark";
CREATE ALIAS IF NOT EXISTS of_traf_add FOR "sqlserver.Procedures.of_traf_add";

-- Transfer packing (Trf3brow, Trf3, Trf3post): packing records in the merchant's daily trfl, the
-- documents they hold in trdet (Nid, Cinvo, Ctype in this order: Trf3post inserts by position),
-- an open 'Trf Rcv' chat on record 902, a transfer not yet packed.
CREATE TABLE IF NOT EXISTS daily.trfl (Nid INT IDENTITY PRIMARY KEY);
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Clo_fr VARCHAR(10);
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Clo_to VARCHAR(10);
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Ddate DATETIME;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Npack INT;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Ncarton INT;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Nunit INT;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
MERGE INTO daily.trfl (Nid, Clo_fr, Clo_to, Ddate, Npack, Ncarton, Nunit, Cid) KEY (Nid)
    VALUES (901, 'HQ', 'KL1', DATEADD(DAY, -2, CURRENT_DATE), 2, 3, 40, 'E001');
MERGE INTO daily.trfl (Nid, Clo_fr, Clo_to, Ddate, Npack, Ncarton, Nunit, Cid) KEY (Nid)
    VALUES (902, 'HQ', 'KL1', DATEADD(DAY, -5, CURRENT_DATE), 1, 0, 6, 'E001');
MERGE INTO daily.trfl (Nid, Clo_fr, Clo_to, Ddate, Npack, Ncarton, Nunit, Cid) KEY (Nid)
    VALUES (903, 'KL1', 'HQ', DATEADD(DAY, -5, CURRENT_DATE), 0, 1, 12, 'E001');
CREATE TABLE IF NOT EXISTS daily.trdet (Nid INT);
ALTER TABLE daily.trdet ADD COLUMN IF NOT EXISTS Cinvo VARCHAR(20);
ALTER TABLE daily.trdet ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
MERGE INTO daily.trdet (Nid, Cinvo, Ctype) KEY (Nid, Cinvo, Ctype) VALUES (901, 'TR900001', 'TRAF');
CREATE TABLE IF NOT EXISTS daily.taskfl (Cref_no VARCHAR(20));
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Lheader BOOLEAN;
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Ctype VARCHAR(20);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Cdoc_no VARCHAR(20);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Dsettle TIMESTAMP;
MERGE INTO daily.taskfl (Cref_no, Lheader, Ctype, Cdoc_no) KEY (Cref_no, Lheader) VALUES ('TRF902', TRUE, 'Trf Rcv', '902');
MERGE INTO lotr (Cinvo, Clo_fr, Clo_to, Ddate, Cid, Lmark) KEY (Cinvo)
    VALUES ('TR900011', 'HQ', 'KL1', DATEADD(DAY, -3, CURRENT_DATE), 'E001', 0);
CREATE ALIAS IF NOT EXISTS hq_trf3brow FOR "sqlserver.Procedures.hq_trf3brow";
CREATE ALIAS IF NOT EXISTS trf3post FOR "sqlserver.Procedures.trf3post";

-- Internal transfer orders (Intfbrow, Intf): orders of type INTF in loord for a location, their
-- lines in loorddet with the quantity HQ has given (Nhq_qty): one incomplete, one complete.
CREATE TABLE IF NOT EXISTS loord (Cord_no VARCHAR(20));
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ddate DATETIME;
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
MERGE INTO loord (Cord_no, Cloc, Ddate, Ctype) KEY (Cord_no) VALUES ('IT900001', 'KL1', DATEADD(DAY, -3, CURRENT_DATE), 'INTF');
MERGE INTO loord (Cord_no, Cloc, Ddate, Ctype) KEY (Cord_no) VALUES ('IT900002', 'KL1', DATEADD(DAY, -2, CURRENT_DATE), 'INTF');
CREATE TABLE IF NOT EXISTS loorddet (Cord_no VARCHAR(20));
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Citem VARCHAR(36);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nqty DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nqtyu DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nord_qty DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nhq_qty DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Cmodify VARCHAR(20);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Dmodify DATETIME;
MERGE INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nhq_qty) KEY (Cord_no, Citem, Cloc)
    VALUES ('IT900001', 'BGBAG             BLACK', 'KL1', 5, 5, 5, 5);
MERGE INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nhq_qty) KEY (Cord_no, Citem, Cloc)
    VALUES ('IT900001', 'BTBELT            BROWN', 'KL1', 2, 2, 2, 0);
MERGE INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nhq_qty) KEY (Cord_no, Citem, Cloc)
    VALUES ('IT900002', 'BGBAG             BLACK', 'KL1', 3, 3, 3, 3);
CREATE ALIAS IF NOT EXISTS hq_intfbrow FOR "sqlserver.Procedures.hq_intfbrow";
CREATE ALIAS IF NOT EXISTS hq_intfitem FOR "sqlserver.Procedures.hq_intfitem";
CREATE ALIAS IF NOT EXISTS of_intf_add FOR "sqlserver.Procedures.of_intf_add";
