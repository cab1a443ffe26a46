// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: a platform's share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
