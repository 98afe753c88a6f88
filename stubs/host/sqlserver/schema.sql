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

-- Sales orders (Sordbrow, Sord, Sord_pdf): company, locations, customers, items with prices at two
-- locations, two orders of E001.
CREATE TABLE IF NOT EXISTS losys (Ccompname VARCHAR(60));
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Ccompno VARCHAR(30);
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Madr VARCHAR(200);
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Ctel1 VARCHAR(20);
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Cfax VARCHAR(20);
MERGE INTO losys (Ccompname, Ccompno, Madr, Ctel1, Cfax) KEY (Ccompname)
    VALUES ('Demo Trading Sdn Bhd', '123456-A', '1 Jalan Demo, 50000 Kuala Lumpur', '03-1234567', '03-1234568');
CREATE TABLE IF NOT EXISTS loloca (Cloc VARCHAR(10));
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
MERGE INTO loloca (Cloc, Cname) KEY (Cloc) VALUES ('HQ', 'Head Office');
MERGE INTO loloca (Cloc, Cname) KEY (Cloc) VALUES ('KL1', 'Kuala Lumpur 1');
CREATE ALIAS IF NOT EXISTS hq_loloca FOR "sqlserver.Procedures.hq_loloca";
CREATE TABLE IF NOT EXISTS cust (Cid VARCHAR(20));
ALTER TABLE cust ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
ALTER TABLE cust ADD COLUMN IF NOT EXISTS Madr VARCHAR(200);
ALTER TABLE cust ADD COLUMN IF NOT EXISTS Ctel1 VARCHAR(20);
ALTER TABLE cust ADD COLUMN IF NOT EXISTS Ctel2 VARCHAR(20);
ALTER TABLE cust ADD COLUMN IF NOT EXISTS Ce_mail VARCHAR(60);
MERGE INTO cust (Cid, Cname, Madr, Ctel1, Ctel2, Ce_mail) KEY (Cid)
    VALUES ('C001', 'Kedai Runcit Ah Seng', '8 Jalan Pasar, Klang', '03-3333333', '012-345 6789', 'ahseng@example.com');
MERGE INTO cust (Cid, Cname, Madr, Ctel1, Ctel2, Ce_mail) KEY (Cid)
    VALUES ('C002', 'Syarikat Maju Jaya', '2 Jalan Maju, Ipoh', '05-2222222', '013-2222222', 'maju@example.com');
CREATE TABLE IF NOT EXISTS loitemm (Citem VARCHAR(36));
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cshort_cd VARCHAR(20);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(100);
MERGE INTO loitemm (Citem, Cshort_cd, Cdesc) KEY (Citem) VALUES ('TSSHIRT           RED', 'TS100', 'T-Shirt Red');
MERGE INTO loitemm (Citem, Cshort_cd, Cdesc) KEY (Citem) VALUES ('CPCAP             BLUE', 'CP200', 'Cap Blue');
CREATE ALIAS IF NOT EXISTS query_barcode FOR "sqlserver.Procedures.query_barcode";
CREATE TABLE IF NOT EXISTS loitemp (Citem VARCHAR(36));
ALTER TABLE loitemp ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loitemp ADD COLUMN IF NOT EXISTS Nprice DECIMAL(12,4);
MERGE INTO loitemp (Citem, Cloc, Nprice) KEY (Citem, Cloc) VALUES ('TSSHIRT           RED', 'HQ', 25.00);
MERGE INTO loitemp (Citem, Cloc, Nprice) KEY (Citem, Cloc) VALUES ('TSSHIRT           RED', 'KL1', 27.50);
MERGE INTO loitemp (Citem, Cloc, Nprice) KEY (Citem, Cloc) VALUES ('CPCAP             BLUE', 'HQ', 12.00);
MERGE INTO loitemp (Citem, Cloc, Nprice) KEY (Citem, Cloc) VALUES ('CPCAP             BLUE', 'KL1', 13.00);
CREATE ALIAS IF NOT EXISTS hq_item_price2 FOR "sqlserver.Procedures.hq_item_price2";
CREATE TABLE IF NOT EXISTS ecofl (Citem VARCHAR(36));
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Cimage1 VARCHAR(100);
CREATE TABLE IF NOT EXISTS loord (Cord_no VARCHAR(20));
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ddate DATETIME;
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cterms VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cuser VARCHAR(20);
MERGE INTO loord (Cord_no, Cid, Ddate, Cterms, Cuser) KEY (Cord_no) VALUES ('SO000001', 'C001', CURRENT_DATE, '30 Days', 'E001');
MERGE INTO loord (Cord_no, Cid, Ddate, Cterms, Cuser) KEY (Cord_no) VALUES ('SO000002', 'C002', CURRENT_DATE, 'Cash', 'E001');
CREATE TABLE IF NOT EXISTS loorddet (Cord_no VARCHAR(20));
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Citem VARCHAR(36);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nqty DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nqtyu DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nord_qty DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nprice DECIMAL(12,4);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Namount DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Cmodify VARCHAR(20);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Dmodify DATETIME;
MERGE INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nprice, Namount) KEY (Cord_no, Citem, Cloc)
    VALUES ('SO000001', 'TSSHIRT           RED', 'HQ', 2, 2, 2, 25.00, 50.00);
