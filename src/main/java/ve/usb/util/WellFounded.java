package ve.usb.util;

/**
 * <p>El siguiente predicado representa un conjunto bien fundado de valores. El
 * mismo es acotado superiormente y se define de acuerdo al contenido
 * <code>other</code>.</p>
 */
public interface WellFounded {

  /**
   * @param other cantidad del conjunto bien fundado
   * @return true si contiene a <code>other</code> caso contrario es false
   */
  public boolean contains(WellFounded other);

}
