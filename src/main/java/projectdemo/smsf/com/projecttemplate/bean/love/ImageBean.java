/*
 * Pairs two image path strings with plain accessors and no checks, so either may stay null.
 */
package projectdemo.smsf.com.projecttemplate.bean.love;

import java.io.Serializable;

public class ImageBean implements Serializable {
    /**
     * Setters store whatever is passed, null included.
     */
    private String decImagePath;
    private String imagePath;

    public String getDecImagePath() {
        return decImagePath;
    }

    public void setDecImagePath(String decImagePath) {
        this.decImagePath = decImagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
