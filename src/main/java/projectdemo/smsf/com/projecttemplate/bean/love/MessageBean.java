/*
 * Holds an int code, a message, a success flag and a String payload, with plain accessors only.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;

public class MessageBean implements Serializable {
    private int Code;
    private String Msg;
    private boolean Success;
    /**
     * The payload is one String; any structure inside it is left to callers, and it is null until
     * set.
     */
    private String Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
