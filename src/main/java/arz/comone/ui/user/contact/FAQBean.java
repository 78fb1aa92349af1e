/*
 * Serializable holder for one FAQ entry: a title and its answer text.
 */
package arz.comone.ui.user.contact;

import java.io.Serializable;

/**
 * 常见问题：标题和解答
 */
public class FAQBean implements Serializable {

    /**
     * Explicit version id for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;

    public FAQBean() {
    }

    public FAQBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints the whole answer text, which may be long.
        return "FAQBean{title='" + title + "', content='" + content + "'}";
    }
}
