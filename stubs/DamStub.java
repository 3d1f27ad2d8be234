/*
 * Stand-in for the DAM's Assets HTTP API and its sign-in service's token exchange (JWT for a
 * bearer token), which can't be had here. It serves only what 001_pdp calls, on the JDK's own
 * com.sun.net.httpserver. Folders of the DAM are folders under <storage dir>, assets are files.
 * The token exchange checks no signature: any complete request gets a new bearer token.
 *
 * java stubs/DamStub.java <http port> <https port> <keystore.p12> <keystore password>
 *                         <storage dir> <user> <password> <min part size> <max part size>
 *
 * As a DAM does, an upload gets as many part URIs as parts of the max size need; the client picks
 * a part size between the two that spreads the file over them.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DamStub {
  private static Path root;
  private static String basic;
  private static long minPartSize;
  private static long maxPartSize;
  /** Folder titles given at creation; a folder without one is titled by its name. */
  private static final Map<Path, String> titles = new ConcurrentHashMap<>();
  /** Parts received for each pending upload, by upload token. */
  private static final Map<String, byte[][]> uploads = new ConcurrentHashMap<>();

  public static void main(String[] args) throws Exception {
    root = Paths.get(args[4]).toAbsolutePath().normalize();
    Files.createDirectories(root);
    basic = "Basic " + Base64.getEncoder().encodeToString((args[5] + ":" + args[6]).getBytes(StandardCharsets.UTF_8));
    minPartSize = Long.parseLong(args[7]);
    maxPartSize = Long.parseLong(args[8]);

    HttpServer assets = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
    assets.createContext("/", ex -> answer(ex, () -> assets(ex)));
    assets.start();

    char[] pass = args[3].toCharArray();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(args[2])) {
      keyStore.load(in, pass);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, pass);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    HttpsServer ims = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
    ims.setHttpsConfigurator(new HttpsConfigurator(ssl));
    ims.createContext("/ims/exchange/jwt", ex -> answer(ex, () -> exchange(ex)));
    ims.start();
    System.out.println("DAM stand-in: http port " + args[0] + ", https port " + args[1] + ", storage " + root);
  }

  private interface Route {
    Reply run() throws IOException;
  }

  private static final class Reply {
    final int status;
    final byte[] body;

    Reply(int status, byte[] body) {
      this.status = status;
      this.body = body;
    }

    Reply(int status, String json) {
      this(status, json.getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void answer(HttpExchange ex, Route route) throws IOException {
    Reply reply;
    try {
      reply = route.run();
    } catch (RuntimeException | IOException e) {
      reply = new Reply(500, "{\"error\":" + quote(String.valueOf(e)) + "}");
    }
    // Every reply carries a body: the client reads a reply without one as status 400.
    ex.sendResponseHeaders(reply.status, reply.body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(reply.body);
    }
  }

  private static Reply exchange(HttpExchange ex) throws IOException {
    if (!"POST".equals(ex.getRequestMethod())) return new Reply(405, "{}");
    Map<String, String> form = form(ex);
    for (String field : new String[] {"client_id", "client_secret", "jwt_token"}) {
      if (form.getOrDefault(field, "").isEmpty()) return new Reply(400, "{\"error\":\"missing " + field + "\"}");
    }
    return new Reply(200, "{\"token_type\":\"bearer\",\"access_token\":" + quote(UUID.randomUUID().toString())
        + ",\"expires_in\":\"86399999\"}");
  }

  private static Reply assets(HttpExchange ex) throws IOException {
    String method = ex.getRequestMethod();
    String path = ex.getRequestURI().getPath();
    // Part URIs are used without an Authorization header: their unguessable token is the grant.
    if (path.startsWith("/upload/") && "PUT".equals(method)) {
      String[] part = path.substring("/upload/".length()).split("/");
      byte[][] parts = uploads.get(part[0]);
      if (parts == null) return new Reply(404, "{}");
      parts[Integer.parseInt(part[1])] = ex.getRequestBody().readAllBytes();
      return new Reply(201, "{}");
    }
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !(auth.equals(basic) || (auth.startsWith("Bearer ") && auth.length() > 7))) {
      return new Reply(401, "{\"error\":\"unauthorized\"}");
    }
    if ("GET".equals(method) && path.startsWith("/api/assets/") && path.endsWith("/renditions/original")) {
      Path file = dam(path.substring("/api/assets".length(), path.length() - "/renditions/original".length()));
      return Files.isRegularFile(file) ? new Reply(200, Files.readAllBytes(file)) : new Reply(404, "{}");
    }
    if ("GET".equals(method) && path.startsWith("/api/assets/") && path.endsWith(".json")) {
      Path file = dam(path.substring("/api/assets".length(), path.length() - ".json".length()));
      return Files.exists(file) ? new Reply(200, describe(file)) : new Reply(404, "{}");
    }
    if ("POST".equals(method) && path.startsWith("/api/assets/") && path.endsWith("/*")) {
      Path parent = dam(path.substring("/api/assets".length(), path.length() - 2));
      Map<String, String> form = form(ex);
      Path folder = dam(root.relativize(parent) + "/" + form.get("name"));
      if (!Files.isDirectory(parent)) return new Reply(404, "{}");
      if (Files.exists(folder)) return new Reply(409, describe(folder));
      Files.createDirectory(folder);
      titles.put(folder, form.getOrDefault("jcr:title", form.get("name")));
      return new Reply(201, describe(folder));
    }
    if ("POST".equals(method) && path.startsWith("/content/dam/") && path.endsWith(".initiateUpload.json")) {
      String dir = path.substring("/content/dam/".length(), path.length() - ".initiateUpload.json".length());
      if (!Files.isDirectory(dam(dir))) return new Reply(404, "{}");
      Map<String, String> form = form(ex);
      long size = Long.parseLong(form.get("fileSize"));
      int count = (int) Math.max(1, (size + maxPartSize - 1) / maxPartSize);
      String token = UUID.randomUUID().toString();
      uploads.put(token, new byte[count][]);
      StringBuilder uris = new StringBuilder();
      for (int i = 0; i < count; i++) {
        uris.append(i == 0 ? "" : ",").append(quote("http://" + ex.getRequestHeaders().getFirst("Host") + "/upload/" + token + "/" + i));
      }
      String mime = URLConnection.guessContentTypeFromName(form.get("fileName"));
      // The complete URI stays encoded, as the request's own path was.
      String rawDir = ex.getRequestURI().getRawPath().replaceFirst("\\.initiateUpload\\.json$", "");
      return new Reply(200, "{\"folderPath\":" + quote("/content/dam/" + dir)
          + ",\"completeURI\":" + quote(rawDir + ".completeUpload.json")
          + ",\"files\":[{\"fileName\":" + quote(form.get("fileName"))
          + ",\"mimeType\":" + quote(mime == null ? "application/octet-stream" : mime)
          + ",\"uploadToken\":" + quote(token) + ",\"uploadURIs\":[" + uris
          + "],\"minPartSize\":" + minPartSize + ",\"maxPartSize\":" + maxPartSize + "}]}");
    }
    if ("POST".equals(method) && path.startsWith("/content/dam/") && path.endsWith(".completeUpload.json")) {
      String dir = path.substring("/content/dam/".length(), path.length() - ".completeUpload.json".length());
      Map<String, String> form = form(ex);
      byte[][] parts = uploads.remove(form.getOrDefault("uploadToken", ""));
      if (parts == null || form.get("fileName") == null) return new Reply(400, "{\"error\":\"unknown upload\"}");
      Path file = dam(dir + "/" + form.get("fileName"));
      try (OutputStream out = Files.newOutputStream(file)) {
        for (byte[] part : parts) {
          if (part != null) out.write(part);
        }
      }
      return new Reply(200, describe(file));
    }
    return new Reply(404, "{}");
  }

  /** Resolves a DAM path under the storage folder; one that leaves it is refused. */
  private static Path dam(String damPath) {
    Path path = root.resolve(damPath.replaceAll("^/+", "")).normalize();
    if (!path.startsWith(root)) throw new IllegalArgumentException("outside the DAM: " + damPath);
    return path;
  }

  private static String describe(Path file) {
    boolean folder = Files.isDirectory(file);
    String name = file.equals(root) ? "" : file.getFileName().toString();
    return "{\"class\":[" + quote(folder ? "assets/folder" : "assets/asset") + "],\"properties\":{\"name\":"
        + quote(name) + ",\"title\":" + quote(titles.getOrDefault(file, name)) + "}}";
  }

  private static Map<String, String> form(HttpExchange ex) throws IOException {
    Map<String, String> form = new HashMap<>();
    for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return form;
  }

  private static String quote(String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
