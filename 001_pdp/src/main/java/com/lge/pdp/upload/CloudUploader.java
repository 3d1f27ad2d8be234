/*
 * Uploads a local file in three HTTP steps that must run in order. An initiate POST returns the
 * part URIs, the size limits and a token. PUTs then send the file's bytes to those URIs one part
 * at a time. A complete POST finally commits the upload with the token. CloudUploadInfo carries
 * the initiation result into the later two steps, and the HTTP client is the one RestClient passes
 * in, so closing either object closes the same client.
 */
package com.lge.pdp.upload;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.lge.pdp.auth.AuthManager;
import com.lge.pdp.http.SimpleContent;
import com.lge.pdp.http.SimpleContentHandler;
import com.lge.pdp.rest.RestClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;

public class CloudUploader implements Closeable {
  private final URI host;
  private final AuthManager auth;
  private final CloseableHttpClient client;
  private final JsonMapper mapper;

  public CloudUploader(final URI host, final CloseableHttpClient httpClient, final AuthManager auth) {
    this.host = host;
    this.client = httpClient;
    this.auth = auth;
    this.mapper = new JsonMapper();
  }

  /**
   * A null or blank fileName falls back to the file's own name. The complete request sends the
   * name the server returned at initiation, not this one.
   */
  public String upload(final File src, final String dirPath, final String fileName)
      throws IOException, GeneralSecurityException {
    Objects.requireNonNull(src);
    final String name = StringUtils.defaultIfBlank(fileName, src.getName());
    final CloudUploadInfo upinfo = makeInitiateRequest(src, dirPath, name);
    makePutRequest(src, upinfo.getUris(), upinfo);
    return makeCompleteRequest(upinfo);
  }

  private CloudUploadInfo makeInitiateRequest(final File file, final String dirPath, final String fileName) throws IOException, GeneralSecurityException {

    // Turns separators into '/', drops a trailing one and strips leading slashes, so "/a/b/"
    // becomes "a/b". A null dirPath stays null here and then fails at split.
    final String path = StringUtils.stripStart(FilenameUtils.normalizeNoEndSeparator(dirPath, true), "/");

    // Initiation is sent to the folder's "content/dam" path, not to the "api/assets" path the
    // other calls use. Its segments are percent-encoded as in RestClient.
    final URI uri = this.host.resolve("content/dam" + URLEncodedUtils.formatSegments(path.split("/")) + ".initiateUpload.json");
    // The name is passed through RestClient.getValidFileName before it is sent, and the size comes
    // from file.length(), which is 0 for a file that does not exist.
    final HttpUriRequest request = RequestBuilder.post(uri)
        .setCharset(StandardCharsets.UTF_8)
        .addHeader("Authorization", auth.getAuthorization())
        .addParameter("fileName", RestClient.getValidFileName(fileName))
        .addParameter("fileSize", String.valueOf(file.length()))
        .build();
    final SimpleContent content = client.execute(request, new SimpleContentHandler());

    final int statusCode = content.getStatusCode();

    // The inner switch has only a default branch, so every 4xx status, including 404, is reported
    // as an authentication failure.
    switch (statusCode / 100 * 100) {
      case 400:
        switch (statusCode) {
          default:
            System.out.println(content);
            throw new HttpResponseException(statusCode, "Authentication failed");
        }
      case 500:
        throw new HttpResponseException(statusCode, "INTERNAL SERVER ERROR");

      default:
        // NOP
    }
    if (statusCode < 200 || statusCode > 299) {
      throw new HttpResponseException(statusCode, "Unknown error");
    }

    final String body = content.asString(StandardCharsets.UTF_8);
    final JsonNode tree = mapper.readTree(body);
    // A 2xx body without folderPath is still treated as a server error.
    final JsonNode folderPath = tree.at("/folderPath");
    if (folderPath.isMissingNode()) {
      throw new HttpResponseException(statusCode, "INTERNAL SERVER ERROR");
    }
    // Only the first entry of "files" is read, and a missing minPartSize or maxPartSize reads as
    // 0.
    final String uploadName = tree.at("/files/0/fileName").asText();
    final List<String> uris = StreamSupport.stream(tree.at("/files/0/uploadURIs").spliterator(), false)
        .map(JsonNode::asText)
        .collect(Collectors.toList());
    final String mimeType = tree.at("/files/0/mimeType").asText();
    final long minPartSize = tree.at("/files/0/minPartSize").asLong(0);
    final long maxPartSize = tree.at("/files/0/maxPartSize").asLong(0);
    final String uploadToken = tree.at("/files/0/uploadToken").asText();
    final String tempURI = tree.at("/completeURI").asText();
    // An absolute https URL whose host contains a dot is used as it is; any other value, such as a
    // relative path, is resolved against the host.
    final URI completeURI = hasAuthority(tempURI) && StringUtils.startsWith(tempURI, "https://")
        ? URI.create(tempURI)
        : host.resolve(tempURI);

    return new CloudUploadInfo(folderPath.asText(), uploadName, mimeType, uris, minPartSize, maxPartSize, uploadToken, completeURI);
  }

