/*
 * Produces the token and Authorization header value for outgoing requests from one of three
 * sources: fixed Basic credentials, a caller-supplied AccessToken, or service credentials that are
 * exchanged for a Bearer token. Both public getters go through getAccessToken, which checks the
 * held token on every call. When that token is invalid and service credentials exist, it signs a
 * JWT (createJwt, then readPrivateKey), posts it to the IMS exchange endpoint and replaces the
 * held token with the reply. Without service credentials, an invalid token ends in
 * CredentialExpiredException.
 */
package com.lge.pdp.auth;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.pdp.auth.impl.BasicAccessToken;
import com.lge.pdp.auth.impl.BearerAccessToken;
import com.lge.pdp.auth.impl.MockAccessToken;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;

import javax.security.auth.login.CredentialExpiredException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.fluent.Content;
import org.apache.http.client.fluent.ContentResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

public class AuthManager {

    static {
        // Registers the Bouncy Castle provider at class load, and only if no provider of that name
        // is installed yet.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private ObjectMapper mapper = new ObjectMapper();
    private HttpClient httpClient;
    private ServiceCredentials serviceCredentials;
    private AccessToken accessToken;

    public AuthManager(String userName, String password) {
    	
        // A Basic token is always valid, so this manager never contacts the exchange endpoint and
        // never throws for expiry.
        this.accessToken = new BasicAccessToken(userName, password);
    }
    
    public AuthManager(AccessToken accessToken) {
    	
    	// No service credentials are set here, so once this token stops being valid,
    	// getAccessToken throws instead of renewing it.
    	this.accessToken = accessToken;
    	
    }

    public AuthManager(HttpClient httpClient, ServiceCredentials serviceCredentials) {
        this.httpClient = httpClient;
        this.serviceCredentials = serviceCredentials;
        // The placeholder's isValid is always false, so the first getAccessToken call performs the
        // exchange.
        this.accessToken = new MockAccessToken(); // expired access token
    }

    /**
     * Gets the access token
     *
     * @return string that contains the access token value
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public String getAccessToken() throws GeneralSecurityException, IOException {
        if (!accessToken.isValid()) {
            if (serviceCredentials != null) {
                // The exchanged token replaces the held one, and later calls reuse it until its
                // own expiry passes.
                accessToken = exchangeAccessToken(serviceCredentials);
            } else {
                // CredentialExpiredException is a GeneralSecurityException, so it fits the
                // declared throws; the expiry is printed in the system time zone.
                throw new CredentialExpiredException("Expired at " + DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(ZoneId.systemDefault()).format(accessToken.getExpire()));
            } 
        }
        return accessToken.getAccessToken();
    }

    /**
     * Gets the authorization header value
     *
     * @return string that contains authorization header value
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public String getAuthorization() throws GeneralSecurityException, IOException {
        final String accessToken = getAccessToken();
        // The local name shadows the field, so the prefix comes from the field, read after a
        // possible exchange. A null or empty token gives null rather than a bare prefix such as
        // "Bearer ".
        return StringUtils.isEmpty(accessToken) ? null : this.accessToken.getType() + " " + accessToken;
    }

    private AccessToken exchangeAccessToken(ServiceCredentials serviceCredentials) throws IOException, GeneralSecurityException {
        // Only the service-credentials constructor sets httpClient, and it is also the only one
        // that makes this method reachable.
        Objects.requireNonNull(httpClient);
        TechnicalAccount technicalAccount = Objects.requireNonNull(serviceCredentials.getIntegration().getTechnicalAccount());
        URI imsTokenEndpoint;
        try {
            imsTokenEndpoint = new URI("https", Objects.requireNonNull(serviceCredentials.getIntegration().getImsEndpoint()), "/ims/exchange/jwt", null, null);
        } catch (URISyntaxException e) {
            // The endpoint is an authority (host, or host:port), as in createJwt; a malformed one is
            // reported as an unknown host.
            throw new UnknownHostException(serviceCredentials.getIntegration().getImsEndpoint());
        }

        // The form-encoded POST carries the client id, the client secret and the freshly signed
        // JWT, with parameters encoded as UTF-8.
        HttpUriRequest request = RequestBuilder.post(imsTokenEndpoint)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addParameter("client_id", technicalAccount.getClientId())
                .addParameter("client_secret", technicalAccount.getClientSecret())
                .addParameter("jwt_token", createJwt(serviceCredentials))
                .setCharset(StandardCharsets.UTF_8)
                .build();
        ContentResponseHandler handler = new ContentResponseHandler();
        // ContentResponseHandler throws HttpResponseException for a status of 300 or above, so an
        // error reply surfaces as an IOException and is never parsed.
        Content content = httpClient.execute(request, handler);
        String json = content.asString(StandardCharsets.UTF_8);

        Map<String, String> values = mapper.readValue(json, new TypeReference<Map<String, String>>() {
        });

        // Of the reply, only access_token is used; BearerAccessToken derives its expiry from
        // claims inside that token.
        return new BearerAccessToken(values.get("access_token"));
    }

    private String createJwt(ServiceCredentials serviceCredentials) throws IOException, GeneralSecurityException {
        // exp is in epoch seconds, eight hours (28800 s) ahead. For example, 5,000 ms gives 5 s,
        // then 28805.
        Long expirationTime = (System.currentTimeMillis() / 1000L) + 28800;
        String[] metascopes = serviceCredentials.getIntegration().getMetascopes().split(",");
        String targetEndpoint = "https://" + serviceCredentials.getIntegration().getImsEndpoint();
        JwtClaims jwtClaims = new JwtClaims();
        jwtClaims.setIssuer(serviceCredentials.getIntegration().getOrg());
        jwtClaims.setSubject(serviceCredentials.getIntegration().getId());
        jwtClaims.setClaim("exp", expirationTime);
        jwtClaims.setAudience(targetEndpoint + "/c/" + serviceCredentials.getIntegration().getTechnicalAccount().getClientId());
        for (String metascope : metascopes) {
            jwtClaims.setClaim(targetEndpoint + "/s/" + metascope, true);
        }

        PrivateKey privateKey = readPrivateKey(serviceCredentials.getIntegration().getPrivateKey());

        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(jwtClaims.toJson());
        jws.setKey(privateKey);
        // RS256 requires the RSA private key loaded above.
        jws.setAlgorithmHeaderValue("RS256");

        String jwt;
        try {
            jwt = jws.getCompactSerialization();
        } catch (JoseException e) {
            // Serialization failures are rethrown as IOException, keeping the method within its
            // declared exceptions.
            throw new IOException("JWT serialize error");
        }
        return jwt;
    }

    private PrivateKey readPrivateKey(String privateKey) throws IOException, GeneralSecurityException {
        // Only the first PEM block is read, and its content must be PKCS#8 key bytes for the RSA
        // KeyFactory to accept it. If there is no PEM block, readPemObject returns null and
        // getContent fails.
        PemReader pemReader = new PemReader(new StringReader(privateKey));
        PemObject pem = pemReader.readPemObject();

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pem.getContent());
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePrivate(keySpec);
    }
}
