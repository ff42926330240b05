// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/** A symbol carrying a value: the text of a token, or what a semantic action built. */
public class ObjectSymbol extends Symbol {

    private final Object value;

    public ObjectSymbol(Object value) {
        this.value = value;
    }

    @Override
    public Object ObjectValue() {
        return value;
    }
}
