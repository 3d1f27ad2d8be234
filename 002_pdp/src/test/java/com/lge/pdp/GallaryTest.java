package com.lge.pdp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the gallery batch against the database of the example settings, on locale ZZ alone. */
class GallaryTest {
  @TempDir
  Path dir;
  Properties prop = new Properties();

  @BeforeEach
  void loadSettingsAndClearLocale() throws Exception {
    try (FileInputStream in = new FileInputStream("gallary.properties")) {
      prop.load(in);
    }
    prop.setProperty("locale", "zz");
    update("delete from mkt_model_gallery where locale_code = ?", "ZZ");
    update("delete from mig_sku_mapping where locale = ?", "ZZ");
    update("delete from mig_pdp_gallary where locale_code = ?", "ZZ");
    update("insert into mig_sku_mapping(sku, model_id, original_model_id, locale) values(?, ?, ?, ?)",
        "OLED.TEST.1", "MD10000001", "BD20000002", "ZZ");
    update("insert into mkt_model_gallery values(?, ?, ?, ?, ?, ?, ?)", "ZZ", "MD10000001", "1",
        "/zz/MD10000001/v1.0/MD10000001#1.jpg", "/zz/bd20000002/big.jpg", "", null);
    update("insert into mkt_model_gallery values(?, ?, ?, ?, ?, ?, ?)", "ZZ", "MD10000003", "1",
        "/zz/MD10000003/a.jpg", null, null, null);
  }

  @Test
  void rewritesImageAddressesWithTheMappedSku() throws Exception {
    run();
    final Map<String, String> rows = rows();
    assertEquals("ZZ|OLED_TEST_1|/zz/MD10000001/v1.0/MD10000001#1.jpg|/zz/OLED_TEST_1/v1_0/OLED_TEST_1_1.jpg"
        + "|/zz/bd20000002/big.jpg|/zz/OLED_TEST_1/big.jpg|||null|null", rows.get("MD10000001/1"));
    // A model with no mapping keeps its model id as SKU.
    assertEquals("ZZ|MD10000003|/zz/MD10000003/a.jpg|/zz/MD10000003/a.jpg|null|null|null|null|null|null",
        rows.get("MD10000003/1"));
    assertEquals(2, rows.size());
  }

  @Test
  void rerunUpdatesAndModelListFilters() throws Exception {
    run();
    update("update mkt_model_gallery set small_image_addr = ? where model_id = ?", "/zz/new.jpg", "MD10000003");
    run();
    assertEquals(2, rows().size());
    assertEquals("/zz/new.jpg", rows().get("MD10000003/1").split("\\|")[2]);

    update("delete from mig_pdp_gallary where locale_code = ?", "ZZ");
    prop.setProperty("modelListUse", "Y");
    prop.setProperty("modelList", Files.write(dir.resolve("models.txt"), Arrays.asList("MD10000001")).toString());
    run();
    assertEquals(Arrays.asList("MD10000001/1"), Arrays.asList(rows().keySet().toArray()));
  }

  private void run() throws Exception {
    final Path settings = dir.resolve("gallary.properties");
    try (FileOutputStream out = new FileOutputStream(settings.toFile())) {
      prop.store(out, null);
    }
    Gallary.main(new String[] {settings.toString()});
  }

  private Connection connect() throws Exception {
    final String area = prop.getProperty("dbArea");
    return DriverManager.getConnection(prop.getProperty("db." + area + ".url"),
        prop.getProperty("db." + area + ".id"), prop.getProperty("db." + area + ".pw"));
  }

  private void update(final String sql, final String... values) throws Exception {
    try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) {
        pstmt.setString(i + 1, values[i]);
      }
      pstmt.executeUpdate();
    }
  }

  /** The ZZ rows of mig_pdp_gallary by model_id/rep_order_no, their other columns joined with '|'. */
  private Map<String, String> rows() throws Exception {
    final Map<String, String> rows = new LinkedHashMap<String, String>();
    try (Connection conn = connect();
        PreparedStatement pstmt = conn.prepareStatement("select * from mig_pdp_gallary where locale_code = ? order by model_id")) {
      pstmt.setString(1, "ZZ");
      final ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        final StringBuilder row = new StringBuilder(rs.getString("locale_code"));
        for (String column : new String[] {"sku", "small_image_addr", "r_small_image_addr", "large_image_addr",
            "r_large_image_addr", "zoom_image_addr", "r_zoom_image_addr", "zoom_mobile_image_addr", "r_zoom_mobile_image_addr"}) {
          row.append('|').append(rs.getString(column));
        }
        rows.put(rs.getString("model_id") + "/" + rs.getString("rep_order_no"), row.toString());
      }
    }
    return rows;
  }
}
