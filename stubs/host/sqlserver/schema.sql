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
