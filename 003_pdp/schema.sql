-- Tables of the page extract (003_pdp com.lge.pdp.Migration), MariaDB / MySQL dialect.
CREATE TABLE IF NOT EXISTS MIG_PDP_EXTRACT (
  seq VARCHAR(700) NOT NULL PRIMARY KEY,
  page VARCHAR(255),
  comp VARCHAR(255),
  attr VARCHAR(500),
  val LONGTEXT,
  comp_order VARCHAR(10),
  repli_order VARCHAR(10),
  locale VARCHAR(20),
  type VARCHAR(50),
  creation_date DATETIME,
  modify_date DATETIME
);

CREATE TABLE IF NOT EXISTS MIG_PDP_EXTRACT_STATUS (
  page VARCHAR(255) NOT NULL,
  status CHAR(1),
  locale VARCHAR(20) NOT NULL,
  creation_date DATETIME,
  modify_date DATETIME,
  PRIMARY KEY (page, locale)
);
