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

-- Items (loitemm.Citem is fixed-width, 2 + 16 + 8 + 5 (colour) + 5 (size), trailing blanks
-- trimmed; its first 26 characters, trimmed, are the e-commerce item of ecofl and eco_size),
-- e-commerce data, size ranges and the location price tables item<Cloc>.
CREATE TABLE IF NOT EXISTS loitemm (Citem VARCHAR(36) PRIMARY KEY);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cshort_cd VARCHAR(20);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cbarcode VARCHAR(30);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(60);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Citpart VARCHAR(30);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Lactive BIT DEFAULT 1;
MERGE INTO loitemm (Citem, Cshort_cd, Cbarcode, Cdesc, Citpart, Lactive) KEY (Citem) VALUES
    ('BGTOTE2041        CANVAS  BLK', 'BG2041B', '9551000020417', 'Canvas Tote Black', 'TOTE2041', 1),
    ('BGTOTE2041        CANVAS  RED', 'BG2041R', '9551000020424', 'Canvas Tote Red', 'TOTE2041', 1),
    ('SHPOLO3050        PIQUE   WHT  M', 'SH3050M', '9552000030506', 'Pique Polo White M', 'POLO3050', 1);
CREATE TABLE IF NOT EXISTS ecofl (Citem VARCHAR(26) PRIMARY KEY);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(100);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Mspec VARCHAR(1000);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Csizecode VARCHAR(10);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Nprice DECIMAL(12,2);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Ncour_mthd INT;
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Ncourier DECIMAL(12,2);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Cimage1 VARCHAR(60);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Cimage2 VARCHAR(60);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Cimage3 VARCHAR(60);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Cimage4 VARCHAR(60);
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Lmatrixc BIT DEFAULT 0;
MERGE INTO ecofl (Citem, Cdesc, Mspec, Csizecode, Nprice, Ncour_mthd, Ncourier, Cimage1, Cimage2, Cimage3, Cimage4, Lmatrixc)
    KEY (Citem) VALUES ('BGTOTE2041        CANVAS', 'Canvas Tote Bag', '100% cotton, 40 x 35 cm', 'SML', 39.90, 1, 5.50,
    'bg2041b.jpg', 'bg2041b_1.jpg', 'bg2041b_2.jpg', 'bg2041b_3.jpg', 1);
CREATE TABLE IF NOT EXISTS eco_size (Citem VARCHAR(26), Ccolor VARCHAR(5), Csize VARCHAR(5));
ALTER TABLE eco_size ADD COLUMN IF NOT EXISTS Ccoldesc VARCHAR(60);
MERGE INTO eco_size (Citem, Ccolor, Csize, Ccoldesc) KEY (Citem, Ccolor, Csize) VALUES
    ('BGTOTE2041        CANVAS', 'BLK', '', 'Black'), ('BGTOTE2041        CANVAS', 'RED', '', 'Red');
CREATE TABLE IF NOT EXISTS lorsize (Ccode VARCHAR(10) PRIMARY KEY, Csize1 VARCHAR(5), Csize2 VARCHAR(5),
    Csize3 VARCHAR(5), Csize4 VARCHAR(5), Csize5 VARCHAR(5), Csize6 VARCHAR(5), Csize7 VARCHAR(5), Csize8 VARCHAR(5),
    Csize9 VARCHAR(5));
MERGE INTO lorsize (Ccode, Csize1, Csize2, Csize3, Csize4) KEY (Ccode) VALUES ('SML', 'S', 'M', 'L', NULL),
    ('XL', 'M', 'L', 'XL', 'XXL');
CREATE TABLE IF NOT EXISTS itemHQ (Citem VARCHAR(36) PRIMARY KEY, Nprice DECIMAL(12,2));
CREATE TABLE IF NOT EXISTS itemKL1 (Citem VARCHAR(36) PRIMARY KEY, Nprice DECIMAL(12,2));
MERGE INTO itemHQ (Citem, Nprice) KEY (Citem) VALUES ('BGTOTE2041        CANVAS  BLK', 42.00),
    ('SHPOLO3050        PIQUE   WHT  M', 59.00);
MERGE INTO itemKL1 (Citem, Nprice) KEY (Citem) VALUES ('SHPOLO3050        PIQUE   WHT  M', 62.50);
CREATE ALIAS IF NOT EXISTS query_barcode FOR "sqlserver.Procedures.query_barcode";
CREATE ALIAS IF NOT EXISTS ecom_add FOR "sqlserver.Procedures.ecom_add";

-- Locations (hq_loloca lists the active ones, Lselect marking the employee's own) and logistics
-- trips (lologis) with their stops (lologisdet: visited when Dreceive is set; Nlati 0 = no
-- coordinates).
CREATE TABLE IF NOT EXISTS loloca (Cloc VARCHAR(10) PRIMARY KEY);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cs_name VARCHAR(30);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Lactive BIT DEFAULT 1;
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Dqrcode_s TIMESTAMP;
MERGE INTO loloca (Cloc, Cname, Cs_name, Lactive) KEY (Cloc) VALUES ('HQ', 'Headquarters', '', 1),
    ('KL1', 'Kuala Lumpur Outlet', 'KL Outlet', 1);
CREATE ALIAS IF NOT EXISTS hq_loloca FOR "sqlserver.Procedures.hq_loloca";
CREATE TABLE IF NOT EXISTS lologis (Nlogis INT PRIMARY KEY, Ddate DATE, Ctransport VARCHAR(20), Cemp_no VARCHAR(20));
CREATE TABLE IF NOT EXISTS lologisdet (Nlogis INT, Nseq INT, Cloc VARCHAR(10), Nlati DECIMAL(10,6),
    Nlongi DECIMAL(10,6), Dreceive TIMESTAMP, PRIMARY KEY (Nlogis, Nseq));
MERGE INTO lologis (Nlogis, Ddate, Ctransport, Cemp_no) KEY (Nlogis) VALUES
    (7101, DATEADD(DAY, -3, CURRENT_DATE), 'VAN WXY 1234', 'E003'),
    (7102, DATEADD(DAY, -45, CURRENT_DATE), 'LORRY BKT 88', 'E001');
MERGE INTO lologisdet (Nlogis, Nseq, Cloc, Nlati, Nlongi, Dreceive) KEY (Nlogis, Nseq) VALUES
    (7101, 1, 'HQ', 3.139003, 101.686855, DATEADD(HOUR, -50, CURRENT_TIMESTAMP)),
    (7101, 2, 'KL1', 3.157764, 101.711861, DATEADD(HOUR, -49, CURRENT_TIMESTAMP)),
    (7101, 3, 'PJ2', 3.107380, 101.606720, NULL),
    (7101, 4, 'SA3', 0, 0, NULL),
    (7102, 1, 'HQ', 3.139003, 101.686855, DATEADD(DAY, -44, CURRENT_TIMESTAMP));
CREATE ALIAS IF NOT EXISTS hq_trf6brow FOR "sqlserver.Procedures.hq_trf6brow";
CREATE ALIAS IF NOT EXISTS logis_map FOR "sqlserver.Procedures.logis_map";

-- Departments (the first two characters of an item code).
CREATE TABLE IF NOT EXISTS lodept (Cdept VARCHAR(10) PRIMARY KEY);
ALTER TABLE lodept ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
MERGE INTO lodept (Cdept, Cname) KEY (Cdept) VALUES ('BG', 'Bags'), ('SH', 'Shirts');
