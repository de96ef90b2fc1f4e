/*
 * Holds one UploadImage entry inside the Code, Msg, Success and Data envelope found in sibling
 * beans. UploadImage keeps name, address, id, type and time values as Strings plus an int size,
 * all through plain accessors with no checks.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;

public class UploadImageBean implements Serializable {
    private int Code;
    private String Msg;
    private boolean Success;
    private UploadImage Data;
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
    public UploadImage getData() {
        return Data;
    }
    public void setData(UploadImage data) {
        Data = data;
    }

    /**
     * Inner rather than static, so creating one by hand takes bean.new UploadImage().
     */
    public class UploadImage{
//        FileName                   文件名称	string
//        Url                        文件地址	string
//        AttachmentId               附件主键	string
//        AttachmentType             附件类型	string
//        CreateDT                   创建时间	string
//        FileSize                   文件大小	int
        private String FileName;
        private String Url;
        private String AttachmentId;
        private String AttachmentType;
        private String CreateDT;
        /**
         * A primitive int: an unset size reads as 0, and the largest value it can hold is
         * 2147483647.
         */
        private int FileSize;
        /**
         * Accessor order differs from field order; each pair still maps one-to-one onto its own
         * field.
         */
        public String getAttachmentId() {
            return AttachmentId;
        }
        public void setAttachmentId(String attachmentId) {
            AttachmentId = attachmentId;
        }
        public String getFileName() {
            return FileName;
        }
        public void setFileName(String fileName) {
            FileName = fileName;
        }
        public String getUrl() {
            return Url;
        }
        /**
         * Stores the address text as given; nothing checks that it parses as a URL.
         */
        public void setUrl(String url) {
            Url = url;
        }
        public String getAttachmentType() {
            return AttachmentType;
        }
        public void setAttachmentType(String attachmentType) {
            AttachmentType = attachmentType;
        }
        public String getCreateDT() {
            return CreateDT;
        }
        public void setCreateDT(String createDT) {
            CreateDT = createDT;
        }
        public int getFileSize() {
            return FileSize;
        }
        public void setFileSize(int fileSize) {
            FileSize = fileSize;
        }
    }
}
