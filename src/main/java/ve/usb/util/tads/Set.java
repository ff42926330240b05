/*
 * Declares a set contract offering only element insertion and removal.
 */
package ve.usb.util.tads;

public interface Set {
    void insert(Object element);
    void remove(Object element);
}
