/*
 * Wraps a paged list of text records in the Code, Msg, Success and Data envelope also found in
 * sibling beans. The payload is a LoveRecordMode holding paging counters, two descriptive strings
 * and a rows list of LoveRecord entries, each of which keeps every field as a String. Both nested
 * types are inner, not static, classes, so each instance is tied to an enclosing object. No method
 * computes or validates anything, and unset fields stay at Java defaults.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;
import java.util.List;

public class LoveRecordModeBean implements Serializable {
    private int Code;
    private String Msg;
    private boolean Success;
    /**
     * Stays null until setData is called, so a caller reading getData().getRows() has to check
     * both levels for null.
     */
    private LoveRecordMode Data;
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
    public LoveRecordMode getData() {
        return Data;
    }
    public void setData(LoveRecordMode data) {
        Data = data;
    }
    /**
     * Non-static inner class: creating one needs an enclosing LoveRecordModeBean, as in bean.new
     * LoveRecordMode(), so it can't be built with a plain no-argument new from outside.
     */
    public class LoveRecordMode {
        /**
         * The four paging counters are independent ints with no consistency check, so page could
         * hold 3 while total holds 0; each defaults to 0.
         */
        private int total;
        private int page;
        private int records;
        private int pagesize;
        private String version;
        private String keyword;
        private List<LoveRecord> rows;
        public int getTotal() {
            return total;
        }
        public void setTotal(int total) {
            this.total = total;
        }
        public int getPage() {
            return page;
        }
        public void setPage(int page) {
            this.page = page;
        }
        public int getRecords() {
            return records;
        }
        public void setRecords(int records) {
            this.records = records;
        }
        public int getPagesize() {
            return pagesize;
        }
        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }
        public String getVersion() {
            return version;
        }
        public void setVersion(String version) {
            this.version = version;
        }
        public String getKeyword() {
            return keyword;
        }
        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
        /**
         * Returns the very list given to setRows, not a copy, so changes through either reference
         * show in both; null until set.
         */
        public List<LoveRecord> getRows() {
            return rows;
        }
        public void setRows(List<LoveRecord> rows) {
            this.rows = rows;
        }
    }
    /**
     * Unlike LoveRecordMode this inner class declares Serializable; being inner, it still keeps a
     * hidden reference to its enclosing bean.
     */
    public class LoveRecord implements Serializable{
//        LoverRecordId              成长记录ID	string
//                LoverInfoId                情侣信息编号	string
//        Content                    文字内容	string
//                Tags                       标签	string
//                PhotoUrlArray              照片地址	string
//                CreateUserId               创建人	string
//                CreateDT                   创建时间
        private String LoverRecordId;
        private String LoverInfoId;
        private String Content;
        private String Tags;
        /**
         * A single String, not a list; this class does no splitting or parsing of it.
         */
        private String PhotoUrlArray;
        private String CreateUserId;
        /**
         * Kept as raw text; no date parsing or format check happens here.
         */
        private String CreateDT;

        public String getLoverRecordId() {
            return LoverRecordId;
        }

        public void setLoverRecordId(String loverRecordId) {
            LoverRecordId = loverRecordId;
        }

        public String getLoverInfoId() {
            return LoverInfoId;
        }

        public void setLoverInfoId(String loverInfoId) {
            LoverInfoId = loverInfoId;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getTags() {
            return Tags;
        }

        public void setTags(String tags) {
            Tags = tags;
        }

        public String getPhotoUrlArray() {
            return PhotoUrlArray;
        }

        public void setPhotoUrlArray(String photoUrlArray) {
            PhotoUrlArray = photoUrlArray;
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
