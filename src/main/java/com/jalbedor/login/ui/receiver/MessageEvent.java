package com.jalbedor.login.ui.receiver;

// EventBus event of the sign-in module, e.g. "登录成功"
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) { this.message = message; }

    public String getMessage() { return message; }
}