  /**
   * Reads the file from start to end and sends one part to each URI in list order. For example, 12
   * MB with a part size of 5 MB over 3 URIs sends parts of 5, 5 and 2 MB. If the file ends before
   * the URIs do, the remaining URIs get nothing.
   */
  private void makePutRequest(final File src, final List<String> uris, final CloudUploadInfo info) throws IOException {
    try (FileChannel channel = new FileInputStream(src).getChannel()) {
      final int partSize = getSuggestPartSize(info, src.length());
      final ByteBuffer buffer = ByteBuffer.allocate(partSize);
      int readSize = -1;
      for (final String uri : uris) {
        buffer.clear();
        readSize = tryRead(channel, buffer);
        if (readSize < 0) return;
        buffer.flip();
        final byte[] byteRef;
        // A full buffer is sent through its own backing array, which the next read overwrites only
        // after tryPutRequest has returned. A short last part is copied into an array of exactly
        // that size.
        if (readSize == partSize) {
          byteRef = getByteArray(buffer);
        } else {
          byteRef = new byte[readSize];
          buffer.get(byteRef);
        }
        tryPutRequest(uri, byteRef);
      }
    }
  }

  private String makeCompleteRequest(final CloudUploadInfo info) throws GeneralSecurityException, IOException {
    final HttpUriRequest request = RequestBuilder.post(info.getCompleteURI())
        .setCharset(StandardCharsets.UTF_8)
        .addHeader("Authorization", auth.getAuthorization())
        .addParameter("uploadToken", info.getUploadToken())
        .addParameter("fileName", info.getFileName())
        .addParameter("mimeType", info.getMimeType())
        .build();
    final SimpleContent content = client.execute(request, new SimpleContentHandler());
    final int statusCode = content.getStatusCode();
    if (statusCode / 100 * 100 != 200) throw new IOException("Complete request failed.");
    return content.asString(StandardCharsets.UTF_8);
  }

  private int getSuggestPartSize(final CloudUploadInfo info, final long fileSize) throws OutOfMemoryError {
    final long freeMemory = Runtime.getRuntime().freeMemory();
    if (freeMemory < info.getMinPartSize()) {
    }
    // A maxPartSize of 0 makes the part size 0, whatever the file size.
    long usableSize = Math.min(info.getMaxPartSize(), freeMemory);
    // Spreads the file over all the part URIs: its size divided by their number, rounded up, but
    // no less than the minimum part size and no more than the maximum part size or the JVM's free
    // memory; for example 250 MB over 5 URIs with min 5 MB, max 100 MB and 2 GB free gives 50 MB.
    final long parts = Math.max(1, info.getUris().size());
    return (int) Math.min(usableSize, Math.max(info.getMinPartSize(), (fileSize + parts - 1) / parts));
  }

  /**
   * Makes up to five attempts and clears the buffer before each one. After the fifth IOException
   * it throws a new IOException that does not carry the original. It returns the byte count, or -1
   * at end of file.
   */
  private int tryRead(final FileChannel src, final ByteBuffer buffer) throws IOException {
    int maxTry = 5;
    do {
      maxTry--;
      try {
        buffer.clear();
        return src.read(buffer);
      } catch (IOException e) {
        if (maxTry <= 0) throw new IOException("Reading a binary failed");
      }
    } while (true);
  }

  /**
   * Sends the part up to five times and stops at the first 2xx reply. An exception from execute is
   * not retried. Unlike the other requests here, this PUT carries no Authorization header.
   */
  private void tryPutRequest(final String uri, final byte[] byteRef) throws IOException {
    int maxTry = 5;
    do {
      maxTry--;
      final HttpUriRequest request = RequestBuilder.put(uri)
          .setEntity(new ByteArrayEntity(byteRef))
          .build();
      final SimpleContent content = client.execute(request, new SimpleContentHandler());
      final int statusCode = content.getStatusCode();
      if (statusCode >= 200 && statusCode < 300) return;
    } while (maxTry > 0);
    throw new IOException("Uploading a binary failed");
  }

  /**
   * Buffers here come from ByteBuffer.allocate, so the backing array itself is returned; a buffer
   * without one is copied instead.
   */
  private byte[] getByteArray(final ByteBuffer buffer) {
    if (buffer.hasArray()) return buffer.array();
    byte[] bytes = new byte[buffer.capacity()];
    buffer.get(bytes);
    return bytes;
  }

  /**
   * True only when the URL parses and its host contains a dot. A relative path has no host, and
   * StringUtils.contains returns false for null.
   */
  private boolean hasAuthority(final String url) {
    try {
      final URI uri = new URI(url);
      return StringUtils.contains(uri.getHost(), ".");
    } catch (URISyntaxException e) {
      return false;
    }
  }

  @Override
  public void close() throws IOException {
    this.client.close();
  }
}