MERGE INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nprice, Namount) KEY (Cord_no, Citem, Cloc)
    VALUES ('SO000001', 'CPCAP             BLUE', 'HQ', 3, 3, 3, 12.00, 36.00);
MERGE INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nprice, Namount) KEY (Cord_no, Citem, Cloc)
    VALUES ('SO000002', 'CPCAP             BLUE', 'KL1', 1, 1, 1, 13.00, 13.00);
CREATE ALIAS IF NOT EXISTS hq_sordbrow FOR "sqlserver.Procedures.hq_sordbrow";
CREATE ALIAS IF NOT EXISTS of_sord_add FOR "sqlserver.Procedures.of_sord_add";

-- Purchase orders (Pordbrow, Pord, Pord_pdf): vendors, brands, packing of the items, one order of
-- E001; E001 may also delete purchase orders.
MERGE INTO rights (Cprog, Cid) KEY (Cprog, Cid) VALUES ('PORD_D', 'E001');
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Nfactor1 DECIMAL(12,2);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cunit1 VARCHAR(10);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cmodel VARCHAR(20);
UPDATE loitemm SET Nfactor1 = 12, Cunit1 = 'CTN', Cmodel = 'ADIDS-T1' WHERE Citem = 'TSSHIRT           RED';
CREATE TABLE IF NOT EXISTS brand (Cbrand VARCHAR(10));
ALTER TABLE brand ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(60);
MERGE INTO brand (Cbrand, Cdesc) KEY (Cbrand) VALUES ('ADIDS', 'Adidas');
CREATE TABLE IF NOT EXISTS vendor (Cid VARCHAR(20));
ALTER TABLE vendor ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
ALTER TABLE vendor ADD COLUMN IF NOT EXISTS Madr VARCHAR(200);
ALTER TABLE vendor ADD COLUMN IF NOT EXISTS Ctel1 VARCHAR(20);
ALTER TABLE vendor ADD COLUMN IF NOT EXISTS Ctel2 VARCHAR(20);
ALTER TABLE vendor ADD COLUMN IF NOT EXISTS Ce_mail VARCHAR(60);
MERGE INTO vendor (Cid, Cname, Madr, Ctel1, Ctel2, Ce_mail) KEY (Cid)
    VALUES ('V001', 'Garment Supply Sdn Bhd', '5 Jalan Kilang, Shah Alam', '03-5555555', '016-555 1234', 'sales@garment.example.com');
MERGE INTO vendor (Cid, Cname, Madr, Ctel1, Ctel2, Ce_mail) KEY (Cid)
    VALUES ('V002', 'Headwear Trading', '9 Jalan Topi, Penang', '04-4444444', '017-4444444', 'order@headwear.example.com');
