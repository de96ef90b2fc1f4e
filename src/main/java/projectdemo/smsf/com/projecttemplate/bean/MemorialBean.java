/*
 * Holds one anniversary record as private fields with a getter and a setter each; nothing here
 * computes or checks values. Every field is a String except TotalSecond, a long. Dates and times
 * such as CommemorationDT, CreateDT and ServerTime are therefore kept as text, with no parsing in
 * this class.
 */
package projectdemo.smsf.com.projecttemplate.bean;

/**
 *纪念日
 */

public class MemorialBean  {

    private String LoverCommemorationId;   //纪念日ID
    private String LoverInfoId;          //用户标识
    private String SystemCommemorationId;  //系统纪念日ID
    private String CommemorationName;   //纪念日名称
    private String CommemorationDT;     //纪念日期
    private String Description;         //纪念日内容描述
    private String CreateUserId;        //创建用户ID
    private String CreateDT;         //创建时间
    private String ServerTime;   //服务器时间
    /**
     * The String fields stay null until set, but this long defaults to 0, so a value that was
     * never set cannot be told apart from a real zero.
     */
    private long TotalSecond;
    /**
     * DiffTime is text stored next to TotalSecond; nothing here keeps the two in step.
     */
    private String DiffTime;     //时间差距

    /**
     * Each getter returns the stored value as is, or null if its setter was never called.
     */
    public String getLoverCommemorationId() {
        return LoverCommemorationId;
    }

    /**
     * Each setter stores the given value without trimming or validation, so null and empty strings
     * are accepted.
     */
    public void setLoverCommemorationId(String loverCommemorationId) {
        LoverCommemorationId = loverCommemorationId;
    }

    public String getLoverInfoId() {
        return LoverInfoId;
    }

    public void setLoverInfoId(String loverInfoId) {
        LoverInfoId = loverInfoId;
    }

    public String getSystemCommemorationId() {
        return SystemCommemorationId;
    }

    public void setSystemCommemorationId(String systemCommemorationId) {
        SystemCommemorationId = systemCommemorationId;
    }

    public String getCommemorationName() {
        return CommemorationName;
    }

    public void setCommemorationName(String commemorationName) {
        CommemorationName = commemorationName;
    }

    public String getCommemorationDT() {
        return CommemorationDT;
    }

    public void setCommemorationDT(String commemorationDT) {
        CommemorationDT = commemorationDT;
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

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String serverTime) {
        ServerTime = serverTime;
    }

    public long getTotalSecond() {
        return TotalSecond;
    }

    public void setTotalSecond(long totalSecond) {
        TotalSecond = totalSecond;
    }

    public String getDiffTime() {
        return DiffTime;
    }

    public void setDiffTime(String diffTime) {
        DiffTime = diffTime;
    }
}
