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

-- E-commerce orders (Sodpbrow, Sodp_pdf, Sodp_pos, Sodp_loc): marketplaces, orders of LAZADA,
-- SHOPEE and TIKTOK and of the own shop, their lines, items, stock by location, the company.
CREATE TABLE IF NOT EXISTS ecomfl (Cmerchant VARCHAR(20) PRIMARY KEY);
ALTER TABLE ecomfl ADD COLUMN IF NOT EXISTS Ctoken VARCHAR(100);
ALTER TABLE ecomfl ADD COLUMN IF NOT EXISTS Capp VARCHAR(60);
ALTER TABLE ecomfl ADD COLUMN IF NOT EXISTS Csecret VARCHAR(100);
ALTER TABLE ecomfl ADD COLUMN IF NOT EXISTS Cid VARCHAR(60);
ALTER TABLE ecomfl ADD COLUMN IF NOT EXISTS Curl VARCHAR(100);
MERGE INTO ecomfl (Cmerchant, Ctoken, Capp, Csecret, Cid, Curl) KEY (Cmerchant) VALUES
    ('LAZADA', 'lzdtoken77', '120331', 'lzdsecret55', '', ''),
    ('SHOPEE', 'shptoken88', '2004417', 'shpsecret66', '880912', 'http://127.0.0.1:8090'),
    ('TIKTOK', 'ttstoken99', '6abc1tts', 'ttssecret44', 'ROW_cipher42', '');

CREATE TABLE IF NOT EXISTS loord (Cord_no VARCHAR(20) PRIMARY KEY);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cmember VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ccust_po VARCHAR(30);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cappdcode VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Clogistics VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ccourier VARCHAR(30);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Namount DECIMAL(12,2);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ndiscamt DECIMAL(12,2);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cpinvo VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Csource VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Lownpick BOOLEAN;
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Lcancel BOOLEAN;
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cterms VARCHAR(20);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Madr VARCHAR(200);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cpostcd VARCHAR(10);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Cstate VARCHAR(30);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Ccountry VARCHAR(30);
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Dship DATE;
ALTER TABLE loord ADD COLUMN IF NOT EXISTS Nweight DECIMAL(8,2);
MERGE INTO loord (Cord_no, Ddate, Cloc, Cmember, Ccust_po, Cappdcode, Clogistics, Ccourier, Namount, Ndiscamt,
    Cpinvo, Csource, Lownpick, Lcancel, Cterms, Madr, Cpostcd, Cstate, Ccountry, Dship, Nweight) KEY (Cord_no) VALUES
    ('EO1001', CURRENT_DATE - 1, 'EC1', 'LAZADA', 'LZ778001', 'LZD', 'LEX', '', 59.80, 0, null, 'E001', FALSE, FALSE, 'COD',
     '12 Jalan Mawar 3, Taman Bunga', '43000', 'Selangor', 'Malaysia', null, null),
    ('EO1002', CURRENT_DATE - 1, 'EC1', 'SHOPEE', 'SP240601AB', 'SHP', 'SPX', '', 35.00, 0, null, null, FALSE, FALSE, 'COD',
     '8 Lorong Kenari, Bandar Baru', '81200', 'Johor', 'Malaysia', null, null),
    ('EO1003', CURRENT_DATE - 1, 'EC2', 'TIKTOK', 'TT5770001', 'TTS', 'J&T', '', 42.50, 0, null, null, FALSE, FALSE, 'COD',
     '21 Jalan Ipoh, Kampung Baru', '50350', 'Kuala Lumpur', 'Malaysia', null, null),
    ('EO1004', CURRENT_DATE - 2, 'EC3', 'EC001', 'WEB-1004', 'OWN', '', '', 25.00, 0, null, null, TRUE, FALSE, 'CASH',
     '5 Jalan Kebun, Seksyen 9', '40100', 'Selangor', 'Malaysia', null, null),
    ('EO1005', CURRENT_DATE - 1, 'EC1', 'EC001', 'WEB-1005', 'OWN', '', '', 18.00, 0, null, 'E002', TRUE, FALSE, 'CASH',
     '5 Jalan Kebun, Seksyen 9', '40100', 'Selangor', 'Malaysia', null, null),
    ('EO3001', CURRENT_DATE - 2, 'EC1', 'LAZADA', 'LZ778002', 'LZD', 'LEX', 'LZAWB3001', 29.90, 0, 'P000101', null, FALSE, FALSE,
     'COD', '77 Jalan Tun Razak, Desa Damai', '50400', 'Kuala Lumpur', 'Malaysia', CURRENT_DATE - 1, 0.5);

