// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

import java.io.Reader;

/** The lexer's input for the V2 parsers; the same as ClaireReader. */
public class ClaireReaderV2 extends ClaireReader {

    public ClaireReaderV2(Reader in) {
        super(in);
    }
}
