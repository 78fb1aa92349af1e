/*
 * A single text field with plain accessors; it is null until set, and toString wraps it in quotes,
 * so null shows as 'null'.
 */
package arz.comone.beans;

import java.io.Serializable;

/**
 * One face picture of a person.
 */
public class FaceSetBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String face_url;

    public String getFace_url() {
        return face_url;
    }

    public void setFace_url(String face_url) {
        this.face_url = face_url;
    }

    @Override
    public String toString() {
        return "FaceSetBean{" +
                "face_url='" + face_url + '\'' +
                '}';
    }
}
