package arz.comone.beans;

import java.io.Serializable;

/**
 * Answer to adding a face to a person or deleting a person: the person and the face picture.
 */
public class FaceAddFaceDetectBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String person_id;
    private String face_url;

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public String getFace_url() {
        return face_url;
    }

    public void setFace_url(String face_url) {
        this.face_url = face_url;
    }

    @Override
    public String toString() {
        return "FaceAddFaceDetectBean{" +
                "person_id='" + person_id + '\'' +
                ", face_url='" + face_url + '\'' +
                '}';
    }
}
