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

-- Bank-in (Bankbrow, Bank, Bankitem): the bank accounts per location and payment type, and in
-- the daily database the day's sales per payment type (salesum), the bank-in slips (paydet)
-- and the confirmations (payment); sales and slips for 3 and 4 Feb 2025 at HQ and KL1.
CREATE TABLE IF NOT EXISTS bankacc (Cloc VARCHAR(10));
ALTER TABLE bankacc ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE bankacc ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE bankacc ADD COLUMN IF NOT EXISTS Cbank_acc VARCHAR(20);
ALTER TABLE bankacc ADD COLUMN IF NOT EXISTS Cdesc VARCHAR(60);
MERGE INTO bankacc (Cloc, Ctype, Cbank_acc, Cdesc) KEY (Cloc, Ctype, Cbank_acc) VALUES ('HQ', 'Cash', 'MBB-1001', 'Maybank');
MERGE INTO bankacc (Cloc, Ctype, Cbank_acc, Cdesc) KEY (Cloc, Ctype, Cbank_acc) VALUES ('HQ', 'Credit', 'CIMB-2002', 'CIMB');
MERGE INTO bankacc (Cloc, Ctype, Cbank_acc, Cdesc) KEY (Cloc, Ctype, Cbank_acc) VALUES ('KL1', 'Cash', 'MBB-1003', 'Maybank');
MERGE INTO bankacc (Cloc, Ctype, Cbank_acc, Cdesc) KEY (Cloc, Ctype, Cbank_acc) VALUES ('KL1', 'Credit', 'CIMB-2004', 'CIMB');
CREATE TABLE IF NOT EXISTS daily.salesum (Ddate DATE);
ALTER TABLE daily.salesum ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE daily.salesum ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE daily.salesum ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE daily.salesum ADD COLUMN IF NOT EXISTS Namt DECIMAL(12,2);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-03', 'HQ', 'Cash', 500.00);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-03', 'HQ', 'Credit', 320.50);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-03', 'HQ', 'Coupon', 40.00);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-04', 'HQ', 'Cash', 610.00);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-04', 'HQ', 'Credit', 150.00);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-03', 'KL1', 'Cash', 200.00);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-03', 'KL1', 'Credit', 80.00);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-04', 'KL1', 'Cash', 260.00);
MERGE INTO daily.salesum (Ddate, Cloc, Ctype, Namt) KEY (Ddate, Cloc, Ctype) VALUES ('2025-02-04', 'KL1', 'Coupon', 20.00);
CREATE TABLE IF NOT EXISTS daily.paydet (Ddate DATE, Cloc VARCHAR(10), Ctype VARCHAR(10), Namt DECIMAL(12,2),
    Cimage VARCHAR(100), Dadd TIMESTAMP, Dbank DATE, Cbank_acc VARCHAR(20));
ALTER TABLE daily.paydet ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE daily.paydet ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE daily.paydet ADD COLUMN IF NOT EXISTS Ctype VARCHAR(10);
ALTER TABLE daily.paydet ADD COLUMN IF NOT EXISTS Namt DECIMAL(12,2);
ALTER TABLE daily.paydet ADD COLUMN IF NOT EXISTS Cimage VARCHAR(100);
ALTER TABLE daily.paydet ADD COLUMN IF NOT EXISTS Dadd TIMESTAMP;
ALTER TABLE daily.paydet ADD COLUMN IF NOT EXISTS Dbank DATE;
ALTER TABLE daily.paydet ADD COLUMN IF NOT EXISTS Cbank_acc VARCHAR(20);
MERGE INTO daily.paydet (Ddate, Cloc, Ctype, Namt, Cimage, Dadd, Dbank, Cbank_acc) KEY (Cimage)
    VALUES ('2025-02-03', 'HQ', 'Cash', 500.00, '20250204100000DEMOHQ20250203E001.jpg', '2025-02-04 10:00:00', '2025-02-04', 'MBB-1001');
MERGE INTO daily.paydet (Ddate, Cloc, Ctype, Namt, Cimage, Dadd, Dbank, Cbank_acc) KEY (Cimage)
    VALUES ('2025-02-03', 'HQ', 'Credit', 320.50, '20250204100500DEMOHQ20250203E001.jpg', '2025-02-04 10:05:00', '2025-02-04', 'CIMB-2002');
MERGE INTO daily.paydet (Ddate, Cloc, Ctype, Namt, Cimage, Dadd, Dbank, Cbank_acc) KEY (Cimage)
    VALUES ('2025-02-03', 'KL1', 'Cash', 200.00, '20250204110000DEMOKL120250203E003.jpg', '2025-02-04 11:00:00', '2025-02-04', 'MBB-1003');
