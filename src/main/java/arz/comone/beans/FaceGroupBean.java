/*
 * Holds a group's id, name and persons as plain fields. The setter stores the list it is given and
 * the getter returns that same list, so changes a caller makes to it show in this object.
 */
package arz.comone.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A user's face group with its persons (person_set). Passed in Intents, hence Serializable.
 */
public class FaceGroupBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String group_id;
    private String group_name;
    /**
     * Null until set; toString prints it through each FacePersonSetBean's own toString, nesting
     * persons and faces.
     */
    private List<FacePersonSetBean> person_set;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public List<FacePersonSetBean> getPerson_set() {
        return person_set;
    }

    public void setPerson_set(List<FacePersonSetBean> person_set) {
        this.person_set = person_set;
    }

    @Override
    public String toString() {
        return "FaceGroupBean{" +
                "group_id='" + group_id + '\'' +
                ", group_name='" + group_name + '\'' +
                ", person_set=" + person_set +
                '}';
    }
}
