package com.lge.pdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the page extract against the database of the example settings, on junit-* pages alone. */
class MigrationTest {
  static final String PAGE = "<Page><Component><DisplayName>Hero (KV-01)</DisplayName>\n"
      + "<Group ID=\"Content\">\n"
      + "  <Datum Name=\"title\" Type=\"String\" Label=\"Title\">Big &amp; bright</Datum>\n"
      + "  <Datum Name=\"body\" Type=\"Textarea\">Line one</Datum>\n"
      + "  <Datum Name=\"tags\" Type=\"CheckboxGroup\"><Option Selected=\"true\"><Value>red</Value></Option>"
      + "<Option><Value>green</Value></Option><Option Selected=\"true\"><Value>blue</Value></Option></Datum>\n"
      + "  <Datum Name=\"launch\" Type=\"Date\"><Date AMPM=\"PM\" Year=\"2020\" Month=\"3\" Day=\"7\" Hour=\"12\" Minute=\"05\"/></Datum>\n"
      + "  <Datum Name=\"opening\" Type=\"Date\"><Date AMPM=\"AM\" Year=\"2021\" Month=\"11\" Day=\"25\" Hour=\"9\" Minute=\"30\"/></Datum>\n"
      + "  <Datum Name=\"thumb\" Type=\"Image\"><Path></Path><Description>Thumb</Description></Datum>\n"
      + "  <Datum Name=\"icon\" Type=\"Image\"><Path>/icon.png</Path></Datum>\n"
      + "</Group>\n"
      + "<Group ID=\"Slide-01\" Replicatable=\"true\"><Datum Name=\"img\" Type=\"Image\"><Path>/a.jpg</Path><Description>First</Description></Datum></Group>\n"
      + "<Group ID=\"Slide-02\" Replicatable=\"true\"><Datum Name=\"img\" Type=\"Image\"><Path>/b.jpg</Path><Description>Second</Description></Datum></Group>\n"
      + "</Component></Page>\n";

  @TempDir
  Path dir;
  Properties props = new Properties();

  @BeforeEach
  void loadSettingsAndClearPages() throws Exception {
    try (FileInputStream in = new FileInputStream("migration.properties")) {
      props.load(in);
    }
    props.setProperty("locale", "zz");
    props.setProperty("components", "KV-01");
    try (Connection conn = connect()) {
      for (String table : new String[] {"MIG_PDP_EXTRACT", "MIG_PDP_EXTRACT_STATUS"}) {
        try (PreparedStatement pstmt = conn.prepareStatement("delete from " + table + " where page like ?")) {
          pstmt.setString(1, "junit-%");
          pstmt.executeUpdate();
        }
      }
    }
  }

  @Test
  void storesOneRowPerValueOfTheListedComponents() throws Exception {
    run("1", page("junit-main", PAGE));
    final Map<String, String> expected = new TreeMap<String, String>();
    expected.put("junit-main_Content/title_1_1", "Content/title|Big & bright|1|1|String");
    expected.put("junit-main_Content/body_1_1", "Content/body|Line one|1|1|Textarea");
    expected.put("junit-main_Content/tags_1_1", "Content/tags|red,blue|1|1|CheckboxGroup");
    expected.put("junit-main_Content/launch_1_1", "Content/launch|2020-03-07T12:05:00.000+05:30|1|1|Date");
    expected.put("junit-main_Content/opening_1_1", "Content/opening|2021-11-25T09:30:00.000+05:30|1|1|Date");
    // An empty Path gives an empty path row, and an image with no Description an empty alt row.
    expected.put("junit-main_Content/thumb_path_1_1", "Content/thumb_path||1|1|Image");
    expected.put("junit-main_Content/thumb_alt_1_1", "Content/thumb_alt|Thumb|1|1|Image");
    expected.put("junit-main_Content/icon_path_1_1", "Content/icon_path|/icon.png|1|1|Image");
    expected.put("junit-main_Content/icon_alt_1_1", "Content/icon_alt||1|1|Image");
    expected.put("junit-main_Slide/img_path_1_1", "Slide/img_path|/a.jpg|1|1|Image");
    expected.put("junit-main_Slide/img_alt_1_1", "Slide/img_alt|First|1|1|Image");
    expected.put("junit-main_Slide/img_path_1_2", "Slide/img_path|/b.jpg|1|2|Image");
    expected.put("junit-main_Slide/img_alt_1_2", "Slide/img_alt|Second|1|2|Image");
    assertEquals(expected, rows("junit-main"));
    assertEquals("Y", status("junit-main"));
  }

  @Test
  void statusesUpsertAndBatchSlices() throws Exception {
    props.setProperty("count", "2");
    final String other = page("junit-other", "<Page><Component><DisplayName>Other (XX-09)</DisplayName>"
        + "<Datum Name=\"title\" Type=\"String\">skip</Datum></Component></Page>");
    final String[] list = {other, dir.resolve("junit-missing.page").toString(), page("junit-main", PAGE)};

    run("1", list);
    assertEquals("E", status("junit-other"));
    assertEquals(0, rows("junit-other").size());
    assertEquals("N", status("junit-missing"));
    assertNull(status("junit-main"));

    run("2", list);
    page("junit-main", PAGE.replace("Big &amp; bright", "Changed"));
    run("2", list);
    assertEquals("Y", status("junit-main"));
    final Map<String, String> rows = rows("junit-main");
    assertEquals(13, rows.size());
    assertEquals("Content/title|Changed|1|1|String", rows.get("junit-main_Content/title_1_1"));
  }

  private String page(final String name, final String xml) throws Exception {
    return Files.write(dir.resolve(name + ".page"), xml.getBytes("UTF-8")).toString();
  }

  private void run(final String batch, final String... pages) throws Exception {
    props.setProperty("fileList", Files.write(dir.resolve("pages.txt"), Arrays.asList(pages)).toString());
    final Path settings = dir.resolve("migration.properties");
    try (FileOutputStream out = new FileOutputStream(settings.toFile())) {
      props.store(out, null);
    }
    Migration.main(new String[] {settings.toString(), batch});
  }

  private Connection connect() throws Exception {
    final String area = props.getProperty("dbArea");
    return DriverManager.getConnection(props.getProperty("db." + area + ".url"),
        props.getProperty("db." + area + ".id"), props.getProperty("db." + area + ".pw"));
  }

  /** The page's rows by seq: attr, val, comp_order, repli_order and type joined with '|'. */
  private Map<String, String> rows(final String page) throws Exception {
    final Map<String, String> rows = new TreeMap<String, String>();
    try (Connection conn = connect();
        PreparedStatement pstmt = conn.prepareStatement("select * from MIG_PDP_EXTRACT where page = ? and locale = ?")) {
      pstmt.setString(1, page);
      pstmt.setString(2, "zz");
      final ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        rows.put(rs.getString("seq"), rs.getString("attr") + "|" + rs.getString("val") + "|" + rs.getString("comp_order")
            + "|" + rs.getString("repli_order") + "|" + rs.getString("type"));
      }
    }
    return rows;
  }

  private String status(final String page) throws Exception {
    try (Connection conn = connect();
        PreparedStatement pstmt = conn.prepareStatement("select status from MIG_PDP_EXTRACT_STATUS where page = ? and locale = ?")) {
      pstmt.setString(1, page);
      pstmt.setString(2, "zz");
      final ResultSet rs = pstmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
  }
}
