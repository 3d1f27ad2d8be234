package com.lge.pdp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lge.pdp.constants.RestConstants;
import com.lge.pdp.rest.RestClient;
import com.lge.pdp.rest.RestClientFactory;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the DAM upload start against the stand-in DAM (stubs/DamStub.java). */
class MigrationTest {

  @Test
  void copiesALocalTreeIntoTheDam(@TempDir final Path dir) throws Exception {
    // A folder name with a space, brackets and a dot; the big file goes up in several parts.
    final Path tree = Files.createDirectories(dir.resolve("tree/Hero (v1.0)/slides"));
    final byte[] big = new byte[5000];
    new Random(3).nextBytes(big);
    Files.write(dir.resolve("tree/top.txt"), "top".getBytes());
    Files.write(tree.resolve("big.bin"), big);
    Files.write(tree.resolve("small.txt"), "small".getBytes());

    final String defaultPath = "/t" + UUID.randomUUID();
    final Properties prop = new Properties();
    prop.setProperty("host", System.getProperty("dam.host"));
    prop.setProperty("id", System.getProperty("dam.user"));
    prop.setProperty("pw", System.getProperty("dam.password"));
    prop.setProperty("replacePath", dir.resolve("tree").toString());
    prop.setProperty("defaultPath", defaultPath);
    final Path settings = dir.resolve("upload.properties");
    try (FileOutputStream out = new FileOutputStream(settings.toFile())) {
      prop.store(out, null);
    }

    try (RestClient client = RestClientFactory.createWithBasic(prop.getProperty("host"), prop.getProperty("id"), prop.getProperty("pw"))) {
      client.createFolder("/", defaultPath.substring(1), null);
      Migration.main(new String[] {settings.toString()});
      assertTrue(client.retrieve(defaultPath + "/Hero (v1.0)/slides").contains(RestConstants.FOLDER_CLASS));
      assertDownloads(client, defaultPath + "/top.txt", "top".getBytes());
      assertDownloads(client, defaultPath + "/Hero (v1.0)/slides/big.bin", big);
      assertDownloads(client, defaultPath + "/Hero (v1.0)/slides/small.txt", "small".getBytes());

      // A second run over the same tree passes the existing folders and uploads again.
      Files.write(tree.resolve("small.txt"), "changed".getBytes());
      Migration.main(new String[] {settings.toString()});
      assertDownloads(client, defaultPath + "/Hero (v1.0)/slides/small.txt", "changed".getBytes());
    }
  }

  private static void assertDownloads(final RestClient client, final String path, final byte[] expected) throws Exception {
    try (InputStream in = client.download(path)) {
      assertArrayEquals(expected, IOUtils.toByteArray(in));
    }
  }
}
