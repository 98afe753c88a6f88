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

-- Tasks and chat (Dalytask, Taskchat, Chat_camera): a task is a header row (Lheader 1) of the
-- merchant's daily taskfl, its chat lines the rows under the same Cref_no; locations; the stock
-- adjustments posted for a task.
CREATE TABLE IF NOT EXISTS daily.taskfl (Cref_no VARCHAR(20));
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Lheader BOOLEAN;
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Ctype VARCHAR(20);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Cdoc_no VARCHAR(20);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Clo_to VARCHAR(10);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Cfrom VARCHAR(20);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Cto VARCHAR(20);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Ctime VARCHAR(8);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Cmessage VARCHAR(500);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Ntype INT;
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Cfile VARCHAR(100);
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Lreply BOOLEAN;
ALTER TABLE daily.taskfl ADD COLUMN IF NOT EXISTS Dsettle TIMESTAMP;
MERGE INTO daily.taskfl (Cref_no, Lheader, Ctype, Clo_to, Cfrom, Ddate, Ctime, Cmessage, Ntype, Lreply) KEY (Cref_no, Lheader)
    VALUES ('T0001', TRUE, 'Stock', 'HQ', 'E001', CURRENT_DATE, '09:00:00', 'Count shelf A', 1, FALSE),
    ('T0002', TRUE, 'Repair', 'KL1', 'E002', CURRENT_DATE, '09:30:00', 'Fix the door', 1, FALSE),
    ('T0002', FALSE, 'Repair', 'KL1', 'E002', CURRENT_DATE, '09:31:00', 'Lock is broken', 1, TRUE),
    ('T0003', TRUE, 'Stock', 'KL1', 'E001', CURRENT_DATE, '10:00:00', 'Return the carton', 1, FALSE);
CREATE TABLE IF NOT EXISTS loloca (Cloc VARCHAR(10));
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
MERGE INTO loloca (Cloc, Cname) KEY (Cloc) VALUES ('HQ', 'Head Office'), ('KL1', 'Kuala Lumpur 1');
CREATE TABLE IF NOT EXISTS taskadjt (Cadj_no VARCHAR(20));
ALTER TABLE taskadjt ADD COLUMN IF NOT EXISTS Ctask VARCHAR(20);
ALTER TABLE taskadjt ADD COLUMN IF NOT EXISTS Nqty INT;
MERGE INTO taskadjt (Cadj_no, Ctask, Nqty) KEY (Cadj_no) VALUES ('ADJ001', 'T0002', 5), ('', 'T0002', 1);
CREATE ALIAS IF NOT EXISTS tasktype FOR "sqlserver.Procedures.tasktype";
CREATE ALIAS IF NOT EXISTS hq_loloca FOR "sqlserver.Procedures.hq_loloca";
CREATE ALIAS IF NOT EXISTS taskitem FOR "sqlserver.Procedures.taskitem";
CREATE ALIAS IF NOT EXISTS chat_rmk FOR "sqlserver.Procedures.chat_rmk";
CREATE ALIAS IF NOT EXISTS hq_taskadjt FOR "sqlserver.Procedures.hq_taskadjt";

-- Transfer receiving (Trf4brow, Trf4recv, Trf4item, Trf4itm2): packing records of the merchant's
-- daily trfl sent to a location, their documents (trdet, whose item lines are lotrdet), their
-- deliveries (logisdet, the driver and, once the QR is scanned, the receiver and position), the
-- items counted on receipt (tritm) and the items' barcodes.
ALTER TABLE pass ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
CREATE TABLE IF NOT EXISTS daily.trfl (Nid INT);
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Clo_fr VARCHAR(10);
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Clo_to VARCHAR(10);
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Npack INT;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Ncarton INT;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Nunit INT;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Csettle VARCHAR(20);
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Dsettle TIMESTAMP;
ALTER TABLE daily.trfl ADD COLUMN IF NOT EXISTS Dcomplete TIMESTAMP;
MERGE INTO daily.trfl (Nid, Ddate, Clo_fr, Clo_to, Npack, Ncarton, Nunit, Csettle, Dsettle) KEY (Nid) VALUES
    (7001, DATEADD(DAY, -2, CURRENT_DATE), 'KL1', 'HQ', 2, 3, 10, NULL, NULL),
    (7002, DATEADD(DAY, -1, CURRENT_DATE), 'KL1', 'HQ', 1, 1, 16, 'E001', CURRENT_TIMESTAMP),
    (7003, DATEADD(DAY, -1, CURRENT_DATE), 'KL1', 'HQ', 1, 0, 1, 'E001', CURRENT_TIMESTAMP),
    (7004, DATEADD(DAY, -1, CURRENT_DATE), 'KL1', 'HQ', 1, 0, 1, 'E001', CURRENT_TIMESTAMP),
    (7005, DATEADD(DAY, -1, CURRENT_DATE), 'KL1', 'HQ', 1, 0, 2, 'E001', CURRENT_TIMESTAMP),
    (7006, DATEADD(DAY, -1, CURRENT_DATE), 'KL1', 'HQ', 1, 0, 3, 'E001', CURRENT_TIMESTAMP),
    (7007, CURRENT_DATE, 'HQ', 'KL1', 1, 1, 2, NULL, NULL);
