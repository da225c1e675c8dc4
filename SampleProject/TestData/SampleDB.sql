-- Sample database read through sheet DBQueries of MasterTestData_QA.xlsx; stubs/start loads it (idempotent).
CREATE DATABASE IF NOT EXISTS sampledb;
CREATE USER IF NOT EXISTS 'sample'@'127.0.0.1' IDENTIFIED BY 'sample';
GRANT SELECT ON sampledb.* TO 'sample'@'127.0.0.1';
CREATE TABLE IF NOT EXISTS sampledb.customer (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL, email VARCHAR(80), city VARCHAR(50), phone VARCHAR(20));
INSERT IGNORE INTO sampledb.customer VALUES
  (1, 'Alice Smith', 'alice@example.com', 'Springfield', NULL),
  (2, 'Bob Jones', 'bob@example.com', 'Shelbyville', '555-0102');
