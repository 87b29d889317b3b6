package com.alnevia.enjoywriting.Util.qiniutest;

import android.text.TextUtils;

/**
 * String helpers for the upload test tools.
 */
public final class StringUtils {

  private StringUtils() {}

  public static String join(String[] array, String sep) {
    return TextUtils.join(sep, array);
  }
}
