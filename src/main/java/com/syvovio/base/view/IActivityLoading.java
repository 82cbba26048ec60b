/*
 * Contract for showing a loading indicator, with optional text or image, and closing it.
 */
package com.syvovio.base.view;

public interface IActivityLoading {

    void showLoading();

    void showLoading(String text);

    void showLoading(String text, int imageId);

    void closeLoading();
}
