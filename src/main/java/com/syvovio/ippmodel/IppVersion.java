package com.syvovio.ippmodel;

/**
 * IPP版本信息，由核心的getVersion返回；IppDevice的父类
 */
public class IppVersion {
}