CREATE TABLE IF NOT EXISTS daily.trdet (Nid INT, Cinvo VARCHAR(20), Ctype VARCHAR(10));
ALTER TABLE daily.trdet ADD COLUMN IF NOT EXISTS Nid INT;
ALTER TABLE daily.trdet ADD COLUMN IF NOT EXISTS Cinvo VARCHAR(20);
ALTER TABLE daily.trdet ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
MERGE INTO daily.trdet (Nid, Cinvo, Ctype) KEY (Nid, Cinvo) VALUES (7001, 'TR7001', 'TRAF'), (7002, 'TR7002', 'TRAF'),
    (7004, 'TR7004', 'TRAF'), (7005, 'TR7005', 'TRAF'), (7006, 'TR7006', 'TRAF'), (7007, 'TR7007', 'TRAF');
CREATE TABLE IF NOT EXISTS lotrdet (Cinvo VARCHAR(20));
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Citem VARCHAR(40);
ALTER TABLE lotrdet ADD COLUMN IF NOT EXISTS Ntr_qty INT;
MERGE INTO lotrdet (Cinvo, Citem, Ntr_qty) KEY (Cinvo, Citem) VALUES ('TR7001', 'RS001', 10), ('TR7002', 'RS001', 12),
    ('TR7002', 'BJ001', 4), ('TR7004', 'CP001', 1), ('TR7005', 'CP001', 2), ('TR7006', 'CP001', 3), ('TR7007', 'BJ001', 2);
CREATE TABLE IF NOT EXISTS loitemm (Citem VARCHAR(40));
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cshort_cd VARCHAR(20);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(100);
MERGE INTO loitemm (Citem, Cshort_cd, Cdesc) KEY (Citem) VALUES ('RS001', 'A01', 'Red Shirt'),
    ('BJ001', 'B01', 'Blue Jeans'), ('CP001', 'C01', 'Cap');
CREATE TABLE IF NOT EXISTS lobarcode (Cbarcode VARCHAR(40));
ALTER TABLE lobarcode ADD COLUMN IF NOT EXISTS Citem VARCHAR(40);
ALTER TABLE lobarcode ADD COLUMN IF NOT EXISTS Nfactor INT;
MERGE INTO lobarcode (Cbarcode, Citem, Nfactor) KEY (Cbarcode) VALUES ('9550001000011', 'RS001', 1),
    ('9550001000028', 'RS001', 6), ('9550001000035', 'BJ001', 1), ('9550001000042', 'CP001', 1);
CREATE TABLE IF NOT EXISTS daily.tritm (Nid INT);
ALTER TABLE daily.tritm ADD COLUMN IF NOT EXISTS Citem VARCHAR(40);
ALTER TABLE daily.tritm ADD COLUMN IF NOT EXISTS Cbarcode VARCHAR(40);
ALTER TABLE daily.tritm ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
ALTER TABLE daily.tritm ADD COLUMN IF NOT EXISTS Nqty DOUBLE;
ALTER TABLE daily.tritm ADD COLUMN IF NOT EXISTS Nfactor DOUBLE;
ALTER TABLE daily.tritm ADD COLUMN IF NOT EXISTS Ddate TIMESTAMP;
MERGE INTO daily.tritm (Nid, Citem, Cbarcode, Cid, Nqty, Nfactor) KEY (Nid, Citem, Cbarcode, Cid) VALUES
    (7005, 'CP001', '9550001000042', 'E001', 2, 1), (7006, 'CP001', '9550001000042', 'E001', 1, 1);
CREATE TABLE IF NOT EXISTS daily.logisdet (Nid INT);
ALTER TABLE daily.logisdet ADD COLUMN IF NOT EXISTS Nlogis INT;
ALTER TABLE daily.logisdet ADD COLUMN IF NOT EXISTS Cemp_no VARCHAR(20);
ALTER TABLE daily.logisdet ADD COLUMN IF NOT EXISTS Clo_to VARCHAR(10);
ALTER TABLE daily.logisdet ADD COLUMN IF NOT EXISTS Creceive VARCHAR(20);
ALTER TABLE daily.logisdet ADD COLUMN IF NOT EXISTS Dreceive TIMESTAMP;
ALTER TABLE daily.logisdet ADD COLUMN IF NOT EXISTS Nlati DOUBLE;
ALTER TABLE daily.logisdet ADD COLUMN IF NOT EXISTS Nlongi DOUBLE;
MERGE INTO daily.logisdet (Nid, Nlogis, Cemp_no, Clo_to) KEY (Nid) VALUES (7001, 701, 'E003', 'HQ');
MERGE INTO daily.taskfl (Cref_no, Lheader, Ctype, Cdoc_no, Clo_to, Cfrom, Ddate, Ctime, Cmessage, Ntype, Lreply) KEY (Cref_no, Lheader)
    VALUES ('TR7004-1', TRUE, 'Trf Rcv', '7004', 'HQ', 'E001', CURRENT_DATE, '11:00:00', 'Cap missing', 1, FALSE);
CREATE ALIAS IF NOT EXISTS hq_trf4brow FOR "sqlserver.Procedures.hq_trf4brow";
CREATE ALIAS IF NOT EXISTS getemp FOR "sqlserver.Procedures.getemp";
CREATE ALIAS IF NOT EXISTS hq_trf4sele FOR "sqlserver.Procedures.hq_trf4sele";
CREATE ALIAS IF NOT EXISTS hq_trf4bcod FOR "sqlserver.Procedures.hq_trf4bcod";
CREATE ALIAS IF NOT EXISTS trf4task FOR "sqlserver.Procedures.trf4task";
CREATE ALIAS IF NOT EXISTS hq_trf4_dos FOR "sqlserver.Procedures.hq_trf4_dos";
CREATE ALIAS IF NOT EXISTS hq_trf4itm2 FOR "sqlserver.Procedures.hq_trf4itm2";