MERGE INTO daily.paydet (Ddate, Cloc, Ctype, Namt, Cimage, Dadd, Dbank, Cbank_acc) KEY (Cimage)
    VALUES ('2025-02-03', 'KL1', 'Credit', 80.00, '20250204110500DEMOKL120250203E003.jpg', '2025-02-04 11:05:00', '2025-02-04', 'CIMB-2004');
CREATE TABLE IF NOT EXISTS daily.payment (Ddate DATE, Cloc VARCHAR(10), Cid VARCHAR(20));
ALTER TABLE daily.payment ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE daily.payment ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE daily.payment ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
CREATE ALIAS IF NOT EXISTS hq_bankbrow FOR "sqlserver.Procedures.hq_bankbrow";
CREATE ALIAS IF NOT EXISTS hq_bankloc FOR "sqlserver.Procedures.hq_bankloc";
CREATE ALIAS IF NOT EXISTS hq_bankitem FOR "sqlserver.Procedures.hq_bankitem";

-- Voids (Voidbrow, Void_s, Voiditem): in the daily database the voided receipts (voidrec), the
-- photo evidence (voiddet) and the confirmations (voidfl), for 3 and 4 Feb 2025; E001 submits
-- the evidence (VOID_PS), E002 reviews.
CREATE TABLE IF NOT EXISTS daily.voidrec (Ddate DATE);
ALTER TABLE daily.voidrec ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE daily.voidrec ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE daily.voidrec ADD COLUMN IF NOT EXISTS Creceipt VARCHAR(20);
ALTER TABLE daily.voidrec ADD COLUMN IF NOT EXISTS Namt DECIMAL(12,2);
MERGE INTO daily.voidrec (Ddate, Cloc, Creceipt, Namt) KEY (Creceipt) VALUES ('2025-02-03', 'HQ', 'HQ-R1001', 25.00);
MERGE INTO daily.voidrec (Ddate, Cloc, Creceipt, Namt) KEY (Creceipt) VALUES ('2025-02-03', 'HQ', 'HQ-R1002', 14.50);
MERGE INTO daily.voidrec (Ddate, Cloc, Creceipt, Namt) KEY (Creceipt) VALUES ('2025-02-04', 'HQ', 'HQ-R1010', 60.00);
MERGE INTO daily.voidrec (Ddate, Cloc, Creceipt, Namt) KEY (Creceipt) VALUES ('2025-02-04', 'KL1', 'KL1-R2001', 9.90);
CREATE TABLE IF NOT EXISTS daily.voiddet (Ddate DATE, Cloc VARCHAR(10), Namt DECIMAL(12,2), Cimage VARCHAR(100),
    Dadd TIMESTAMP, Cvoucher VARCHAR(30));
ALTER TABLE daily.voiddet ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE daily.voiddet ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE daily.voiddet ADD COLUMN IF NOT EXISTS Namt DECIMAL(12,2);
ALTER TABLE daily.voiddet ADD COLUMN IF NOT EXISTS Cimage VARCHAR(100);
ALTER TABLE daily.voiddet ADD COLUMN IF NOT EXISTS Dadd TIMESTAMP;
ALTER TABLE daily.voiddet ADD COLUMN IF NOT EXISTS Cvoucher VARCHAR(30);
MERGE INTO daily.voiddet (Ddate, Cloc, Namt, Cimage, Dadd, Cvoucher) KEY (Cimage)
    VALUES ('2025-02-03', 'HQ', 25.00, '20250203180000DEMOHQ20250203E001.jpg', '2025-02-03 18:00:00', NULL);
MERGE INTO daily.voiddet (Ddate, Cloc, Namt, Cimage, Dadd, Cvoucher) KEY (Cimage)
    VALUES ('2025-02-03', 'HQ', 0.00, '20250203180500DEMOHQ20250203E001.jpg', '2025-02-03 18:05:00', 'VC-7788');
CREATE TABLE IF NOT EXISTS daily.voidfl (Ddate DATE, Cloc VARCHAR(10), Cid VARCHAR(20));
ALTER TABLE daily.voidfl ADD COLUMN IF NOT EXISTS Ddate DATE;
ALTER TABLE daily.voidfl ADD COLUMN IF NOT EXISTS Cloc VARCHAR(10);
ALTER TABLE daily.voidfl ADD COLUMN IF NOT EXISTS Cid VARCHAR(20);
MERGE INTO rights (Cprog, Cid) KEY (Cprog, Cid) VALUES ('VOID_PS', 'E001');
CREATE ALIAS IF NOT EXISTS hq_voidbrow FOR "sqlserver.Procedures.hq_voidbrow";
CREATE ALIAS IF NOT EXISTS hq_voiditem FOR "sqlserver.Procedures.hq_voiditem";
