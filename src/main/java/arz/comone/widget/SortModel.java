package arz.comone.widget;

import java.io.Serializable;

/**
 * One country of the A-Z list: its name, its phone code (id) and the letter it is sorted under.
 */
public class SortModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String id;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public String toString() {
        return "SortModel{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }
}
