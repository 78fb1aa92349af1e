/*
 * Serializable holder for a list of CloudMealBean meal sets, with a getter, a setter and a
 * toString that prints the list.
 */
package arz.comone.ui.cloud;

import arz.comone.beans.CloudMealBean;

import java.io.Serializable;
import java.util.List;

public class MealSetBean implements Serializable {
    /**
     * The fixed version keeps the serialized form readable across builds.
     */
    private static final long serialVersionUID = 1L;
    private List<CloudMealBean> mealset;

    public List<CloudMealBean> getMealset() {
        return mealset;
    }

    public void setMealset(List<CloudMealBean> mealset) {
        this.mealset = mealset;
    }

    @Override
    public String toString() {
        return "MealSetBean{" +
                ", mealset=" + mealset +
                '}';
    }
}
