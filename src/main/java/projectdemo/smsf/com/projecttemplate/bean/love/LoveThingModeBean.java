/*
 * Wraps a paged list of LoveThing entries in the Code, Msg, Success and Data envelope found in
 * sibling beans. LoveThingMode has the same paging counters and rows list shape as the payload in
 * LoveRecordModeBean. Its rows, however, are LoveThing items that mix Strings, an int sort value
 * and two booleans. All types only store and return values; nothing sorts, filters or validates
 * them.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;
import java.util.List;

public class LoveThingModeBean implements Serializable {
    private int Code;
    private String Msg;
    private boolean Success;
    /**
     * Null until setData is called; LoveThingMode is an inner class, so filling one in by hand
     * needs bean.new LoveThingMode().
     */
    private LoveThingMode Data;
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
    public LoveThingMode getData() {
        return Data;
    }
    public void setData(LoveThingMode data) {
        Data = data;
    }
    public class LoveThingMode {
        /**
         * Independent ints defaulting to 0; no method keeps them consistent with rows.size().
         */
        private int total;
        private int page;
        private int records;
        private int pagesize;
        private String version;
        private String keyword;
        private List<LoveThing> rows;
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
         * Returns the list stored by setRows itself, not a copy.
         */
        public List<LoveThing> getRows() {
            return rows;
        }
        public void setRows(List<LoveThing> rows) {
            this.rows = rows;
        }
    }
    /**
     * Distinct from LoveThingModeByIdBean.LoveThing despite the same simple name, so code using
     * both must qualify one of them; this one has no Place, ThingDT or Description fields.
     */
    public class LoveThing {
        //        SystemThingId              系统事物ID	string
//                ThingName                  事物名字	string
//                PhotoUrl                   图标	string
//                SortCode                   排序码	int
//                IsDelete                   是否删除	bool
//                CreateDT                   创建时间
//        LoverThingId               情侣事物ID	string
//                LoverThingPhotoUrl         图标	string
//                HasLoverThing              是否是情侣事物	bool
        private String SystemThingId;
        private String ThingName;
        private String PhotoUrl;
        /**
         * Held but never used for ordering here; rows keep whatever order the list already has.
         */
        private int SortCode;
        /**
         * Primitive booleans default to false, so an unset flag reads the same as an explicit
         * false.
         */
        private boolean IsDelete;
        private String CreateDT;
        private String LoverThingId;
        private String LoverThingPhotoUrl;
        /**
         * Same false default as IsDelete; no relation between this flag and LoverThingId or
         * LoverThingPhotoUrl is enforced.
         */
        private boolean HasLoverThing;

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

        public int getSortCode() {
            return SortCode;
        }

        public void setSortCode(int sortCode) {
            SortCode = sortCode;
        }

        /**
         * The accessors drop the Is prefix, so JavaBeans-style tools see a property called delete,
         * while the field is IsDelete.
         */
        public boolean isDelete() {
            return IsDelete;
        }

        public void setDelete(boolean delete) {
            IsDelete = delete;
        }

        public String getCreateDT() {
            return CreateDT;
        }

        public void setCreateDT(String createDT) {
            CreateDT = createDT;
        }

        /**
         * Here the is prefix is added to the field name, so the bean property name is
         * hasLoverThing.
         */
        public boolean isHasLoverThing() {
            return HasLoverThing;
        }

        public void setHasLoverThing(boolean hasLoverThing) {
            HasLoverThing = hasLoverThing;
        }

        public String getLoverThingId() {
            return LoverThingId;
        }

        public void setLoverThingId(String loverThingId) {
            LoverThingId = loverThingId;
        }

        public String getLoverThingPhotoUrl() {
            return LoverThingPhotoUrl;
        }

        public void setLoverThingPhotoUrl(String loverThingPhotoUrl) {
            LoverThingPhotoUrl = loverThingPhotoUrl;
        }
    }
}
