package arz.comone.p2pcry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a device reply bean with its place in the binary reply. Fields are laid out one
 * after another in ascending seq order, each taking length bytes; numbers are little endian, a
 * String field is a zero-padded UTF-8 text of length bytes. CameraItem fills the bean from the
 * reply bytes that follow the command id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface P2PMsgProtocolAnnotation {
    /** Size of the field in bytes (1, 2, 4 or 8 for numbers; any size for a String). */
    int length();

    /** Position of the field in the reply, counted from 1. */
    int seq();
}
