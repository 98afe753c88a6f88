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

-- HR approvals (Adjt_apr, Prol_apr, Prlv_apr): locations, and pending allowance adjustments,
-- attendance and leave at two locations
CREATE TABLE IF NOT EXISTS loloca (Cloc VARCHAR(10), Cname VARCHAR(60));
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
MERGE INTO loloca (Cloc, Cname) KEY (Cloc) VALUES ('HQ', 'Head Office'), ('KL1', 'Kuala Lumpur 1');
CREATE ALIAS IF NOT EXISTS hq_loloca FOR "sqlserver.Procedures.hq_loloca";
CREATE TABLE IF NOT EXISTS daily.pradjt (Cemp_no VARCHAR(20), Cdept VARCHAR(10), Ctype VARCHAR(10), Ddate DATE,
    Ctitle VARCHAR(60), Namt DECIMAL(12,2), Capprove VARCHAR(20), Dapprove TIMESTAMP, Creject VARCHAR(20),
    Dreject TIMESTAMP, Mremark VARCHAR(200));
MERGE INTO daily.pradjt (Cemp_no, Cdept, Ctype, Ddate, Ctitle, Namt) KEY (Cemp_no, Cdept, Ctype, Ddate) VALUES
    ('E001', 'HQ', 'MEAL', '2024-05-02', 'Meal Allowance', 15.00), ('E001', 'HQ', 'TRVL', '2024-05-03', 'Travel Allowance', 42.50),
    ('E002', 'HQ', 'MEAL', '2024-05-02', 'Meal Allowance', 15.00), ('E003', 'KL1', 'MEAL', '2024-05-02', 'Meal Allowance', 12.00);
CREATE ALIAS IF NOT EXISTS adjtitem FOR "sqlserver.Procedures.adjtitem";
CREATE TABLE IF NOT EXISTS daily.attendfl (Cemp_no VARCHAR(20), Cloc VARCHAR(10), Ddate DATE, Ctime_in VARCHAR(8),
    Ctime_out VARCHAR(8), Capprove VARCHAR(20), Dapprove TIMESTAMP, Creject VARCHAR(20), Dreject TIMESTAMP,
    Creason VARCHAR(200));
MERGE INTO daily.attendfl (Cemp_no, Cloc, Ddate, Ctime_in, Ctime_out) KEY (Cemp_no, Cloc, Ddate) VALUES
    ('E002', 'HQ', '2024-05-06', '09:20', '18:00'), ('E003', 'KL1', '2024-05-06', '08:55', '');
CREATE ALIAS IF NOT EXISTS prolitem FOR "sqlserver.Procedures.prolitem";
CREATE TABLE IF NOT EXISTS prleave (Cloc VARCHAR(10), Cemp_no VARCHAR(20), Ddate DATE, Ctype VARCHAR(10),
    Lreject TINYINT DEFAULT 0, Capprove VARCHAR(20), Dapprove TIMESTAMP, Creject VARCHAR(200));
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Cemp_no VARCHAR(20);
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Lreject TINYINT DEFAULT 0;
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Capprove VARCHAR(20);
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Dapprove TIMESTAMP;
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Creject VARCHAR(200);
MERGE INTO prleave (Cloc, Cemp_no, Ddate, Ctype, Lreject) KEY (Cloc, Cemp_no, Ddate) VALUES
    ('HQ', 'E002', '2024-05-13', 'AL', 0), ('HQ', 'E002', '2024-05-14', 'AL', 0), ('KL1', 'E003', '2024-05-20', 'MC', 0);
CREATE ALIAS IF NOT EXISTS of_prlv_apr FOR "sqlserver.Procedures.of_prlv_apr";

-- Off days (Apofbrow, Apof, Odaybrow, Oday, Oday_pln, Oday_add): amendment requests in the daily
-- database's proff, their types and reasons, weekly off days, and the off-day plan in the main
-- database's proff (six positional values)
CREATE TABLE IF NOT EXISTS daily.proff (Ddate DATE, Cloc VARCHAR(10), Cemp_no VARCHAR(20), Ctype VARCHAR(10),
    Cadd VARCHAR(20), Dadd TIMESTAMP, Ctime VARCHAR(8), Nhour DECIMAL(4,1), Cremark VARCHAR(200), Ccode_rsn VARCHAR(10),
    Capprove VARCHAR(20), Dapprove TIMESTAMP, Creject VARCHAR(20), Dreject TIMESTAMP, Creason VARCHAR(200));
MERGE INTO daily.proff (Ddate, Cloc, Cemp_no, Ctype, Cadd, Nhour, Ccode_rsn, Capprove) KEY (Ddate, Cloc, Cemp_no, Ctype) VALUES
    ('2024-06-03', 'HQ', 'E002', 'OD', 'E002', 0, 'R1', NULL), ('2024-06-04', 'HQ', 'E002', 'OD', 'E002', 0, 'R2', 'E001');
CREATE TABLE IF NOT EXISTS proftype (Ccode VARCHAR(10), Cdesc VARCHAR(60));
MERGE INTO proftype (Ccode, Cdesc) KEY (Ccode) VALUES ('MT', 'Late In'), ('OD', 'Off Day'), ('TO', 'Time Off');
CREATE TABLE IF NOT EXISTS prreason (Ccode VARCHAR(10), Creason VARCHAR(10), Cdesc VARCHAR(60), Limage TINYINT,
    Lremark TINYINT);
MERGE INTO prreason (Ccode, Creason, Cdesc, Limage, Lremark) KEY (Ccode, Creason) VALUES ('OD', 'R1', 'Sick', 1, 0),
    ('OD', 'R2', 'Personal', 0, 1), ('MT', 'R3', 'Traffic', 0, 1), ('TO', 'R4', 'Errand', 0, 0);
CREATE ALIAS IF NOT EXISTS hq_apofbrow FOR "sqlserver.Procedures.hq_apofbrow";
CREATE ALIAS IF NOT EXISTS hq_proff FOR "sqlserver.Procedures.hq_proff";
CREATE TABLE IF NOT EXISTS offdayfl (Cloc VARCHAR(10), Cemp_no VARCHAR(20), Nday INT, Lalter TINYINT, Ddate DATE);
MERGE INTO offdayfl (Cloc, Cemp_no, Nday, Lalter) KEY (Cloc, Cemp_no, Nday) VALUES ('HQ', 'E002', 0, 0), ('KL1', 'E003', 6, 0);
CREATE ALIAS IF NOT EXISTS hq_odaybrow FOR "sqlserver.Procedures.hq_odaybrow";
CREATE ALIAS IF NOT EXISTS hq_empllu FOR "sqlserver.Procedures.hq_empllu";
CREATE ALIAS IF NOT EXISTS of_alt_off FOR "sqlserver.Procedures.of_alt_off";
CREATE TABLE IF NOT EXISTS proff (Cloc VARCHAR(10), Cemp_no VARCHAR(20), Ddate DATE, Ctype VARCHAR(10), Nhour DECIMAL(4,1),
    Cremark VARCHAR(200));
ALTER TABLE proff ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE proff ADD COLUMN IF NOT EXISTS Cemp_no VARCHAR(20);
ALTER TABLE proff ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE proff ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
CREATE ALIAS IF NOT EXISTS of_oday_save FOR "sqlserver.Procedures.of_oday_save";
CREATE ALIAS IF NOT EXISTS of_oday_pln FOR "sqlserver.Procedures.of_oday_pln";
