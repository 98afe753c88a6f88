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

-- Leave and attendance (Prlv_add, Prlv_dct, Prol_inq, Pslip): locations, leave types, the
-- main database's proff (six positional values) and the leave requests (prleave).
CREATE TABLE IF NOT EXISTS loloca (Cloc VARCHAR(10));
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
MERGE INTO loloca (Cloc, Cname) KEY (Cloc) VALUES ('HQ', 'Head Office');
MERGE INTO loloca (Cloc, Cname) KEY (Cloc) VALUES ('KL1', 'Kuala Lumpur 1');
CREATE ALIAS IF NOT EXISTS hq_loloca FOR "sqlserver.Procedures.hq_loloca";
CREATE ALIAS IF NOT EXISTS hq_empllu FOR "sqlserver.Procedures.hq_empllu";
CREATE TABLE IF NOT EXISTS prlvtype (Ctype VARCHAR(10));
ALTER TABLE prlvtype ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE prlvtype ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(60);
MERGE INTO prlvtype (Ctype, Cdesc) KEY (Ctype) VALUES ('AL', 'Annual Leave');
MERGE INTO prlvtype (Ctype, Cdesc) KEY (Ctype) VALUES ('MC', 'Medical Leave');
MERGE INTO prlvtype (Ctype, Cdesc) KEY (Ctype) VALUES ('UL', 'Unpaid Leave');
CREATE ALIAS IF NOT EXISTS of_leave_type FOR "sqlserver.Procedures.of_leave_type";
CREATE TABLE IF NOT EXISTS proff (Cloc VARCHAR(10), Cemp_no VARCHAR(20), Ddate DATE, Ctype VARCHAR(10), Lreject INT,
    Creject VARCHAR(30));
ALTER TABLE proff ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE proff ADD COLUMN IF NOT EXISTS Cemp_no VARCHAR(20);
ALTER TABLE proff ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE proff ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
CREATE TABLE IF NOT EXISTS prleave (Cloc VARCHAR(10));
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Cemp_no VARCHAR(20);
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Capprove VARCHAR(20);
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Dapprove TIMESTAMP;
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Lreject INT DEFAULT 0;
ALTER TABLE prleave ADD COLUMN IF NOT EXISTS Creject VARCHAR(100);
-- Mei Ling's approved annual leave (recorded in proff) and her rejected medical leave request
MERGE INTO proff (Cloc, Cemp_no, Ddate, Ctype) KEY (Cloc, Cemp_no, Ddate, Ctype) VALUES ('HQ', 'E002', '2025-03-10', 'AL');
MERGE INTO prleave (Cloc, Cemp_no, Ddate, Ctype, Capprove, Dapprove, Lreject, Creject) KEY (Cloc, Cemp_no, Ddate, Ctype)
    VALUES ('HQ', 'E002', '2025-03-10', 'AL', 'E001', '2025-03-01 09:00:00', 0, NULL);
MERGE INTO prleave (Cloc, Cemp_no, Ddate, Ctype, Capprove, Dapprove, Lreject, Creject) KEY (Cloc, Cemp_no, Ddate, Ctype)
    VALUES ('HQ', 'E002', '2025-03-17', 'MC', NULL, NULL, 1, 'No cover that day');
CREATE ALIAS IF NOT EXISTS of_oday_pln FOR "sqlserver.Procedures.of_oday_pln";
