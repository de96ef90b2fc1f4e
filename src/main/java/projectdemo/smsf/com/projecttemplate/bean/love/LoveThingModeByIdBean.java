/*
 * Holds a single LoveThing entry, not a list, inside the Code, Msg, Success and Data envelope
 * found in sibling beans. Its nested LoveThing is an inner class with only String fields,
 * including Place, ThingDT and Description, which LoveThingModeBean.LoveThing lacks. Getters
 * return stored values and setters overwrite them, with no checks.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;

public class LoveThingModeByIdBean implements Serializable {
    private int Code;
    private String Msg;
    private boolean Success;
    /**
     * Typed as this class's own inner LoveThing, not LoveThingModeBean.LoveThing, so objects of
     * the two types can't be passed to each other's setData; null until set.
     */
    private LoveThing Data;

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

    public LoveThing getData() {
        return Data;
    }

    /**
     * Replaces the whole entry reference; no field is merged from the previous entry.
     */
    public void setData(LoveThing data) {
        Data = data;
    }

    // LoverThingId               情侣事物ID	string
//            LoverInfoId                情侣信息编号	string
//    SystemThingId              系统事物ID	string
//            ThingName                  事物名字	string
//            PhotoUrl                   图标	string
//            Place                      地点	string
//            ThingDT                    时间	string
//                    Description                描述	string
//    CreateUserId               创建人	string
//            CreateDT                   创建时间
    public class LoveThing {
        /**
         * All ten fields are Strings, so ids and times carry no type checks; an unset one is null.
         */
        private String LoverThingId;
        private String LoverInfoId;
        private String SystemThingId;
        private String ThingName;
        private String PhotoUrl;
        private String Place;
        /**
         * Held as text; no parsing, time zone handling or format check happens in this class.
         */
        private String ThingDT;
        private String Description;
        private String CreateUserId;
        /**
         * Separate from ThingDT; both are plain Strings with no relation enforced between them.
         */
        private String CreateDT;

        public String getLoverThingId() {
            return LoverThingId;
        }

        public void setLoverThingId(String loverThingId) {
            LoverThingId = loverThingId;
        }

        public String getLoverInfoId() {
            return LoverInfoId;
        }

        public void setLoverInfoId(String loverInfoId) {
            LoverInfoId = loverInfoId;
        }

        public String getSystemThingId() {
            return SystemThingId;
        }

        public void setSystemThingId(String systemThingId) {
            SystemThingId = systemThingId;
        }

        public String getThingName() {
            return ThingName;
        }

        public void setThingName(String thingName) {
            ThingName = thingName;
        }

        public String getPhotoUrl() {
            return PhotoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            PhotoUrl = photoUrl;
        }

        public String getPlace() {
            return Place;
        }

        public void setPlace(String place) {
            Place = place;
        }

        /**
         * Returns the raw string as set; callers that compare or sort by it must parse it
         * themselves.
         */
        public String getThingDT() {
            return ThingDT;
        }

        public void setThingDT(String thingDT) {
            ThingDT = thingDT;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getCreateUserId() {
            return CreateUserId;
        }

        public void setCreateUserId(String createUserId) {
            CreateUserId = createUserId;
        }

        public String getCreateDT() {
            return CreateDT;
        }

        public void setCreateDT(String createDT) {
            CreateDT = createDT;
        }
    }
}