CREATE TABLE IF NOT EXISTS loorddet (Cord_no VARCHAR(20), Citem VARCHAR(40));
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nord_qty DECIMAL(10,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Nprice DECIMAL(12,4);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Namt DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Ndiscamt DECIMAL(12,2);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Mdesc VARCHAR(200);
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Lpick BOOLEAN;
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Lrefund BOOLEAN;
ALTER TABLE loorddet ADD COLUMN IF NOT EXISTS Mremark VARCHAR(200);
MERGE INTO loorddet (Cord_no, Citem, Ctype, Cloc, Nord_qty, Nprice, Namt, Ndiscamt, Mdesc, Lpick, Lrefund, Mremark)
    KEY (Cord_no, Citem) VALUES
    ('EO1001', 'ECMUG01', null, 'EC1', 2, 14.9, 29.80, 0, 'White 350ml', FALSE, FALSE, null),
    ('EO1001', 'ECTEE01', null, 'EC1', 1, 30, 30.00, 0, 'Size M', FALSE, FALSE, null),
    ('EO1002', 'ECCAP01', null, 'EC1', 1, 35, 35.00, 0, 'Black', FALSE, FALSE, null),
    ('EO1003', 'ECBAG01', null, 'EC2', 1, 42.5, 42.50, 0, 'Canvas', FALSE, FALSE, null),
    ('EO1004', 'ECMUG01', null, 'EC3', 1, 25, 25.00, 0, 'White 350ml', FALSE, FALSE, null),
    ('EO1005', 'ECCAP01', null, 'EC1', 1, 18, 18.00, 0, 'Black', FALSE, FALSE, null),
    ('EO3001', 'ECTEE01', null, 'EC1', 1, 29.9, 29.90, 0, 'Size L', TRUE, FALSE, null);

CREATE TABLE IF NOT EXISTS loitemm (Citem VARCHAR(40));
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(100);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Cshort_cd VARCHAR(20);
ALTER TABLE loitemm ADD COLUMN IF NOT EXISTS Nweight DECIMAL(8,2);
MERGE INTO loitemm (Citem, Cdesc, Cshort_cd, Nweight) KEY (Citem) VALUES
    ('ECMUG01', 'Ceramic Mug', 'MUG1', 0.4), ('ECTEE01', 'Cotton T-Shirt', 'TEE1', 0.2),
    ('ECCAP01', 'Baseball Cap', 'CAP1', 0.15), ('ECBAG01', 'Tote Bag', 'BAG1', 0.3);

CREATE TABLE IF NOT EXISTS ecofl (Citem VARCHAR(40));
ALTER TABLE ecofl ADD COLUMN IF NOT EXISTS Cimage1 VARCHAR(100);
MERGE INTO ecofl (Citem, Cimage1) KEY (Citem) VALUES ('ECMUG01', 'ecmug01.png');

ALTER TABLE member ADD COLUMN IF NOT EXISTS Madr VARCHAR(200);
MERGE INTO member (Cmember, Cname, Ctel1, Cemail, Madr) KEY (Cmember) VALUES
    ('LAZADA', 'Lazada Customer', '03-2711 8000', 'lazada@example.com', 'Lazada Malaysia'),
    ('SHOPEE', 'Shopee Customer', '03-2777 6000', 'shopee@example.com', 'Shopee Malaysia'),
    ('TIKTOK', 'TikTok Customer', '03-2788 9000', 'tiktok@example.com', 'TikTok Shop Malaysia'),
    ('EC001', 'Nurul Aina', '013-555-2020', 'aina@example.com', '5 Jalan Kebun, Seksyen 9');

CREATE TABLE IF NOT EXISTS losys (Ccompname VARCHAR(60));
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Ccompno VARCHAR(30);
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Madr VARCHAR(200);
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Ctel1 VARCHAR(20);
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Cfax VARCHAR(20);
ALTER TABLE losys ADD COLUMN IF NOT EXISTS Lkadria BOOLEAN;
MERGE INTO losys (Ccompname, Ccompno, Madr, Ctel1, Cfax, Lkadria) KEY (Ccompname) VALUES
    ('Demo Trading Sdn Bhd', '201901000123', '1 Jalan Demo, 50000 Kuala Lumpur', '03-1234 5678', '03-1234 5679', TRUE);

CREATE TABLE IF NOT EXISTS loloca (Cloc VARCHAR(10) PRIMARY KEY);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Madr VARCHAR(200);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Ctel1 VARCHAR(20);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Czipcode VARCHAR(10);
MERGE INTO loloca (Cloc, Cname, Madr, Ctel1, Czipcode) KEY (Cloc) VALUES
    ('EC1', 'eStore Shah Alam', 'Lot 7 Jalan Utas 15/7, Seksyen 15, Shah Alam, Selangor', '03-5511 0001', '40200'),
    ('EC2', 'eStore Cheras', '88 Jalan Cerdas, Taman Connaught, Cheras, Kuala Lumpur', '03-9100 0002', '56000'),
    ('EC3', 'eStore Petaling Jaya', '3 Jalan SS2/24, Petaling Jaya, Selangor', '03-7877 0003', '47300'),
    ('EC4', 'eStore Johor Bahru', '15 Jalan Harimau, Taman Century, Johor Bahru, Johor', '07-331 0004', '80250');

-- stock balance of an item at a location
CREATE TABLE IF NOT EXISTS lostock (Cloc VARCHAR(10), Citem VARCHAR(40), Nbal_qty DECIMAL(10,2));
MERGE INTO lostock (Cloc, Citem, Nbal_qty) KEY (Cloc, Citem) VALUES
    ('EC1', 'ECMUG01', 5), ('EC2', 'ECMUG01', 3), ('EC4', 'ECMUG01', 0), ('EC1', 'ECTEE01', 4), ('EC1', 'ECCAP01', 6),
    ('EC2', 'ECBAG01', 2), ('EC3', 'ECMUG01', 1);

CREATE ALIAS IF NOT EXISTS hq_sodpbrw2 FOR "sqlserver.Procedures.hq_sodpbrw2";
CREATE ALIAS IF NOT EXISTS hq_sordchck FOR "sqlserver.Procedures.hq_sordchck";
CREATE ALIAS IF NOT EXISTS depoitem FOR "sqlserver.Procedures.depoitem";
CREATE ALIAS IF NOT EXISTS depoloca FOR "sqlserver.Procedures.depoloca";

-- E-commerce posting (Sodp_pos, Lpick): courier profiles of the locations, banks, refunds, the POS
-- sales of each location (sales<Cloc>) and packed orders to post.
CREATE TABLE IF NOT EXISTS lologis (Cloc VARCHAR(10) PRIMARY KEY);
ALTER TABLE lologis ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE lologis ADD COLUMN IF NOT EXISTS Ctoken VARCHAR(60);
ALTER TABLE lologis ADD COLUMN IF NOT EXISTS Ckey VARCHAR(60);
ALTER TABLE lologis ADD COLUMN IF NOT EXISTS Cpath VARCHAR(100);
ALTER TABLE lologis ADD COLUMN IF NOT EXISTS Cname VARCHAR(60);
ALTER TABLE lologis ADD COLUMN IF NOT EXISTS Cid VARCHAR(30);
ALTER TABLE lologis ADD COLUMN IF NOT EXISTS Cpassword VARCHAR(30);
ALTER TABLE lologis ADD COLUMN IF NOT EXISTS Lpickup BOOLEAN;
MERGE INTO lologis (Cloc, Ctype, Ctoken, Ckey, Cpath, Cname, Cid, Cpassword, Lpickup) KEY (Cloc) VALUES
    ('EC1', 'J&T', 'JTACC01', 'jtkey9x', 'http://127.0.0.1:8090', 'J&T Express', 'JTCUST01', 'jtpass1', TRUE),
    ('EC2', 'NINJA', 'nvapitoken', 'nvsubkey', 'http://127.0.0.1:8090', 'Ninja Van', 'nvclient', '', FALSE),
    ('EC3', 'GDEX', 'gdxtoken', 'gdxsubkey', 'http://127.0.0.1:8090', 'GDEX', 'gdxacc', '', FALSE),
    ('EC4', 'POSLAJU', '', '', '', 'Pos Laju', '', '', FALSE);
CREATE ALIAS IF NOT EXISTS query_logis FOR "sqlserver.Procedures.query_logis";

CREATE TABLE IF NOT EXISTS codefl (Ctype VARCHAR(10), Ccode VARCHAR(10));
ALTER TABLE codefl ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(60);
MERGE INTO codefl (Ctype, Ccode, Cdesc) KEY (Ctype, Ccode) VALUES
    ('BANK', 'CIMB', 'CIMB Bank'), ('BANK', 'MBB', 'Maybank'), ('BANK', 'PBB', 'Public Bank');

-- positional: INSERT INTO refund VALUES (order, member, date, amount, null, bank, location, user,
-- discount, courier fee, bank account)
CREATE TABLE IF NOT EXISTS refund (Cord_no VARCHAR(20), Cmember VARCHAR(20), Ddate TIMESTAMP, Namt DECIMAL(12,2),
    Dpaid TIMESTAMP, Cbank VARCHAR(10), Cloc VARCHAR(10), Cid VARCHAR(20), Ndiscamt DECIMAL(12,2),
    Ncourier DECIMAL(12,2), Cbankacc VARCHAR(30));
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Cord_no VARCHAR(20);
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Cmember VARCHAR(20);
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Ddate TIMESTAMP;
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Namt DECIMAL(12,2);
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Dpaid TIMESTAMP;
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Cbank VARCHAR(10);
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Ndiscamt DECIMAL(12,2);
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Ncourier DECIMAL(12,2);
ALTER TABLE refund ADD COLUMN IF NOT EXISTS Cbankacc VARCHAR(30);

-- the POS sales of a location, one table each, as the POS invoice reads them
CREATE TABLE IF NOT EXISTS salesEC1 (Ddate DATE, Cinvo VARCHAR(20), Citem VARCHAR(40), Nqty_sold DECIMAL(10,2),
    Nprice DECIMAL(12,4), Cord_no VARCHAR(20), Cid VARCHAR(20));
CREATE TABLE IF NOT EXISTS salesEC2 AS SELECT * FROM salesEC1 WITH NO DATA;
CREATE TABLE IF NOT EXISTS salesEC3 AS SELECT * FROM salesEC1 WITH NO DATA;
CREATE TABLE IF NOT EXISTS salesEC4 AS SELECT * FROM salesEC1 WITH NO DATA;
CREATE SEQUENCE IF NOT EXISTS posinvo START WITH 201;
CREATE ALIAS IF NOT EXISTS depoecom FOR "sqlserver.Procedures.depoecom";
CREATE ALIAS IF NOT EXISTS depocour FOR "sqlserver.Procedures.depocour";

MERGE INTO loord (Cord_no, Ddate, Cloc, Cmember, Ccust_po, Cappdcode, Clogistics, Ccourier, Namount, Ndiscamt,
    Cpinvo, Csource, Lownpick, Lcancel, Cterms, Madr, Cpostcd, Cstate, Ccountry) KEY (Cord_no) VALUES
    ('EO2001', CURRENT_DATE - 1, 'EC1', 'LAZADA', 'LZ778011', 'LZD', 'LEX', 'LZAWB2001', 59.80, 2, null, 'E001', FALSE, FALSE, 'COD',
     '9 Jalan Melur, Taman Sri Muda', '40400', 'Selangor', 'Malaysia'),
    ('EO2002', CURRENT_DATE - 1, 'EC1', 'SHOPEE', 'SP240602CD', 'SHP', 'SPX', '', 35.00, 0, null, 'E001', FALSE, FALSE, 'COD',
     '14 Jalan Dahlia, Taman Molek', '81100', 'Johor', 'Malaysia'),
    ('EO2003', CURRENT_DATE - 1, 'EC2', 'TIKTOK', 'TT5770011', 'TTS', '', '', 42.50, 0, null, 'E001', FALSE, FALSE, 'COD',
     '3 Jalan Raja Muda, Kampung Baru', '50300', 'Kuala Lumpur', 'Malaysia'),
    ('EO2004', CURRENT_DATE - 1, 'EC3', 'EC001', 'WEB-2004', 'OWN', '', '', 14.90, 0, null, 'E001', FALSE, FALSE, 'CASH',
     '5 Jalan Kebun, Seksyen 9', '40100', 'Selangor', 'Malaysia'),
    ('EO2005', CURRENT_DATE - 1, 'EC1', 'EC001', 'WEB-2005', 'OWN', '', '', 64.80, 0, null, 'E001', TRUE, FALSE, 'CASH',
     '5 Jalan Kebun, Seksyen 9', '40100', 'Selangor', 'Malaysia'),
    ('EO2006', CURRENT_DATE - 1, 'EC1', 'EC001', 'WEB-2006', 'OWN', '', '', 30.00, 0, null, 'E001', TRUE, FALSE, 'CASH',
     '5 Jalan Kebun, Seksyen 9', '40100', 'Selangor', 'Malaysia'),
    ('EO2007', CURRENT_DATE - 1, 'EC4', 'EC001', 'WEB-2007', 'OWN', '', '', 35.00, 0, null, 'E001', FALSE, FALSE, 'CASH',
     '5 Jalan Kebun, Seksyen 9', '80250', 'Johor', 'Malaysia'),
    ('EO2008', CURRENT_DATE - 1, 'EC1', 'LAZADA', 'LZ778018', 'LZD', 'LEX', 'LZAWB2008', 30.00, 0, null, 'E001', FALSE, FALSE, 'COD',
     '9 Jalan Melur, Taman Sri Muda', '40400', 'Selangor', 'Malaysia');
MERGE INTO loorddet (Cord_no, Citem, Ctype, Cloc, Nord_qty, Nprice, Namt, Ndiscamt, Mdesc, Lpick, Lrefund, Mremark)
    KEY (Cord_no, Citem) VALUES
    ('EO2001', 'ECMUG01', null, 'EC1', 2, 14.9, 29.80, 0, 'White 350ml', TRUE, FALSE, null),
    ('EO2001', 'ECTEE01', null, 'EC1', 1, 30, 30.00, 2, 'Size M', FALSE, TRUE, 'Out of stock'),
    ('EO2002', 'ECCAP01', null, 'EC1', 1, 35, 35.00, 0, 'Black', FALSE, TRUE, null),
    ('EO2003', 'ECBAG01', null, 'EC2', 1, 42.5, 42.50, 0, 'Canvas', TRUE, FALSE, null),
    ('EO2004', 'ECMUG01', null, 'EC3', 1, 14.9, 14.90, 0, 'White 350ml', TRUE, FALSE, null),
    ('EO2005', 'ECMUG01', null, 'EC1', 2, 14.9, 29.80, 0, 'White 350ml', TRUE, FALSE, null),
    ('EO2005', 'ECCAP01', null, 'EC1', 1, 35, 35.00, 0, 'Black', TRUE, FALSE, null),
    ('EO2006', 'ECTEE01', null, 'EC1', 1, 30, 30.00, 0, 'Size S', TRUE, FALSE, null),
    ('EO2007', 'ECCAP01', null, 'EC4', 1, 35, 35.00, 0, 'Black', TRUE, FALSE, null),
    ('EO2008', 'ECTEE01', null, 'EC1', 1, 30, 30.00, 0, 'Size XL', FALSE, TRUE, null);

-- Shipping labels (Sodp_pos, Lprnt): marketplace packages and posted orders to print.
CREATE TABLE IF NOT EXISTS airbill (Cord_no VARCHAR(20));
ALTER TABLE airbill ADD COLUMN IF NOT EXISTS Cpackage VARCHAR(40);
MERGE INTO airbill (Cord_no, Cpackage) KEY (Cord_no) VALUES ('EO3001', 'LZPKG3001'), ('EO3005', 'TTPKG3005');
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Ccompno VARCHAR(30);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cgst VARCHAR(30);
ALTER TABLE loloca ADD COLUMN IF NOT EXISTS Cdbo VARCHAR(30);
MERGE INTO loord (Cord_no, Ddate, Cloc, Cmember, Ccust_po, Cappdcode, Clogistics, Ccourier, Namount, Ndiscamt,
    Cpinvo, Csource, Lownpick, Lcancel, Cterms, Madr, Cpostcd, Cstate, Ccountry, Dship, Nweight) KEY (Cord_no) VALUES
    ('EO3002', CURRENT_DATE - 2, 'EC1', 'SHOPEE', 'SP240603EF', 'SHP', 'SPX', 'SPXMY3002', 35.00, 0, 'P000102', null, FALSE,
     FALSE, 'COD', '14 Jalan Dahlia, Taman Molek', '81100', 'Johor', 'Malaysia', CURRENT_DATE - 1, 0.3),
    ('EO3003', CURRENT_DATE - 2, 'EC1', 'EC001', 'WEB-3003', 'OWN', 'J&T', 'JTEO3003', 25.00, 0, 'P000103', null, FALSE,
     FALSE, 'CASH', '5 Jalan Kebun, Seksyen 9', '40100', 'Selangor', 'Malaysia', CURRENT_DATE - 1, 0.4),
    ('EO3004', CURRENT_DATE - 2, 'EC4', 'EC001', 'WEB-3004', 'OWN', 'POSLAJU', 'PL987654321MY', 35.00, 0, 'P000104', null,
     FALSE, FALSE, 'CASH', 'No. 27, Jalan Seri Austin 2/5, Taman Seri Austin', '81100', 'Johor', 'Malaysia',
     CURRENT_DATE - 1, 0.8),
    ('EO3005', CURRENT_DATE - 2, 'EC2', 'TIKTOK', 'TT5770015', 'TTS', 'TTSL', 'TT3005AWB', 42.50, 0, 'P000105', null, FALSE,
     FALSE, 'COD', '3 Jalan Raja Muda, Kampung Baru', '50300', 'Kuala Lumpur', 'Malaysia', CURRENT_DATE - 1, 0.3);
MERGE INTO loorddet (Cord_no, Citem, Ctype, Cloc, Nord_qty, Nprice, Namt, Ndiscamt, Mdesc, Lpick, Lrefund, Mremark)
    KEY (Cord_no, Citem) VALUES
    ('EO3002', 'ECCAP01', null, 'EC1', 1, 35, 35.00, 0, 'Black', TRUE, FALSE, null),
    ('EO3003', 'ECMUG01', null, 'EC1', 1, 25, 25.00, 0, 'White 350ml', TRUE, FALSE, null),
    ('EO3004', 'ECCAP01', null, 'EC4', 1, 35, 35.00, 0, 'Black', TRUE, FALSE, null),
    ('EO3005', 'ECBAG01', null, 'EC2', 1, 42.5, 42.50, 0, 'Canvas', TRUE, FALSE, null);
