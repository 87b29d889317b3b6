// Plain stand-in of ShareSDK's QQ platform, written for this app's calls: its name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
