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

-- On-device stock documents (Phyc*, Sord_detail, Srtn_detail, Traf_detail): items looked up by
-- query_barcode, locations (hq_loloca, Traf_detail's to-location), customers and their ship-to
-- addresses, and the licence table of the CSV export, which holds no valid serial.
CREATE TABLE IF NOT EXISTS loitemm (Citem VARCHAR(40) PRIMARY KEY);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cshort_cd VARCHAR(20);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(100);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cimage VARCHAR(60);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cbarcode VARCHAR(30);
MERGE INTO loitemm (Citem, Cshort_cd, Cdesc, Cimage, Cbarcode) KEY (Citem) VALUES
    ('SHTSHIRT          RED     ', 'TS01', 'T-Shirt Red', 'TS01', '9551000000011'),
    ('SHJEANS           BLUE    32   ', 'JN32', 'Jeans Blue 32', '', '9551000000028');
CREATE ALIAS IF NOT EXISTS query_barcode FOR "sqlserver.Procedures.query_barcode";

CREATE TABLE IF NOT EXISTS loloca (Cloc VARCHAR(10) PRIMARY KEY);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cs_name VARCHAR(30);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Lactive BIT;
MERGE INTO loloca (Cloc, Cname, Cs_name, Lactive) KEY (Cloc) VALUES ('HQ', 'Headquarters', '', 1),
    ('KL1', 'Kuala Lumpur 1', 'KL Sentral', 1), ('PG9', 'Penang 9', '', 0);
CREATE ALIAS IF NOT EXISTS hq_loloca FOR "sqlserver.Procedures.hq_loloca";

CREATE TABLE IF NOT EXISTS cust (Cid VARCHAR(20) PRIMARY KEY);
ALTER TABLE cust ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
MERGE INTO cust (Cid, Cname) KEY (Cid) VALUES ('C100', 'Kedai Runcit Ah Seng');
CREATE TABLE IF NOT EXISTS cusadd (Cid VARCHAR(20), Cadd_code VARCHAR(10));
MERGE INTO cusadd (Cid, Cadd_code) KEY (Cid, Cadd_code) VALUES ('C100', 'A1');

CREATE TABLE IF NOT EXISTS topfl (Cserial VARCHAR(60));
ALTER TABLE topfl ADD COLUMN IF NOT EXISTS Dexpire DATE;
MERGE INTO topfl (Cserial, Dexpire) KEY (Cserial) VALUES ('VK-EXPIRED-01', '2020-12-31');
