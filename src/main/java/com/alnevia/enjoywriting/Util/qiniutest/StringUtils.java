package com.alnevia.enjoywriting.Util.qiniutest;

/**
 * String helpers for the upload test tools.
 */
public final class StringUtils {

  private StringUtils() {}

  public static String join(String[] array, String sep) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < array.length; i++) {
      if (i > 0) {
        sb.append(sep);
      }
      sb.append(array[i]);
    }
    return sb.toString();
  }
}
