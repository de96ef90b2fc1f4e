/*
 * Holds an int code, a message, a success flag and an int payload, each behind a plain getter and
 * setter.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;

public class AddLoveThingBean implements Serializable {
    private int Code;
    private String Msg;
    private boolean Success;
    /**
     * Primitive int: an unset payload reads as 0 and can't be told apart from a real 0.
     */
    private int Data;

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

    public int getData() {
        return Data;
    }

    public void setData(int data) {
        Data = data;
    }
}
