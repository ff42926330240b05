// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/** The value of a rule without a semantic action: null. */
public class DefaultValueSymbol extends Symbol {

    @Override
    public Object ObjectValue() {
        return null;
    }
}
