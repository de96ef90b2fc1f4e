/*
 * Holds the reply's three flags under data. getData is null when the reply has no data object, and
 * each flag reads false when its key is absent.
 */
package com.jalbedor.login.ui.bean;

// The vendor's getAppUserIsFreeEncry reply, read with Gson: {"data":{"isLogin":..,"isOpen":..,"isShowicon":..}}
public class UserIsFreeBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private boolean isLogin;
        private boolean isOpen;
        private boolean isShowicon;

        public boolean isLogin() { return isLogin; }

        public boolean isOpen() { return isOpen; }

        public boolean isShowicon() { return isShowicon; }
    }
}
