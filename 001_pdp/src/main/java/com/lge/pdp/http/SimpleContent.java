/*
 * Pairs an HTTP response body, already read fully into memory, with the status code it came with,
 * so callers can check that code afterwards.
 */
package com.lge.pdp.http;

import org.apache.http.client.fluent.Content;
import org.apache.http.entity.ContentType;

/** HTTP 실행으로부터 직접 문자열로 수신된 Byte Stream 입니다. */
public class SimpleContent extends Content {
  private final int code;

  public SimpleContent(final byte[] raw, final ContentType contentType,
                final int code) {
    super(raw, contentType);
    this.code = code;
  }

  public int getStatusCode() {
    return code;
  }
}
