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