CREATE TABLE IF NOT EXISTS lopur (Cpur_ord VARCHAR(20));
ALTER TABLE lopur ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
ALTER TABLE lopur ADD COLUMN IF NOT EXISTS Ddate DATETIME;
ALTER TABLE lopur ADD COLUMN IF NOT EXISTS Cterms VARCHAR(20);
ALTER TABLE lopur ADD COLUMN IF NOT EXISTS Mremark VARCHAR(200);
ALTER TABLE lopur ADD COLUMN IF NOT EXISTS Cuser VARCHAR(20);
MERGE INTO lopur (Cpur_ord, Cid, Ddate, Cterms, Mremark, Cuser) KEY (Cpur_ord)
    VALUES ('PO000001', 'V001', CURRENT_DATE, '60 Days', 'Deliver to HQ store', 'E001');
CREATE TABLE IF NOT EXISTS lopurdet (Cpur_ord VARCHAR(20));
ALTER TABLE lopurdet ADD COLUMN IF NOT EXISTS Citem VARCHAR(36);
ALTER TABLE lopurdet ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE lopurdet ADD COLUMN IF NOT EXISTS Npur_qty DECIMAL(12,2);
ALTER TABLE lopurdet ADD COLUMN IF NOT EXISTS Ncost DECIMAL(12,4);
ALTER TABLE lopurdet ADD COLUMN IF NOT EXISTS Cmodify VARCHAR(20);
ALTER TABLE lopurdet ADD COLUMN IF NOT EXISTS Dmodify DATETIME;
MERGE INTO lopurdet (Cpur_ord, Citem, Cloc, Npur_qty, Ncost) KEY (Cpur_ord, Citem, Cloc)
    VALUES ('PO000001', 'TSSHIRT           RED', 'HQ', 24, 10.50);
MERGE INTO lopurdet (Cpur_ord, Citem, Cloc, Npur_qty, Ncost) KEY (Cpur_ord, Citem, Cloc)
    VALUES ('PO000001', 'CPCAP             BLUE', 'HQ', 10, 4.00);
CREATE ALIAS IF NOT EXISTS hq_pordbrow FOR "sqlserver.Procedures.hq_pordbrow";
CREATE ALIAS IF NOT EXISTS of_pord_add FOR "sqlserver.Procedures.of_pord_add";

-- POS returns and e-commerce refunds (Sodp_rtn, Sodprefd): marketplaces, banks, the refund
-- location, one POS sale P0000001 (OWN) and one Shopee order EC000001 to refund. refund is
-- written positionally (11 values) by Sodprefd and Sodp_pos, so it takes exactly these columns.
CREATE TABLE IF NOT EXISTS ecomfl (Cmerchant VARCHAR(20));
MERGE INTO ecomfl (Cmerchant) KEY (Cmerchant) VALUES ('LAZADA');
MERGE INTO ecomfl (Cmerchant) KEY (Cmerchant) VALUES ('SHOPEE');
CREATE TABLE IF NOT EXISTS codefl (Ctype VARCHAR(10));
ALTER TABLE codefl ADD COLUMN IF NOT EXISTS Ccode VARCHAR(20);
ALTER TABLE codefl ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(60);
MERGE INTO codefl (Ctype, Ccode, Cdesc) KEY (Ctype, Ccode) VALUES ('BANK', 'CIMB', 'CIMB Bank');
MERGE INTO codefl (Ctype, Ccode, Cdesc) KEY (Ctype, Ccode) VALUES ('BANK', 'MBB', 'Maybank');
CREATE TABLE IF NOT EXISTS ecsys (Clo_rfnd VARCHAR(10));
UPDATE ecsys SET Clo_rfnd = 'KL1' WHERE Clo_rfnd IS NULL;
INSERT INTO ecsys (Clo_rfnd) SELECT 'KL1' WHERE NOT EXISTS (SELECT 1 FROM ecsys);
CREATE TABLE IF NOT EXISTS refund (Cord_no VARCHAR(20), Cmember VARCHAR(20), Ddate DATETIME, Namount DECIMAL(12,2),
    Cremark VARCHAR(60), Cbank VARCHAR(20), Cloc VARCHAR(10), Cid VARCHAR(20), Ndiscamt DECIMAL(12,2),
    Ncourier DECIMAL(12,2), Cbankacc VARCHAR(30));
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Mdesc VARCHAR(200);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cmember VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ncourier DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Ndiscamt DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Lrefund BIT;
MERGE INTO loord (Cord_no, Cid, Ddate, Cmember, Ncourier) KEY (Cord_no) VALUES ('EC000001', 'C001', CURRENT_DATE, 'SHOPEE', 6.50);
MERGE INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nord_qty, Nprice, Namount, Ndiscamt, Lrefund) KEY (Cord_no, Citem, Cloc)
    VALUES ('EC000001', 'TSSHIRT           RED', 'HQ', 2, 2, 25.00, 50.00, 5.00, 0);
