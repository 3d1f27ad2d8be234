package com.lge.pdp.rest;

import com.lge.pdp.auth.AuthManager;
import com.lge.pdp.http.SimpleContent;
import com.lge.pdp.http.SimpleContentHandler;
import com.lge.pdp.upload.CloudUploader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * AEM-API를 사용하기 위한 REST Client 입니다.
 */
public class RestClient implements Closeable {
  /** HTTP Host URL. */
  private URI host;
  /** 실행을 위한 HTTP Client. */
  private CloseableHttpClient httpClient;
  /** Authorization Header 문자열을 획득할 수 있는 객체입니다. */
  private AuthManager auth;
  /** 파일 업로드를 담당하는 업로더 */
  private CloudUploader uploader;

  public RestClient(final URI host, final CloseableHttpClient httpClient, final AuthManager auth) {
    this.host = host;
    this.httpClient = httpClient;
    this.auth = auth;
    this.uploader = new CloudUploader(host, httpClient, auth);
  }

  /**
   * AEM에 등록된 자산의 정보를 JSON 문자열로 반환합니다.
   * @param path  대상이 되는 경로
   * @return  JSON 문자열
   * @throws IOException              HTTP 간 문제가 발생한 경우
   * @throws GeneralSecurityException 인증 정보 처리에 실패한 경우
   */
  public String retrieve(final String path) throws IOException, GeneralSecurityException {
    // Separators become '/', a trailing one is dropped and leading slashes are removed, so "/a/b/"
    // and "a\b" both resolve as "api/assets/a/b.json" under the host. Each segment is
    // percent-encoded, so "a b" goes as "a%20b".
    final String normalized = StringUtils.stripStart(FilenameUtils.normalizeNoEndSeparator(path, true), "/");
    final URI uri = this.host
        .resolve("api/assets" + URLEncodedUtils.formatSegments(normalized.split("/")) + ".json");
    final HttpUriRequest request = RequestBuilder.get(uri)
        .addHeader("Authorization", this.auth.getAuthorization())
        .build();
    SimpleContent content = this.httpClient.execute(request, new SimpleContentHandler());
    final int statusCode = content.getStatusCode();
    // Rounds the status down to its hundred, so 404 gives 400 and 503 gives 500.
    switch (statusCode / 100 * 100) {
      case 400:
        switch (statusCode) {
          case 404:
            throw new HttpResponseException(statusCode, "File not found or not accesible");
          default:
            // Every 4xx other than 404 is reported with this message, including 400 and 409.
            throw new HttpResponseException(statusCode, "Authentication failed");
        }
      case 500:
        throw new HttpResponseException(statusCode, "INTERNAL SERVER ERROR");

      default:
        // NOP
    }
    // Catches 1xx and 3xx responses, which the switch above lets through.
    if (statusCode < 200 || statusCode > 299) {
      throw new HttpResponseException(statusCode, "Unknown error");
    }

    return content.asString(StandardCharsets.UTF_8);
  }

  /**
   * 새 폴더 생성 RestClient
   * @param dirPath AEM상 폴더 생성 하고자 하는 경로
   * @param name 생성하고자 하는 폴더의 이름
   * @param title 생성하고자 하는 폴더의 Title
   * @return  생성된 폴더의 JSON문자열
   * @throws IOException              HTTP 간 문제가 발생한 경우
   * @throws GeneralSecurityException 인증 정보 처리에 실패한 경우
   */

