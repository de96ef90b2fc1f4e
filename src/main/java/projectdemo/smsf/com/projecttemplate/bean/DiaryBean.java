package projectdemo.smsf.com.projecttemplate.bean;

import java.io.Serializable;

// A placeholder entry of the diary list's paging (DiaryListActivity.getData); it carries no data.
public class DiaryBean implements Serializable {
}
