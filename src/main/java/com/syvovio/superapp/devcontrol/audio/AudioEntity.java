/*
 * Holds one phrase's name and explanation text as a plain mutable bean, which the recording screen
 * fills from its JSON list and reads back.
 */
package com.syvovio.superapp.devcontrol.audio;

public class AudioEntity {
    /**
     * Both fields start empty rather than null until a setter runs.
     */
    private String audioName = "";
    private String audioExplain = "";

    public void setAudioExplain(String audioExplain) {
        this.audioExplain = audioExplain;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioExplain() {
        return audioExplain;
    }

    public String getAudioName() {
        return audioName;
    }

    @Override
    public String toString() {
        return "AudioEntity [audioName=" + audioName + ", audioExplain=" + audioExplain + "]";
    }
}