  public String createFolder(final String dirPath, final String name, final String title)
      throws GeneralSecurityException, IOException {
    Objects.requireNonNull(dirPath);
    Objects.requireNonNull(name);
    // A null, empty or whitespace-only title falls back to the folder name.
    final String titleToUse = StringUtils.defaultIfBlank(title, name);
    final String normalized = StringUtils.stripStart(FilenameUtils.normalizeNoEndSeparator(dirPath, true), "/");
    final URI uri = this.host
        .resolve("api/assets" + URLEncodedUtils.formatSegments(normalized.split("/")) + "/*");
    final HttpUriRequest request = RequestBuilder.post(uri)
        .addHeader("Authorization", auth.getAuthorization())
        .addParameter("name", name)
        .addParameter("jcr:title", titleToUse)
        .setCharset(StandardCharsets.UTF_8)
        .build();
    final SimpleContent content = httpClient.execute(request, new SimpleContentHandler());
    System.out.println("#!@#!@#!@#!@#!@#!@#@!#");
    System.out.println(content.asString(StandardCharsets.UTF_8));
    System.out.println("#!@#!@#!@#!@#!@#!@#@!#");
    final int statusCode = content.getStatusCode();


    // Same status grouping as in retrieve, except that 409 is handled separately below.
    switch (statusCode / 100 * 100) {
      case 400:
        switch (statusCode) {
          case 404:
            throw new HttpResponseException(statusCode, "Parent folder not found or not accesible");

          case 409:
            System.out.println("===========================createFolder=====================================");
            System.out.println("normalized :: "+normalized);
            System.out.println("name :: "+name);
            System.out.println("title :: "+title);
            System.out.println("============================createFolder====================================");
            System.out.println("Duplicated resource: file or folder aleady exists with same name");
            // 중복 폴더는 오류로 처리하지 않고 응답 본문을 그대로 반환
            return content.asString(StandardCharsets.UTF_8);

          default:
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

    return content.asString(StandardCharsets.UTF_8);

  }


  /**
   * AEM에 등록된 자산을 다운로드 합니다.
   * @param path  대상이 되는 경로
   * @return  자산 byte stream
   * @throws IOException              HTTP 간 문제가 발생한 경우
   * @throws GeneralSecurityException 인증 정보 처리에 실패한 경우
   */

  public InputStream download(final String path) throws GeneralSecurityException, IOException {
    final String normalized = StringUtils.stripStart(FilenameUtils.normalizeNoEndSeparator(path, true), "/");
    final URI uri = this.host
        .resolve("api/assets" + URLEncodedUtils.formatSegments(normalized.split("/")) + "/renditions/original");
    final HttpUriRequest request = RequestBuilder.get(uri)
        .addHeader("Authorization", this.auth.getAuthorization())
        .build();
    // Executes without a response handler, so the response stays open until the caller reads or
    // closes the returned stream. A failed response is read off here, which frees its connection.
    final HttpResponse response = this.httpClient.execute(request);
    final int statusCode = response.getStatusLine().getStatusCode();
    if (statusCode < 200 || statusCode > 299) EntityUtils.consume(response.getEntity());
    switch (statusCode / 100 * 100) {
      case 400:
        switch (statusCode) {
          case 404:
            throw new HttpResponseException(statusCode, "File not found or not accesible");
          default:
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

    // The caller owns this stream and must close it to release the connection.
    return response.getEntity().getContent();
  }

  public String upload(final File src, final String dirPath, final String fileName) throws GeneralSecurityException, IOException {
    return uploader.upload(src, dirPath, fileName);
  }

  public String upload(final File src, final String dirPath) throws GeneralSecurityException, IOException {
    // A null file name makes the uploader use the source file's own name.
    return uploader.upload(src, dirPath, null);
  }

  /**
   * 어도비 CMS에서 사용할 수 있는 유효한 경로 문자열로 변경해 줍니다.
   * @param path  경로 문자열
   * @return  변경된 문자열
   */
  private String toValidPath(final String path) {
    // Empty segments are skipped, so "a//b/" gives "/a/b"; an empty path gives an empty string.
    final StringTokenizer tokenizer = new StringTokenizer(path, "/");
    final StringBuilder builder = new StringBuilder();
    while (tokenizer.hasMoreTokens()) {
      builder.append('/');
      builder.append(getValidFolderName(tokenizer.nextToken()));
    }
    return builder.toString();
  }

  @Override
  public void close() throws IOException {
    // Also closes the client the uploader uses, because both hold the same instance.
    this.httpClient.close();
  }

  /**
   * AEM 폴더 논리적으로 가능한 이름으로 변경해 줍니다.
   * @param name  대상 문자열
   * @return  변경할 수 있는 문자열
   */
  public static String getValidFolderName(final String name) {
    // Replaces each listed character, including '.', space and tab, with '_'; for example "v1.0
    // draft" becomes "v1_0_draft".
    return name.replaceAll("[\\\\%#{}/^;+:*?.|&\\t\\[\\] ]", "_");
  }
  /**
   * AEM 파일이 논리적으로 가능한 이름으로 변경해 줍니다.
   * @param name  대상 문자열
   * @return  변경할 수 있는 문자열
   */
  public static String getValidFileName(final String name) {
    // Uses a shorter list than the folder rule, so '.' and spaces are kept; for example "a:b.png"
    // becomes "a_b.png".
    return name.replaceAll("[*/:\\[\\]\\\\|#%{}?&]", "_");
  }
}
