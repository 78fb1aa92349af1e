/*
 * Mutable value for one video definition level (one of the three type constants) plus its pixel
 * width and height; getLeCloudDefinitions builds the fixed set of levels.
 */
package arz.comone.player;

import java.util.ArrayList;
import java.util.List;

public class Definition {

    public static final int DEFINITION_SD = 0;
    public static final int DEFINITION_HD = 1;
    public static final int DEFINITION_FD = 2;

    /**
     * New objects default to DEFINITION_SD, with width and height 0.
     */
    private int type = DEFINITION_SD;
    private int width;
    private int height;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns a new list on each call, in the order SD, HD, FD. Width and height stay 0, so
     * callers that size images from them must set both first.
     */
    public static List<Definition> getLeCloudDefinitions() {
        List<Definition> leCloudDefinitions = new ArrayList<>();
        Definition sd = new Definition();
        sd.setType(DEFINITION_SD);

        Definition hd = new Definition();
        hd.setType(DEFINITION_HD);

        Definition fd = new Definition();
        fd.setType(DEFINITION_FD);

        leCloudDefinitions.add(sd);
        leCloudDefinitions.add(hd);
        leCloudDefinitions.add(fd);
        return leCloudDefinitions;
    }

    @Override
    public String toString() {
        return "Definition{" +
                "type=" + type +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
