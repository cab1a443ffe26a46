// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: a platform's share content.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
