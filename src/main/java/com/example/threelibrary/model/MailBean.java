package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A letter: its text, when it is to be sent and to which address.
 */
public class MailBean implements Serializable {
    private String content;
    private String send_time;
    private String email;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
