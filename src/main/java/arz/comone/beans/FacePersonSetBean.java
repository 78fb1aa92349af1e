package arz.comone.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A person of a face group with its faces. lastOne marks the trailing "add" tile that the member
 * grid appends; it is never sent by the server.
 */
public class FacePersonSetBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private FacePersonBean person;
    private List<FaceSetBean> face_set;
    private boolean lastOne;

    public FacePersonBean getPerson() {
        return person;
    }

    public void setPerson(FacePersonBean person) {
        this.person = person;
    }

    public List<FaceSetBean> getFace_set() {
        return face_set;
    }

    public void setFace_set(List<FaceSetBean> face_set) {
        this.face_set = face_set;
    }

    public boolean isLastOne() {
        return lastOne;
    }

    public void setLastOne(boolean lastOne) {
        this.lastOne = lastOne;
    }

    @Override
    public String toString() {
        return "FacePersonSetBean{" +
                "person=" + person +
                ", face_set=" + face_set +
                ", lastOne=" + lastOne +
                '}';
    }
}
