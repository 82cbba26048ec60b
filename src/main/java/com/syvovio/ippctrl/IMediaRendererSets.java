/*
 * Renderer calls that read the current URI and the protocol, transport and play-mode codes, skip
 * tracks, and push a picture by URL or by bytes.
 */
package com.syvovio.ippctrl;

/**
 * 媒体渲染设备(DMR)功能
 */
public interface IMediaRendererSets {

    public String getAVURI();

    public boolean next();

    public boolean previous();

    public int getProtocol();

    public int getTransport();

    public int getPlayMode();

    /**
     * 推送图片
     */
    public boolean setPICURI(String pictureUrl, byte[] pictureSource, int appPrivateParameterType);
}
