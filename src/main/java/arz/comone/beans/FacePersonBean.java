package arz.comone.beans;

import java.io.Serializable;

/**
 * A person of a face group; also the request object to rename (person_nick_name) or delete the
 * person named by person_id.
 */
public class FacePersonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String person_id;
    private String person_nick_name;

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public String getPerson_nick_name() {
        return person_nick_name;
    }

    public void setPerson_nick_name(String person_nick_name) {
        this.person_nick_name = person_nick_name;
    }

    @Override
    public String toString() {
        return "FacePersonBean{" +
                "person_id='" + person_id + '\'' +
                ", person_nick_name='" + person_nick_name + '\'' +
                '}';
    }
}
