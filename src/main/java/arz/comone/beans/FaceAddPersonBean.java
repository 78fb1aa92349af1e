package arz.comone.beans;

import java.io.Serializable;

/**
 * Answer to creating a face group or adding a person: the group and the person made.
 */
public class FaceAddPersonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String group_id;
    private String person_id;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    @Override
    public String toString() {
        return "FaceAddPersonBean{" +
                "group_id='" + group_id + '\'' +
                ", person_id='" + person_id + '\'' +
                '}';
    }
}
