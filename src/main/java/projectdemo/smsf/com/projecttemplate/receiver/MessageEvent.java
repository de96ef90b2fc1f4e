package projectdemo.smsf.com.projecttemplate.receiver;

// EventBus message; "UpdateInfo" asks the pages to reload the user's info.
public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
