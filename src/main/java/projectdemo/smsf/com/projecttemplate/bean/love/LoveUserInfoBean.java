/*
 * Holds one LoveUserInfo record inside the Code, Msg, Success and Data envelope found in sibling
 * beans. LoveUserInfo keeps two parallel sets of profile values, one with My prefixes and one with
 * Lover prefixes. Alongside them it holds flags, ids, three code strings and several time strings.
 * Every field is a String or a primitive boolean and every method is a plain getter or setter.
 * Nothing checks that the two sets agree or that a flag matches the other fields.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;

public class LoveUserInfoBean implements Serializable {
    private int Code;
    private String Msg;
    private boolean Success;
    /**
     * Null until setData is called; LoveUserInfo is an inner class, so building one by hand takes
     * bean.new LoveUserInfo().
     */
    private LoveUserInfo Data;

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

    public LoveUserInfo getData() {
        return Data;
    }

    public void setData(LoveUserInfo data) {
        Data = data;
    }

    /**
     * The Chinese comments sit below the field each one describes, not above it.
     */
    public class LoveUserInfo {
//        UserId                     用户ID	string
        private String UserId;
        /**
         * Three code strings are held apart, LoverCode, MyLoverCode and LoverLoverCode, each with
         * its own accessor pair; none is derived from another.
         */
        private String LoverCode;
//        LoverCode                  密码	string
        private boolean HasLover;
        //    HasLover                   是否有情侣	bool
        private String MyLoverCode;
        //    MyLoverCode                我的情侣密码	string
        private String MyAvatarUrl;
        //    MyAvatarUrl                我的头像	string
        private String MyNickName;
        //    MyNickName                 我的艺名	string
        private String MyBirthDay;
        //    MyBirthDay                 我的生日	string
        private String LoverAvatarUrl;
        //    LoverAvatarUrl             情侣头像	string
        private String LoverNickName;
        //    LoverNickName              情侣艺名	string
        private String LoverBirthDay;
        //    LoverBirthDay              情侣生日	string
        private String LoverDT;
        //    LoverDT                    情侣时间	string
        private String Manifesto;
        //    Manifesto                  宣言	string
        private String MyCreateDT;
        //    MyCreateDT                 我的注册时间
        private String LoverCreateDT;
        //    LoverCreateDT              情侣注册时间
        private boolean MyGender;
        //    MyGender                   我的性别	bool
        private boolean LoverGender;
        //    LoverGender                情侣性别	bool
        private boolean HaveMapLoverInfo;
        //    HaveMapLoverInfo           是否关联过情侣信息	bool
        private String LoverInfoId;
        //    LoverInfoId                情侣信息ID	string
        private String LoverState;
        //    LoverState                 情侣状态	string
        private String UserCreateDT;
        //    UserCreateDT               注册时间
        private String ServerDT;
        //    ServerDT                   服务器时间
        private String LoverLoverCode;
        //    LoverLoverCode             情侣密码	string

        public String getUserId() {
            // Returns the stored id as is; null until setUserId is called.
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getLoverCode() {
            return LoverCode;
        }

        public void setLoverCode(String loverCode) {
            LoverCode = loverCode;
        }

        /**
         * The accessor adds the is prefix, so the bean property is hasLover while the field is
         * HasLover; unset reads as false.
         */
        public boolean isHasLover() {
            return HasLover;
        }

        public void setHasLover(boolean hasLover) {
            HasLover = hasLover;
        }

        public String getMyLoverCode() {
            return MyLoverCode;
        }

        public void setMyLoverCode(String myLoverCode) {
            MyLoverCode = myLoverCode;
        }

        /**
         * Avatar URL strings are stored without any check that they form a valid URL.
         */
        public String getMyAvatarUrl() {
            return MyAvatarUrl;
        }

        public void setMyAvatarUrl(String myAvatarUrl) {
            MyAvatarUrl = myAvatarUrl;
        }

        public String getMyNickName() {
            return MyNickName;
        }

        public void setMyNickName(String myNickName) {
            MyNickName = myNickName;
        }

        public String getMyBirthDay() {
            return MyBirthDay;
        }

        public void setMyBirthDay(String myBirthDay) {
            MyBirthDay = myBirthDay;
        }

        public String getLoverAvatarUrl() {
            return LoverAvatarUrl;
        }

        public void setLoverAvatarUrl(String loverAvatarUrl) {
            LoverAvatarUrl = loverAvatarUrl;
        }

        public String getLoverNickName() {
            return LoverNickName;
        }

        public void setLoverNickName(String loverNickName) {
            LoverNickName = loverNickName;
        }

        public String getLoverBirthDay() {
            return LoverBirthDay;
        }

        public void setLoverBirthDay(String loverBirthDay) {
            LoverBirthDay = loverBirthDay;
        }

        /**
         * Held as raw text; any date arithmetic on it has to parse it first.
         */
        public String getLoverDT() {
            return LoverDT;
        }

        public void setLoverDT(String loverDT) {
            LoverDT = loverDT;
        }

        public String getManifesto() {
            return Manifesto;
        }

        public void setManifesto(String manifesto) {
            Manifesto = manifesto;
        }

        /**
         * MyCreateDT, LoverCreateDT and UserCreateDT are three separate Strings with no link kept
         * between them.
         */
        public String getMyCreateDT() {
            return MyCreateDT;
        }

        public void setMyCreateDT(String myCreateDT) {
            MyCreateDT = myCreateDT;
        }

        public String getLoverCreateDT() {
            return LoverCreateDT;
        }

        public void setLoverCreateDT(String loverCreateDT) {
            LoverCreateDT = loverCreateDT;
        }

        /**
         * Gender is a primitive boolean, so an unset value reads as false; this class does not
         * define which sex each value stands for.
         */
        public boolean isMyGender() {
            return MyGender;
        }

        public void setMyGender(boolean myGender) {
            MyGender = myGender;
        }

        /**
         * Same false default as MyGender; no relation between the two is enforced.
         */
        public boolean isLoverGender() {
            return LoverGender;
        }

        public void setLoverGender(boolean loverGender) {
            LoverGender = loverGender;
        }

        /**
         * Defaults to false and is set independently of LoverInfoId, so a non-null id alongside a
         * false flag is possible.
         */
        public boolean isHaveMapLoverInfo() {
            return HaveMapLoverInfo;
        }

        public void setHaveMapLoverInfo(boolean haveMapLoverInfo) {
            HaveMapLoverInfo = haveMapLoverInfo;
        }

        public String getLoverInfoId() {
            return LoverInfoId;
        }

        public void setLoverInfoId(String loverInfoId) {
            LoverInfoId = loverInfoId;
        }

        /**
         * A free String, not an enum, so any value the setter receives is kept.
         */
        public String getLoverState() {
            return LoverState;
        }

        public void setLoverState(String loverState) {
            LoverState = loverState;
        }

        public String getUserCreateDT() {
            return UserCreateDT;
        }

        public void setUserCreateDT(String userCreateDT) {
            UserCreateDT = userCreateDT;
        }

        /**
         * Stored as given, like every other time field here; no clock comparison is done in this
         * class.
         */
        public String getServerDT() {
            return ServerDT;
        }

        public void setServerDT(String serverDT) {
            ServerDT = serverDT;
        }

        /**
         * Separate from LoverCode and MyLoverCode; setting one leaves the others unchanged.
         */
        public String getLoverLoverCode() {
            return LoverLoverCode;
        }

        public void setLoverLoverCode(String loverLoverCode) {
            LoverLoverCode = loverLoverCode;
        }
    }
}
