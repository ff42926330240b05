package ve.usb.gcl.exp;

/**Excepcion que se lanza cuando una expresion es la identidad en ciertos
 * pasos de la verificacion o compilación.
 */
public class IdentityException extends Exception 
{
    /**Instancia compartida de IdentityException
     */
    public static final IdentityException I = new IdentityException();

    /**Construye un objeto de tipo IdentityException 
     */
    public IdentityException()
        { super(); }

    /**Construye un objeto de tipo IdentityException
     * @param s Mensaje de error
     */
    public IdentityException(String s)
        { super(s); }
}
