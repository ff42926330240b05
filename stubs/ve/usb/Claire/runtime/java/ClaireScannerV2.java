// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/** The lexer DFA of a V2 parser; the same as ClaireScanner. */
public interface ClaireScannerV2 extends ClaireScanner {
}
