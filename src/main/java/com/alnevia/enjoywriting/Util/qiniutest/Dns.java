/*
 * Resolves a host name to all of its IP addresses as text, either as an array or joined into one
 * string with semicolons between them.
 */
package com.alnevia.enjoywriting.Util.qiniutest;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Dns {

  private Dns() {}

  public static String[] getAddresses(String hostName) {
    InetAddress[] ret;
    try {
      ret = InetAddress.getAllByName(hostName);
    } catch (UnknownHostException e) {
      // A host that cannot be resolved gives an empty array rather than an exception, so callers
      // need no catch.
      return new String[0];
    }
    String[] ss = new String[ret.length];
    for (int i = 0; i < ss.length; i++) {
      ss[i] = ret[i].getHostAddress();
    }
    return ss;
  }

  public static String getAddressesString(String hostName) {
    return StringUtils.join(getAddresses(hostName), ";");
  }
}
