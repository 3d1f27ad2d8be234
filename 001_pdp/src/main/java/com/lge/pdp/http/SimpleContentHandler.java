/*
 * Turns each HTTP response into a SimpleContent by reading the whole entity into a byte array, so
 * the body is consumed before the handler returns and callers decide on success from the status
 * code it holds.
 */
package com.lge.pdp.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.annotation.Contract;
import org.apache.http.annotation.ThreadingBehavior;
import org.apache.http.client.ResponseHandler;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

@Contract(threading = ThreadingBehavior.IMMUTABLE)
public class SimpleContentHandler implements ResponseHandler<SimpleContent> {
  /**
   * This single shared instance is returned whenever a response has no entity, and it reports
   * status 400 whatever the response's own status line said.
   */
  public static final SimpleContent NO_CONTENT = new SimpleContent(new byte[0], ContentType.DEFAULT_BINARY, 400);

  @Override
  public SimpleContent handleResponse(final HttpResponse response) throws IOException {
    final StatusLine statusLine = response.getStatusLine();
    final HttpEntity entity = response.getEntity();
    return entity != null ? new SimpleContent(EntityUtils.toByteArray(response.getEntity()),
        ContentType.getOrDefault(entity), statusLine.getStatusCode()) : NO_CONTENT;
  }
}
