/* Stand-in for the GeTui push SDK (com.igexin.sdk.message): a notification handed in through GTIntentService's hooks. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String title;
    private final String content;
    private final String payload;

    public GTNotificationMessage(String title, String content, String payload) {
        this.title = title;
        this.content = content;
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPayload() {
        return payload;
    }
}
