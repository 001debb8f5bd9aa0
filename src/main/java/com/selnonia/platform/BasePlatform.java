package com.selnonia.platform;

/**
 * 代表平台
 *
 */
public class BasePlatform {
}
