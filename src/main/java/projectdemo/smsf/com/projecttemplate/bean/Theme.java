package projectdemo.smsf.com.projecttemplate.bean;

// A wallpaper of the grid: the mipmap's name and id ("camer_bg" is the album cell, without an id).
public class Theme {
    private String resName;
    private int resId;

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
