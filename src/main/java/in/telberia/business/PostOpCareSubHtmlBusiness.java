package in.telberia.business;

import java.io.Serializable;

/**
 * The post-op care content shown in PostOpViewActivity: its title and its html content. Each
 * value is null until its setter runs.
 */
public class PostOpCareSubHtmlBusiness implements Serializable {

    private String title;
    private String webContent;

    public PostOpCareSubHtmlBusiness() {}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebContent() {
        return webContent;
    }

    public void setWebContent(String webContent) {
        this.webContent = webContent;
    }
}
