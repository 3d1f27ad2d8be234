-- Tables of the gallery batch (com.lge.pdp.Gallary), MariaDB / MySQL dialect.
CREATE TABLE IF NOT EXISTS mkt_model_gallery (
  locale_code VARCHAR(20) NOT NULL,
  model_id VARCHAR(50) NOT NULL,
  rep_order_no INT NOT NULL,
  small_image_addr VARCHAR(1000),
  large_image_addr VARCHAR(1000),
  zoom_image_addr VARCHAR(1000),
  zoom_mobile_image_addr VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS mig_sku_mapping (
  sku VARCHAR(100),
  model_id VARCHAR(50),
  original_model_id VARCHAR(50),
  locale VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS mig_pdp_gallary (
  locale_code VARCHAR(20),
  model_id VARCHAR(50) NOT NULL,
  rep_order_no INT NOT NULL,
  sku VARCHAR(100),
  small_image_addr VARCHAR(1000),
  r_small_image_addr VARCHAR(1000),
  large_image_addr VARCHAR(1000),
  r_large_image_addr VARCHAR(1000),
  zoom_image_addr VARCHAR(1000),
  r_zoom_image_addr VARCHAR(1000),
  zoom_mobile_image_addr VARCHAR(1000),
  r_zoom_mobile_image_addr VARCHAR(1000),
  PRIMARY KEY (model_id, rep_order_no)
);
