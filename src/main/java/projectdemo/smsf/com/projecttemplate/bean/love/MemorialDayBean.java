/*
 * Carries a list of MemorialBean items inside the Code, Msg, Success and Data envelope, with the
 * inner Rows class holding only that list.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.bean.MemorialBean;

public class MemorialDayBean implements Serializable {
    private int Code;
    private String Msg;
    private boolean Success;
    private Rows Data;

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

    public Rows getData() {
        return Data;
    }

    public void setData(Rows data) {
        Data = data;
    }

    /**
     * Unlike the paged wrappers in sibling beans, Rows has no counters; being inner, it needs
     * bean.new Rows() to build.
     */
    public class Rows {
        private List<MemorialBean> rows;

        /**
         * Returns the stored list itself, not a copy.
         */
        public List<MemorialBean> getRows() {
            return rows;
        }

        public void setRows(List<MemorialBean> rows) {
            this.rows = rows;
        }
    }
}