MERGE INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nord_qty, Nprice, Namount, Ndiscamt, Lrefund) KEY (Cord_no, Citem, Cloc)
    VALUES ('EC000001', 'CPCAP             BLUE', 'HQ', 1, 1, 12.00, 12.00, 0, 0);
CREATE ALIAS IF NOT EXISTS refditem FOR "sqlserver.Procedures.refditem";
CREATE TABLE IF NOT EXISTS posinvo (Cinvo VARCHAR(20));
ALTER TABLE posinvo ADD COLUMN IF NOT EXISTS Cmerchant VARCHAR(20);
ALTER TABLE posinvo ADD COLUMN IF NOT EXISTS Cord_no VARCHAR(20);
ALTER TABLE posinvo ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE posinvo ADD COLUMN IF NOT EXISTS Ddate DATETIME;
MERGE INTO posinvo (Cinvo, Cmerchant, Cord_no, Cloc, Ddate) KEY (Cinvo) VALUES ('P0000001', 'OWN', '', 'HQ', CURRENT_DATE);
CREATE TABLE IF NOT EXISTS posinvodet (Cinvo VARCHAR(20));
ALTER TABLE posinvodet ADD COLUMN IF NOT EXISTS Citem VARCHAR(36);
ALTER TABLE posinvodet ADD COLUMN IF NOT EXISTS Nqty DECIMAL(12,2);
ALTER TABLE posinvodet ADD COLUMN IF NOT EXISTS Nprice DECIMAL(12,4);
ALTER TABLE posinvodet ADD COLUMN IF NOT EXISTS Namt DECIMAL(12,2);
MERGE INTO posinvodet (Cinvo, Citem, Nqty, Nprice, Namt) KEY (Cinvo, Citem) VALUES ('P0000001', 'TSSHIRT           RED', 2, 25.00, 50.00);
MERGE INTO posinvodet (Cinvo, Citem, Nqty, Nprice, Namt) KEY (Cinvo, Citem) VALUES ('P0000001', 'CPCAP             BLUE', 3, 12.00, 36.00);
CREATE TABLE IF NOT EXISTS possrtn (Csrtn VARCHAR(20));
ALTER TABLE possrtn ADD COLUMN IF NOT EXISTS Cord_no VARCHAR(20);
ALTER TABLE possrtn ADD COLUMN IF NOT EXISTS Cinvo VARCHAR(20);
ALTER TABLE possrtn ADD COLUMN IF NOT EXISTS Citem VARCHAR(36);
ALTER TABLE possrtn ADD COLUMN IF NOT EXISTS Nqty DECIMAL(12,2);
ALTER TABLE possrtn ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
ALTER TABLE possrtn ADD COLUMN IF NOT EXISTS Ddate DATETIME;
CREATE TABLE IF NOT EXISTS posadjt (Cadjt VARCHAR(20));
ALTER TABLE posadjt ADD COLUMN IF NOT EXISTS Cord_no VARCHAR(20);
ALTER TABLE posadjt ADD COLUMN IF NOT EXISTS Cinvo VARCHAR(20);
ALTER TABLE posadjt ADD COLUMN IF NOT EXISTS Citem VARCHAR(36);
ALTER TABLE posadjt ADD COLUMN IF NOT EXISTS Nqty DECIMAL(12,2);
ALTER TABLE posadjt ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
ALTER TABLE posadjt ADD COLUMN IF NOT EXISTS Ddate DATETIME;
CREATE ALIAS IF NOT EXISTS depoprtn FOR "sqlserver.Procedures.depoprtn";
CREATE ALIAS IF NOT EXISTS depo_rtn2 FOR "sqlserver.Procedures.depo_rtn2";
CREATE ALIAS IF NOT EXISTS depoadjt FOR "sqlserver.Procedures.depoadjt";
