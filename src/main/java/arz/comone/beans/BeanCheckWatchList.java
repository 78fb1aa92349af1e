/*
 * Wraps one viewer list behind a getter and setter that hand the same list reference in and out;
 * it is null until set, so callers check before iterating.
 */
package arz.comone.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Who is watching a device's live stream, as answered by Device!WSReport.
 */
public class BeanCheckWatchList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BeanCustomer> customers;

    public List<BeanCustomer> getCustomers() {
        return customers;
    }

    public void setCustomers(List<BeanCustomer> customers) {
        this.customers = customers;
    }

    @Override
    public String toString() {
        return "BeanCheckWatchList{" +
                "customers=" + customers +
                '}';
    }
}
