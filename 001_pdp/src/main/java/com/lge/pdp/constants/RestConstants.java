package com.lge.pdp.constants;

/**
 * Holds string constants only; it is final so nothing extends it to pick up these values.
 */
public final class RestConstants {
  /** 어도비 클라우드 도메인. */
  public static final String CLOUD_DOMAIN = ".adobeaemcloud.com";
  /** 자산 CLASS */
  public static final String ASSET_CLASS = "assets/asset";
  /** 폴더 CLASS */
  public static final String FOLDER_CLASS = "assets/folder";
}
