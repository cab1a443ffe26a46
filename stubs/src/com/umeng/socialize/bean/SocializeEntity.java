// Stand-in for Umeng's share and sign-in SDK (not served), written from MainActivity's calls: what a share result is about.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
