package com.c3733.sdk.entity;

/**
 * 游戏开发者配置的元数据
 */
public class MetaData {
}
