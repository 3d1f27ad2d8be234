/*
 * Holds one file's upload session as read from an initiation response: the target folder, the file
 * name and MIME type the server returned, the part upload URIs, the part size limits, the upload
 * token and the completion URI. Each field is set once in the constructor, and the URI list is
 * kept exactly as it was passed in.
 */
package com.lge.pdp.upload;

import java.net.URI;
import java.util.List;

public class CloudUploadInfo {
  private final String folderPath;
  private final String fileName;
  private final String mimeType;
  private final List<String> uris;
  private final long minPartSize;
  private final long maxPartSize;
  private final String uploadToken;
  private final URI completeURI;

  public CloudUploadInfo(final String folderPath, final String fileName, final String mimeType,
                         final List<String> uris, final long minPartSize, final long maxPartSize,
                         final String uploadToken, final URI completeURI) {
    this.folderPath = folderPath;
    this.fileName = fileName;
    this.mimeType = mimeType;
    this.uris = uris;
    this.minPartSize = minPartSize;
    this.maxPartSize = maxPartSize;
    this.uploadToken = uploadToken;
    this.completeURI = completeURI;
  }

  public String getFileName() {
    return fileName;
  }

  public String getMimeType() {
    return mimeType;
  }

  public List<String> getUris() {
    return uris;
  }

  public long getMinPartSize() {
    return minPartSize;
  }

  public long getMaxPartSize() {
    return maxPartSize;
  }

  public String getUploadToken() {
    return uploadToken;
  }

  public URI getCompleteURI() {
    return completeURI;
  }

  public String getFolderPath() {
    return folderPath;
  }

  /**
   * Joins the two parts with a single slash, so folder "/content/dam/a" and name "x.jpg" give
   * "/content/dam/a/x.jpg".
   */
  public String getPath() {
    return folderPath + '/' + fileName;
  }
}
