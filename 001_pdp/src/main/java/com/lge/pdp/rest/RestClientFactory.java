package com.lge.pdp.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.pdp.auth.AuthManager;
import com.lge.pdp.auth.ServiceCredentials;
import com.lge.pdp.auth.impl.BearerAccessToken;

import java.net.URI;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Each factory method builds its own HTTP client, which the returned RestClient closes.
 */
public class RestClientFactory {

  /**
   * 기본 Adobe ID 접근 방식 입니다.
   * @param host  어도비 클라우드 Host
   * @param userName  어도브 아이디
   * @param password  어도브 패스워드
   * @return RestClient
   */
  public static RestClient createWithBasic(final String host, final String userName, final String password) {
    // Throws IllegalArgumentException if the host string is not a valid URI.
    final URI uri = URI.create(host);
    final CloseableHttpClient httpClient = HttpClients.createDefault();
    // The user name and password go straight to the AuthManager; this client does not check them.
    final AuthManager auth = new AuthManager(userName, password);
    return new RestClient(uri, httpClient, auth);
  }

  /**
   * Local Access Token 접근 방식 입니다.
   * @param host  어도비 클라우드 Host
   * @param json  Local Access Token JSON 문자열입니다.
   * @return RestClient
   * @throws JsonProcessingException  JSON Parsing에 실패한 경우
   */
  public static RestClient createWithLocalToken(final String host, final String json)
      throws JsonProcessingException {
    final URI uri = URI.create(host);
    final ObjectMapper mapper = new ObjectMapper();
    // The JSON must map onto BearerAccessToken, otherwise a JsonProcessingException is thrown
    // before any HTTP client is created.
    final AuthManager auth = new AuthManager(mapper.readValue(json, BearerAccessToken.class));
    final CloseableHttpClient httpClient = HttpClients.createDefault();
    return new RestClient(uri, httpClient, auth);
  }

  /**
   * Service Credentials 접근 방식 입니다.
   * @param host  어도비 클라우드 Host
   * @param json  Service Credentials JSON 문자열입니다.
   * @return RestClient
   * @throws JsonProcessingException  JSON Parsing에 실패한 경우
   */
  public static RestClient createWithServiceCredentials(final String host, final String json)
      throws JsonProcessingException {
    final URI uri = URI.create(host);
    final ObjectMapper mapper = new ObjectMapper();
    // The JSON is read before any HTTP client is created, so a parsing failure leaves none open.
    final ServiceCredentials credentials = mapper.readValue(json, ServiceCredentials.class);
    final CloseableHttpClient httpClient = HttpClients.createDefault();
    // The same HTTP client is given to the AuthManager and to the RestClient, so closing the
    // RestClient also closes the one used for authentication.
    final AuthManager auth = new AuthManager(httpClient, credentials);
    return new RestClient(uri, httpClient, auth);
  }
}
