/*
 * Holds an update-check reply: code, message and success as strings, plus an UpdateInfo payload,
 * all read through getters.
 */
package com.syvovio.superapp.upgrade;

/**
 * 版本升级专用
 */

public class HttpUpdateResponse {
  String code;
  String message;
  String success;
  UpdateInfo data;

  public String getCode() {
    return code;
  }

  public UpdateInfo getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }

  public String getSuccess() {
    return success;
  }
}
