package com.lge.pdp.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lge.pdp.constants.RestConstants;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import javax.security.auth.login.CredentialExpiredException;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.HttpResponseException;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.keys.HmacKey;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against the stand-in DAM (stubs/DamStub.java) that the system properties name. */
class RestClientTest {
  static final String HOST = System.getProperty("dam.host");
  static final String USER = System.getProperty("dam.user");
  static final String PASSWORD = System.getProperty("dam.password");

  /** Creates a new folder at the DAM's top and returns its path. */
  static String newFolder(final RestClient client) throws Exception {
    final String name = "t" + UUID.randomUUID();
    client.createFolder("/", name, "Test " + name);
    return "/" + name;
  }

  @Test
  void basicClientCreatesUploadsRetrievesAndDownloads(@TempDir final Path dir) throws Exception {
    final byte[] bytes = new byte[2500];
    new Random(7).nextBytes(bytes);
    final File file = Files.write(dir.resolve("hero.bin"), bytes).toFile();
    try (RestClient client = RestClientFactory.createWithBasic(HOST, USER, PASSWORD)) {
      final String folder = newFolder(client);
      assertTrue(client.createFolder(folder, "gallery", "Gallery").contains("\"Gallery\""));
      assertTrue(client.retrieve(folder + "/gallery").contains(RestConstants.FOLDER_CLASS));

      // The file name is cleaned of characters the DAM refuses.
      client.upload(file, folder + "/gallery", "hero#1.bin");
      assertTrue(client.retrieve(folder + "/gallery/hero_1.bin").contains(RestConstants.ASSET_CLASS));
      try (InputStream in = client.download(folder + "/gallery/hero_1.bin")) {
        assertArrayEquals(bytes, IOUtils.toByteArray(in));
      }
    }
  }

  @Test
  void errorStatusesAreReported() throws Exception {
    try (RestClient client = RestClientFactory.createWithBasic(HOST, USER, PASSWORD)) {
      final String folder = newFolder(client);
      client.createFolder(folder, "same", null);
      // An existing folder is not an error: its body comes back.
      assertTrue(client.createFolder(folder, "same", null).contains("\"same\""));
      assertEquals(404, assertThrows(HttpResponseException.class,
          () -> client.createFolder(folder + "/missing", "child", null)).getStatusCode());
      assertEquals(404, assertThrows(HttpResponseException.class,
          () -> client.retrieve(folder + "/missing.png")).getStatusCode());
      // A failed download frees its connection: with two to a host, a third would wait forever.
      assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
        for (int i = 0; i < 3; i++) {
          assertEquals(404, assertThrows(HttpResponseException.class,
              () -> client.download(folder + "/missing.png")).getStatusCode());
        }
      });
    }
    try (RestClient client = RestClientFactory.createWithBasic(HOST, USER, PASSWORD + "x")) {
      assertEquals(401, assertThrows(HttpResponseException.class, () -> client.retrieve("/")).getStatusCode());
    }
  }

  @Test
  void serviceCredentialsAreExchangedForABearerToken() throws Exception {
    final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    final String pem = "-----BEGIN PRIVATE KEY-----\n"
        + Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
        + "\n-----END PRIVATE KEY-----\n";
    final ObjectMapper mapper = new ObjectMapper();
    final ObjectNode integration = mapper.createObjectNode()
        .put("imsEndpoint", System.getProperty("ims.endpoint"))
        .put("metascopes", "ent_aem_cloud_api")
        .put("org", "org@AdobeOrg")
        .put("id", "account@techacct.adobe.com")
        .put("privateKey", pem)
        .put("publicKey", "unused");
    integration.putObject("technicalAccount").put("clientId", "client").put("clientSecret", "secret");
    final ObjectNode json = mapper.createObjectNode().put("ok", true);
    json.set("integration", integration);

    try (RestClient client = RestClientFactory.createWithServiceCredentials(HOST, mapper.writeValueAsString(json))) {
      assertTrue(client.retrieve("/").contains(RestConstants.FOLDER_CLASS));
    }
  }

  @Test
  void localTokenIsUsedUntilItExpires() throws Exception {
    try (RestClient client = RestClientFactory.createWithLocalToken(HOST, localToken(System.currentTimeMillis()))) {
      assertTrue(client.retrieve("/").contains(RestConstants.FOLDER_CLASS));
    }
    final long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
    try (RestClient client = RestClientFactory.createWithLocalToken(HOST, localToken(twoDaysAgo))) {
      assertThrows(CredentialExpiredException.class, () -> client.retrieve("/"));
    }
  }

  /** A local token JSON whose JWT lives for one day from createdMillis. */
  private static String localToken(final long createdMillis) throws Exception {
    final JwtClaims claims = new JwtClaims();
    claims.setClaim("created_at", String.valueOf(createdMillis));
    claims.setClaim("expires_in", "86400000");
    final JsonWebSignature jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setKey(new HmacKey(new byte[32]));
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.HMAC_SHA256);
    return "{\"ok\":true,\"accessToken\":\"" + jws.getCompactSerialization() + "\"}";
  }
}
