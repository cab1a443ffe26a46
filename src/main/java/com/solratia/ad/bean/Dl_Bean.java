package com.solratia.ad.bean;

/**
 * 下载记录
 */
public class Dl_Bean {
}
