/*
 * Keeps an ordered run of ints in the first tam slots of an array whose length MAX grows by a
 * fixed step tamSegmento whenever an insertion finds it full, and never shrinks. Sequences start
 * from emptySeq; insertLeft, insertRight, removeLeft and removeRight change one in place, while
 * tail, front and concat build new sequences through emptySeq and repeated insertRight. head,
 * last, nth and seqSize read a sequence without changing it, and equal and subseq compare two by
 * their live elements. Contracts are written as Java assert statements, checked only when the JVM
 * runs with -ea, whose failure text is taken from msgs by index. The mutators also recheck the
 * representation invariant that ties tam, MAX, tamSegmento and the array length together.
 */
package ve.usb.util.tads;

import ve.usb.util.GclLib;

/** 
  * Secuencia de enteros almacenada en un arreglo que crece por segmentos.<br>
  * espec Seq
**/
public class Seq {
  
  /**
   * Growth step added to MAX each time an insertion finds the array full; it is fixed at creation,
   * and the invariant keeps MAX a multiple of it. All four fields are package-private, so code in
   * the same package can set them without any of these checks.
   */
  final int tamSegmento;
  /**
   * Capacity, kept equal to seq.length; it only ever rises, so removals never release space.
   */
  int MAX;
  /**
   * Backing array; only indexes 0..tam-1 are live, and later slots hold zeros from growth or
   * values left behind by removals.
   */
  int[] seq;
  /**
   * Number of live elements, kept within 0..MAX.
   */
  int tam;
  
  
  /**
   * Private, so the only way to get a Seq is emptySeq or the methods that call it; the array is
   * stored as passed, not copied.
   */
  private Seq(final int tamSegmento, final int MAX,
              final int[] seq, final int tam) {
    this.tamSegmento = tamSegmento;
    this.MAX = MAX;
    this.seq = seq;
    this.tam = tam;
    // Representation invariant: tam fits in the capacity, the step is positive and no larger than
    // MAX, and MAX is a whole number of steps. For example tamSegmento = 3 allows MAX of 3, 6 or 9
    // but not 4.
    assert 0 <= tam && tam <= MAX && 0 < tamSegmento && tamSegmento <= MAX &&
           GclLib.__eq(GclLib.__mod(MAX, tamSegmento), 0) &&
           GclLib.__eq(GclLib.__length(seq, 0), MAX) : msgs[0];
  }
  
	/** Crea una secuencia vac&iacute;a
     * @requires {tamInicial > 0}
     * @ensures {this.tam = 0 /\ this.MAX = tamInicial /\ 
                 this.tamSegmento = tamInicial}
  **/
  public static Seq emptySeq(final int tamInicial) {
    assert tamInicial > 0 : msgs[1];
    Seq _emptySeq;
	// Capacity and step are both tamInicial, so emptySeq(4) gives four zero slots and later growth
	// to 8, 12 and so on.
	_emptySeq = new Seq(tamInicial, tamInicial, new int[tamInicial], 0);
    assert GclLib.__eq(_emptySeq.tam, 0) && GclLib.__eq(_emptySeq.MAX, tamInicial) && GclLib.__eq(_emptySeq.tamSegmento, tamInicial) : msgs[2];
	return _emptySeq;
  }
  
  /** Inserta un entero por la izquierda.<br>
     Agrega un nuevo segmento si la secuencia est&aacute; llena.
     @param x N&uacute;mero entero.
     @ensures {(%forall i:1<=i<tam:seq[i] = seq'[i - 1]) /\ 
               seq[0] = x /\ tam = tam' + 1}
  **/
  public void insertLeft( final int x ) {
    // The old tam and a full copy of the array are kept so the postcondition can compare new
    // contents against old ones; the copy runs on every call, even with assertions off, costing
    // O(MAX).
    final int _ini_tam = this.tam;
    final int _ini_MAX = this.MAX;
    final int[] _ini_seq = new int[this.seq.length];
    for(int _k = 0; _k < this.seq.length; _k++) _ini_seq[_k] = this.seq[_k];
    // Grows only when full. For example with tamSegmento = 4, MAX = 4 and tam = 4, MAX becomes 8
    // and the four live values are copied into a new array whose other slots are zero.
    if (GclLib.__eq(this.tam, this.MAX)) {
      this.MAX += this.tamSegmento;
      int[] ampliada = new int[this.MAX];
      for (int i = 0; i < ampliada.length; i++) {
        ampliada[i] = i < this.tam ? this.seq[i] : 0;
      }
      this.seq = ampliada;
    } else {
      // Records that the branches cover every case: tam never exceeds MAX, so if it is not equal
      // it is smaller.
      assert this.tam < this.MAX : msgs[5];
    }
    this.tam++;
    // Builds a fresh array with x at index 0 and each old seq[i-1] at index i, so every insertLeft
    // costs O(MAX). The old slot MAX-1 is dropped, but it is never live because tam was below MAX
    // before the increment; for example [5,6] with MAX 4 becomes [9,5,6,...] after insertLeft(9).
    int[] desplazada = new int[this.MAX];
    for (int i = 0; i < desplazada.length; i++) {
      desplazada[i] = GclLib.__eq(i, 0) ? x : this.seq[i - 1];
    }
    this.seq = desplazada;
    boolean ___ = true;
    // Checks that each live element moved one place right compared with the snapshot.
    for (int i = 1, _N = this.tam; i < _N && ___; i++) {
      ___ = GclLib.__eq(this.seq[i], _ini_seq[i - 1]);
    }
    assert ___ && GclLib.__eq(this.seq[0], x) && GclLib.__eq(this.tam, _ini_tam + 1) : msgs[3];
    // The invariant still holds after growth because MAX increased by exactly one step.
    assert 0 <= this.tam && this.tam <= this.MAX && 0 < this.tamSegmento && this.tamSegmento <= this.MAX && GclLib.__eq(GclLib.__mod(this.MAX, this.tamSegmento), 0) && GclLib.__eq(GclLib.__length(this.seq, 0), this.MAX) : msgs[4]; 
    return;
  }

  
  /** Inserta un entero por la derecha.<br>
     Agrega un nuevo segmento si la secuencia est&aacute; llena y la inserci&oacute;n 
	 resulta posible.
     @param x N&uacute;mero entero.
     @ensures {(%forall i:0<=i<tam':seq[i] = seq'[i]) /\ 
               seq[tam'] = x /\ this.tam = tam' + 1}
  **/
  public void insertRight( final int x ) {
    final int _ini_tam = this.tam;
    final int _ini_MAX = this.MAX;
    final int[] _ini_seq = new int[this.seq.length];
    for(int _k = 0; _k < this.seq.length; _k++) _ini_seq[_k] = this.seq[_k];
    // Same growth rule as insertLeft.
    if (GclLib.__eq(this.tam, this.MAX)) {
      this.MAX += this.tamSegmento;
      int[] ampliada = new int[this.MAX];
      for (int i = 0; i < ampliada.length; i++) {
        ampliada[i] = i < this.tam ? this.seq[i] : 0;
      }
      this.seq = ampliada;
    } else {
      assert this.tam < this.MAX : msgs[8];
    }
    // After the growth step tam is below MAX, so this write stays in bounds; no shifting is done,
    // so apart from the snapshot and any growth copy the append is O(1).
    this.seq[this.tam] = x;
    this.tam++;
    boolean ___ = true;
    for (int i = 0, _N = _ini_tam; i < _N && ___; i++) {
      ___ = GclLib.__eq(this.seq[i], _ini_seq[i]);
    }
    assert ___ && GclLib.__eq(this.seq[_ini_tam], x) && GclLib.__eq(this.tam, _ini_tam + 1) : msgs[6];
    assert 0 <= this.tam && this.tam <= this.MAX && 0 < this.tamSegmento && this.tamSegmento <= this.MAX && GclLib.__eq(GclLib.__mod(this.MAX, this.tamSegmento), 0) && GclLib.__eq(GclLib.__length(this.seq, 0), this.MAX) : msgs[7]; 
    return;
  }

  
  /** Elimina el elemento situado en la posici&oacute;n m&aacute;s a la izquierda.
   @requires {tam > 0}
   @ensures {(%forall i:1<=i<tam':seq[i - 1] = seq'[i]) /\ tam = tam' - 1}
  **/
  public void removeLeft() {
    final int _ini_tam = this.tam;
    final int _ini_MAX = this.MAX;
    final int[] _ini_seq = new int[this.seq.length];
    for(int _k = 0; _k < this.seq.length; _k++) _ini_seq[_k] = this.seq[_k];
    
	// Precondition: removing from an empty sequence is rejected only when assertions are enabled.
	assert this.tam > 0 : msgs[9];
    // Shifts left one place: k runs from 1 to tam-1 copying seq[k] into seq[k-1], and cota is the
    // loop variant, which must strictly decrease. For example [4,7,8] becomes [7,8,8] with tam 2,
    // the old last value staying in slot 2.
    int k = 1;
    assert 1 <= k && k <= this.tam : msgs[12];
    while (k < this.tam) {
      int cota = this.tam - k;
      this.seq[k - 1] = this.seq[k];
      k++;
      assert 1 <= k && k <= this.tam && GclLib.__GT(cota, this.tam - k) : msgs[13];
    }
    // Only the count drops; MAX and the array length stay as they were.
    this.tam--;
    boolean ___ = true;
    for (int i = 1, _N = _ini_tam; i < _N && ___; i++) {
      ___ = GclLib.__eq(this.seq[i - 1], _ini_seq[i]);
    }
    assert ___ && GclLib.__eq(this.tam, _ini_tam - 1) : msgs[10];
    assert 0 <= this.tam && this.tam <= this.MAX && 0 < this.tamSegmento && this.tamSegmento <= this.MAX && GclLib.__eq(GclLib.__mod(this.MAX, this.tamSegmento), 0) && GclLib.__eq(GclLib.__length(this.seq, 0), this.MAX) : msgs[11]; 
    return;
  }
  
  
  /** Elimina el elemento situado en la posici&oacute;n m&aacute;s a la derecha.
   @requires {this.tam != 0}
   @ensures {(%forall i:0<=i<tam:seq[i] = seq'[i]) /\ tam = tam' - 1}
  **/
  public void removeRight() {
    final int _ini_tam = this.tam;
    final int _ini_MAX = this.MAX;
    final int[] _ini_seq = new int[this.seq.length];
    for(int _k = 0; _k < this.seq.length; _k++) _ini_seq[_k] = this.seq[_k];
    
	assert GclLib.__neq(this.tam, 0) : msgs[14];
    // Only the count drops: the removed value stays in its slot and the capacity is unchanged.
    this.tam--;
    boolean ___ = true;
    for (int i = 0, _N = this.tam; i < _N && ___; i++) {
      ___ = GclLib.__eq(this.seq[i], _ini_seq[i]);
    }
    assert ___ && GclLib.__eq(this.tam, _ini_tam - 1) : msgs[15];
    assert 0 <= this.tam && this.tam <= this.MAX && 0 < this.tamSegmento && this.tamSegmento <= this.MAX && GclLib.__eq(GclLib.__mod(this.MAX, this.tamSegmento), 0) && GclLib.__eq(GclLib.__length(this.seq, 0), this.MAX) : msgs[16]; 
    return;
  }
  
  
	/** Head, devuelve el primer elemento de la secuencia.
	 @requires {s.tam != 0}
	 @ensures {head = s.seq[0]}
	**/
	public static int head(final Seq s) {
	assert GclLib.__neq(s.tam, 0) : msgs[17];
    int _head;
	// The first element is always at index 0, since insertLeft and removeLeft shift the array
	// instead of moving a start index.
	_head = s.seq[0];
    assert GclLib.__eq(_head, s.seq[0]) : msgs[18];
	return _head;
	}

  /** Tail, copia la secuencia omitiendo el primer elemento
  @requires {s.tam != 0}
  @ensures {(%forall i:0<=i<tail.tam:tail.seq[i] = s.seq[i + 1]) /\ 
              tail.tam = s.tam - 1}
  **/
  public static Seq tail(final Seq s) {
    // Builds a new sequence, leaving s unchanged.
    assert GclLib.__neq(s.tam, 0) : msgs[19];
    Seq _tail;
	
	// The copy is sized to the exact result length, at least 1, and that size also becomes its
	// segment size. For example, s.tam = 5 gives emptySeq(4), and the four insertRight calls never
	// grow it; s.tam = 1 gives emptySeq(1).
	Seq sec = emptySeq(GclLib.__max(s.tam-1, 1));
	int k = 1;
	boolean ___ = true;
	for (int i= 0,_N= k - 1 ; i < _N && ___; i++) {
	___ =GclLib.__eq(sec.seq[i], s.seq[i + 1]);
	}
	assert ___ && 1 <= k && k<= s.tam : msgs[20];
	// Appends s.seq[k] for k from 1 to tam-1, so the result gets tam-1 elements in order; for
	// s.tam = 1 the loop never runs and the result is empty. The check loops restate that sec
	// already holds s.seq[1..k-1].
	while (k < s.tam)
	{
	int cota = s.tam - k;
	sec.insertRight(s.seq[k]);
	k++;
		boolean ___1 =true;
		for (int i= 0,_N= k - 1 ; i < _N && ___1; i++) {
			___1 = GclLib.__eq(sec.seq[i], s.seq[i + 1]);
		}
	assert ___1 && 1 <= k && k<= s.tam && GclLib.__GT(cota, s.tam - k) : msgs[21];
	}
	_tail = sec;
	boolean ___2 =true;
	for (int i= 0,_N= _tail.tam ; i < _N && ___2; i++) {
		___2 = GclLib.__eq(_tail.seq[i], s.seq[i + 1]);
	}
    assert ___2 && GclLib.__eq(_tail.tam, s.tam - 1) : msgs[22];
	return _tail;
  }


	/** Front, copia la secuencia omitiendo el &uacute;ltimo elemento
	@requires {s.tam != 0}
	@ensures {(%forall i:0<=i<front.tam:front.seq[i] = s.seq[i]) /\ 
              front.tam = s.tam - 1}
	**/
	public static Seq front(final Seq s) {
	// Builds a new sequence, leaving s unchanged.
	assert GclLib.__neq(s.tam, 0) : msgs[23];
    Seq _front;

	// Same sizing as tail: capacity and segment equal s.tam - 1 (at least 1), and elements
	// 0..s.tam-2 are copied.
	Seq sec = emptySeq(GclLib.__max(s.tam - 1, 1));
	int k = 0;
	boolean ___ = true;
	for (int i= 0,_N= k ; i < _N && ___; i++) {
	___ =GclLib.__eq(sec.seq[i], s.seq[i]);
	}
	assert ___ && 0 <= k && k < s.tam  : msgs[24];
	// Copies s.seq[0..tam-2] in order, omitting only the last live element; for s.tam = 1 the
	// result is empty.
	while (k < s.tam - 1)
	{
	int cota = s.tam - 1 - k;
	sec.insertRight(s.seq[k]);
	k++;
		boolean ___1 =true;
		for (int i= 0,_N= k ; i < _N && ___1; i++) {
			___1 = GclLib.__eq(sec.seq[i], s.seq[i]);
		}
	assert ___1 && 0 <= k && k < s.tam && GclLib.__GT(cota, s.tam - 1 - k) : msgs[25];
	}
	_front = sec;
	boolean ___2 =true;
	for (int i= 0,_N= _front.tam ; i < _N && ___2; i++) {
		___2 = GclLib.__eq(_front.seq[i], s.seq[i]);
	}
    assert ___2 && GclLib.__eq(_front.tam, s.tam -1) : msgs[26];
	return _front;
	}

	/** Last
	@requires {s.tam != 0}
	@ensures {last = s.seq[s.tam - 1]}
	**/
	public static int last(final Seq s) {
	assert GclLib.__neq(s.tam, 0) : msgs[27];
	int _last;
	// The last live element sits at tam-1, not at MAX-1.
	_last = s.seq[s.tam-1];
	assert GclLib.__eq(_last, s.seq[s.tam-1]) : msgs[28];
    return _last;
	}	

	/** Nth
     * @requires {0 <= n /\ n < s.tam}
     * @ensures {nth = s.seq[n]}
	**/
	public static int nth(final Seq s, int n) {
	assert 0 <= n && n < s.tam : msgs[29];
	int _nth;
	// Reads the array directly; the range check on n exists only as an assertion.
	_nth = s.seq[n];
	assert GclLib.__eq(_nth, s.seq[n]) : msgs[30];
    return _nth;
	}	

	/** Seq size
     * @ensures {seqSize = s.tam}
	**/
	public static int seqSize(final Seq s) {
	int _seqSize;
	// Reports the live count, not the capacity MAX.
	_seqSize = s.tam;
	assert GclLib.__eq(_seqSize, s.tam) : msgs[31];
    return _seqSize;
	}

	/** Subseq, subsecuencia
	**/
	public static boolean subseq(final Seq s1, final Seq s2) {
		// Returns true when the elements of s1 occur consecutively somewhere in s2. Every step
		// calls head(s1), which requires s1 to be non-empty. For example s1 = [2,3] and s2 =
		// [1,2,3] skip k = 0 because the heads differ, match at k = 1, and return true.
		int k = 0;
		boolean b= true;
		boolean sub= false;
		boolean ___ = false;
		// Check-only loop: it tests whether head(s1) occurs anywhere in s2, to state the loop
		// invariant.
		for (int i= 0,_N= s2.tam ; i < _N && !___; i++) {
		___ = GclLib.__eq(head(s1),s2.seq[i]);
		}
		assert (!sub || ___) && 0 <= k && k <= s2.tam : msgs[32];
		while (k < s2.tam && b && !sub) {
			int cota = s2.tam - k;
			// b turns false once s1 no longer fits in the rest of s2, which ends the scan, and so
			// does the first full match. For example, with s1.tam = 3 and s2.tam = 5, b holds for
			// k = 0..2 and fails at k = 3.
			b= s1.tam <= s2.tam-k;
			// A match is attempted only where the head agrees and s1 still fits, so the index j +
			// k below stays within the live part of s2.
			if(GclLib.__eq(head(s1),s2.seq[k]) && b){
				int j = 1;
				sub = true;
				boolean ___2 = true;
				for (int p = 1, _N = j; p < _N && ___2; p++) {
					___2 = GclLib.__eq(s1.seq[p], s2.seq[p + k]);
				}
				assert GclLib.__eq(sub, ___2) : msgs[34];
				// Compares s1.seq[j] with s2.seq[j+k] from j = 1 and stops at the first mismatch;
				// sub is still true only if all of s1 matched, which also ends the outer loop,
				// otherwise the scan goes on at the next k.
				while (j < s1.tam && sub) {
					int cotaJ = s1.tam - j;
					sub = GclLib.__eq(s1.seq[j], s2.seq[j + k]);
					j++;
					boolean ___3 = true;
					for (int p = 1, _N = j; p < _N && ___3; p++) {
						___3 = GclLib.__eq(s1.seq[p], s2.seq[p + k]);
					}
					assert GclLib.__eq(sub, ___3) && GclLib.__GT(cotaJ, s1.tam - j) : msgs[35];
				}
			 } else {
				assert GclLib.__neq(head(s1),s2.seq[k]) || !b : msgs[36];
			 }
			 k++;
			 boolean ___4 = false;
			for (int i= 0,_N= s2.tam ; i < _N && !___4; i++) {
			___4 = GclLib.__eq(head(s1),s2.seq[i]);
			}
			assert (!sub || ___4) && 0 <= k && k <= s2.tam && GclLib.__GT(cota, s2.tam - k) : msgs[33];
		}
		boolean _subseq;
		_subseq = sub;
		// Brute-force recomputation of the result over every start index, used only to assert that
		// the loop's answer agrees with it.
		boolean ___5 = false;
		for (int i= 0,_N= s2.tam ; i < _N && !___5; i++) {
			boolean ___6 = s1.tam <= s2.tam - i;
			for (int j = 1, _N2 = s1.tam; j < _N2 && ___6; j++) {
			___6 = GclLib.__eq(s1.seq[j], s2.seq[i + j]);
			}
			___5 = GclLib.__eq(head(s1), s2.seq[i])&& s1.tam <= s2.tam - i && ___6;
		}
		assert GclLib.__eq(_subseq, ___5) : msgs[37];
		return _subseq;
	}

	/** Equal, compara el tama&ntilde;o y los elementos de ambas secuencias
	**/
	public static boolean equal(final Seq s1, final Seq s2) {
		// Unlike equals, compares only the size and the live elements, ignoring capacity, step and
		// leftover slots. For example [1,2] against [1,3] sets b false at k = 1 and returns false,
		// and two empty sequences return true.
		int k = 0;
		boolean b = GclLib.__eq(s1.tam, s2.tam);
		boolean ___ = GclLib.__eq(s1.tam, s2.tam);
		for (int i= 0,_N= k ; i < _N && ___; i++) {
			___ = GclLib.__eq(s1.seq[i], s2.seq[i]);
		}
		assert GclLib.__eq(b,___ && 0 <= k && k<=s1.tam) : msgs[38];
		while (k < s1.tam && b) {
			int cota = s1.tam - k;
			b= GclLib.__eq(s1.seq[k],s2.seq[k]);
			k++;
			boolean ___2 = GclLib.__eq(s1.tam, s2.tam);
			for (int i = 0, _N = k; i < _N && ___2; i++) {
			___2 = GclLib.__eq(s1.seq[i], s2.seq[i]);
			}
			assert GclLib.__eq(b,___2 && 0 <= k && k<=s1.tam) && GclLib.__GT(cota, s1.tam - k) : msgs[39];
		}
		boolean _equal;
		_equal = b;
		boolean ___3 = GclLib.__eq(s1.tam, s2.tam);
		for (int i = 0, _N = s1.tam; i < _N && ___3; i++) {
			___3 = GclLib.__eq(s1.seq[i], s2.seq[i]);
		}
		assert GclLib.__eq(_equal, GclLib.__eq(s1.tam, s2.tam) && ___3) : msgs[40];
		return _equal;
	}

	/** Concat,
	@ensures{(%forall i:0<=i<s1.tam:concat.seq[i] = s1.seq[i]) /\ 
              (%forall i:0<=i<s2.tam:concat.seq[s1.tam + i] = s2.seq[i]) /\
              concat.tam = s1.tam + s2.tam }
	**/
	public static Seq concat(final Seq s1, final Seq s2) {
		Seq res;
		// Capacity s1.tam plus the larger of s2.tam and s1's step is at least s1.tam + s2.tam, so
		// no insertRight below has to grow the array; taking the step keeps the size positive when
		// both inputs are empty. For example s1.tam = 3, s2.tam = 2 and step 4 give emptySeq(7).
		res = emptySeq(s1.tam + GclLib.__max(s2.tam,s1.tamSegmento));
		int k = 0;
		boolean ___ = true;
		for (int i= 0,_N= k ; i < _N && ___; i++) {
			___ = GclLib.__eq(res.seq[i], s1.seq[i]);
		}
		assert ___ && 0 <= k && k <= s1.tam : msgs[41];
		// Copies s1 first so that s2's elements land at offsets s1.tam and later.
		while (k < s1.tam) {
			int cota = s1.tam - k;
			res.insertRight(s1.seq[k]);
			k ++;
			boolean ___2 = true;
			for (int i = 0, _N = k; i < _N && ___2; i++) {
			___2 = GclLib.__eq(res.seq[i], s1.seq[i]);
			}
			assert ___2 && 0 <= k && k<=s1.tam && GclLib.__GT(cota, s1.tam - k) : msgs[42];
		}
		k = 0;
		boolean ___3 = true;
		for (int i= 0,_N= k ; i < _N && ___3; i++) {
			___3 = GclLib.__eq(res.seq[i + s1.tam], s2.seq[i]);
		}
		assert ___3 && 0 <= k && k <= s2.tam : msgs[43];
		// Appends s2 after s1; the check loop reads the result at index i + s1.tam to confirm the
		// placement.
		while (k < s2.tam) {
			int cota = s2.tam - k;
			res.insertRight(s2.seq[k]);
			k ++;
			boolean ___4 = true;
			for (int i = 0, _N = k; i < _N && ___4; i++) {
			___4 = GclLib.__eq(res.seq[i + s1.tam], s2.seq[i]);
			}
			assert ___4 && 0 <= k && k<=s2.tam && GclLib.__GT(cota, s2.tam - k) : msgs[44];
		}
		Seq _concat;
		_concat = res;
		boolean ___5 = true;
		for (int i= 0,_N= s1.tam ; i < _N && ___5; i++) {
			___5 = GclLib.__eq(_concat.seq[i], s1.seq[i]);
		}
		boolean ___6 = true;
		for (int i= 0,_N= s2.tam ;i< _N && ___6; i++) {
			___6 = GclLib.__eq(_concat.seq[s1.tam + i], s2.seq[i]);
		}
		assert ___5 && ___6 
          && GclLib.__eq(_concat.tam, s1.tam + s2.tam) : msgs[45];
		return _concat;
	}


  @Override
  public boolean equals( final Object o ) {
    // Structural equality: step, capacity, the whole array and the count must all match. Because
    // removals leave old values in the array, two sequences with the same live elements can differ
    // here while equal returns true.
    if ( o == null || !(o instanceof Seq) ) return false;
    final Seq other = (Seq)o;
    if (this.tamSegmento != other.tamSegmento) return false;
    if (this.MAX != other.MAX) return false;
    // The arrays are compared element by element, over their whole length.
    if (!GclLib.__eq(this.seq, other.seq)) return false;
    if (this.tam != other.tam) return false;
    return true;
  }
              
  
  @Override
  public String toString () {
    // Prints step, capacity, the whole array including slots past tam, and the count.
    final String res = "Seq(" + this.tamSegmento + ", " + this.MAX + ", " + GclLib.arrayToString( this.seq ) + ", " + this.tam + ")";
    return res;
  }
  

  /**
   * Runs _Seq; if an assertion fails, prints its message and waits for a line of input before
   * exiting. Other exceptions print a stack trace.
   */
  public static void main(String[] args) {
    try {
      _Seq(); 
    } catch (java.lang.AssertionError ae) {
      System.out.println(ae.getMessage());
      System.out.print("Escriba una línea para terminar :");
      try {
        System.in.read();
      } catch (Exception __eje) {
        
      } 
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The process exits with status 0 on every path, including after a failed assertion.
      System.exit( 0 );
    }
  }
  
  
  /**
   * Failure texts for the asserts above, picked by index, so each assert's index must stay paired
   * with the text that describes its condition.
   */
  private static final String[] msgs = {
    "En la línea 33, \nel invariante de representaci\ufffdn ((0 <= tam /\\ tam <= MAX) /\\ (0 < tamSegmento /\\ tamSegmento <= MAX) /\\ MAX mod tamSegmento = 0 /\\ length(seq,0) = MAX) \nno se cumple.",
    "En la línea 37, \nla precondici\ufffdn {tamInicial > 0} \nno se cumple.",
    "En la línea 40, \nla postcondici\ufffdn {emptySeq.tam = 0 /\\ emptySeq.MAX = tamInicial /\\ emptySeq.tamSegmento = tamInicial} \nno se cumple.",
    "En la línea 43, \nla postcondici\ufffdn {(%forall i:1<=i<tam:seq[i] = seq'[i - 1]) /\\ seq[0] = x /\\ tam = tam' + 1} \nno se cumple.",
    "En la línea 33, \nel invariante de representaci\ufffdn ((0 <= tam /\\ tam <= MAX) /\\ (0 < tamSegmento /\\ tamSegmento <= MAX) /\\ MAX mod tamSegmento = 0 /\\ length(seq,0) = MAX) \nno se cumple.",
    "En la línea 48, los guardias son incompletos.",
    "En la línea 58, \nla postcondici\ufffdn {(%forall i:0<=i<tam':seq[i] = seq'[i]) /\\ seq[tam'] = x /\\ tam = tam' + 1} \nno se cumple.",
    "En la línea 33, \nel invariante de representaci\ufffdn ((0 <= tam /\\ tam <= MAX) /\\ (0 < tamSegmento /\\ tamSegmento <= MAX) /\\ MAX mod tamSegmento = 0 /\\ length(seq,0) = MAX) \nno se cumple.",
    "En la línea 63, los guardias son incompletos.",
    "En la línea 73, \nla precondici\ufffdn {tam > 0} \nno se cumple.",
    "En la línea 73, \nla postcondici\ufffdn {(%forall i:1<=i<tam':seq[i - 1] = seq'[i]) /\\ tam = tam' - 1} \nno se cumple.",
    "En la línea 33, \nel invariante de representaci\ufffdn ((0 <= tam /\\ tam <= MAX) /\\ (0 < tamSegmento /\\ tamSegmento <= MAX) /\\ MAX mod tamSegmento = 0 /\\ length(seq,0) = MAX) \nno se cumple.",
    "En la línea 80, \nel invariante 1 <= k /\\ k <= tam \nno se cumple.",
    "En la línea 80, \ninvariante 1 <= k /\\ k <= tam,\no cota tam - k decreciente\nno se cumple.",
    "En la línea 90, \nla precondici\ufffdn {tam != 0} \nno se cumple.",
    "En la línea 90, \nla postcondici\ufffdn {(%forall i:0<=i<tam:seq[i] = seq'[i]) /\\ tam = tam' - 1} \nno se cumple.",
    "En la línea 33, \nel invariante de representaci\ufffdn ((0 <= tam /\\ tam <= MAX) /\\ (0 < tamSegmento /\\ tamSegmento <= MAX) /\\ MAX mod tamSegmento = 0 /\\ length(seq,0) = MAX) \nno se cumple.",
    "En la línea 99, \nla precondici\ufffdn {s.tam != 0} \nno se cumple.",
    "En la línea 104, \nla postcondici\ufffdn {head = s.seq[0]} \nno se cumple.",
    "En la línea 109, \nla precondici\ufffdn {s.tam != 0} \nno se cumple.",
    "En la línea 117, \nel invariante (%forall i:0<=i<k - 1:sec.seq[i] = s.seq[i + 1]) /\\ 1 <= k /\\ k <= s.tam \nno se cumple.",
    "En la línea 117, \ninvariante (%forall i:0<=i<k - 1:sec.seq[i] = s.seq[i + 1]) /\\ 1 <= k /\\ k <= s.tam,\no cota s.tam - k decreciente\nno se cumple.",
    "En la línea 124, \nla postcondici\ufffdn {(%forall i:0<=i<tail.tam:tail.seq[i] = s.seq[i + 1]) /\\ tail.tam = s.tam - 1} \nno se cumple.",
    "En la línea 129, \nla precondici\ufffdn {s.tam != 0} \nno se cumple.",
    "En la línea 137, \nel invariante (%forall i:0<=i<k:sec.seq[i] = s.seq[i]) /\\ 0 <= k /\\ k < s.tam \nno se cumple.",
    "En la línea 137, \ninvariante (%forall i:0<=i<k:sec.seq[i] = s.seq[i]) /\\ 0 <= k /\\ k < s.tam,\no cota s.tam - 1 - k decreciente\nno se cumple.",
    "En la línea 144, \nla postcondici\ufffdn {(%forall i:0<=i<front.tam:front.seq[i] = s.seq[i]) /\\ front.tam = s.tam - 1} \nno se cumple.",
    "En la línea 149, \nla precondici\ufffdn {s.tam != 0} \nno se cumple.",
    "En la línea 152, \nla postcondici\ufffdn {last = s.seq[s.tam - 1]} \nno se cumple.",
    "En la línea 155, \nla precondici\ufffdn {0 <= n /\\ n < s.tam} \nno se cumple.",
    "En la línea 158, \nla postcondici\ufffdn {nth = s.seq[n]} \nno se cumple.",
    "En la línea 162, \nla postcondici\ufffdn {seqSize = s.tam} \nno se cumple.",
    "En la línea 173, \nel invariante (sub ==> (%exists i:0<=i<s2.tam:head(s1) = s2.seq[i])) /\\ 0 <= k /\\ k <= s2.tam \nno se cumple.",
    "En la línea 173, \ninvariante (sub ==> (%exists i:0<=i<s2.tam:head(s1) = s2.seq[i])) /\\ 0 <= k /\\ k <= s2.tam,\no cota s2.tam - k decreciente\nno se cumple.",
    "En la línea 180, \nel invariante sub == (%forall p:1<=p<j:s1.seq[p] = s2.seq[p + k]) \nno se cumple.",
    "En la línea 180, \ninvariante sub == (%forall p:1<=p<j:s1.seq[p] = s2.seq[p + k]),\no cota s1.tam - j decreciente\nno se cumple.",
    "En la línea 177, los guardias son incompletos.",
    "En la línea 191, \nla postcondici\ufffdn {subseq == (%exists i:0<=i<s2.tam:head(s1) = s2.seq[i] /\\ s1.tam <= s2.tam - i /\\ (%forall j:1<=j<s1.tam:s1.seq[j] = s2.seq[i + j]))} \nno se cumple.",
    "En la línea 203, \nel invariante b == s1.tam = s2.tam /\\ (%forall i:0<=i<k:s1.seq[i] = s2.seq[i]) /\\ 0 <= k /\\ k <= s1.tam \nno se cumple.",
    "En la línea 203, \ninvariante b == s1.tam = s2.tam /\\ (%forall i:0<=i<k:s1.seq[i] = s2.seq[i]) /\\ 0 <= k /\\ k <= s1.tam,\no cota s1.tam - k decreciente\nno se cumple.",
    "En la línea 210, \nla postcondici\ufffdn {equal == s1.tam = s2.tam /\\ (%forall i:0<=i<s1.tam:s1.seq[i] = s2.seq[i])} \nno se cumple.",
    "En la línea 222, \nel invariante (%forall i:0<=i<k:res.seq[i] = s1.seq[i]) /\\ 0 <= k /\\ k <= s1.tam \nno se cumple.",
    "En la línea 222, \ninvariante (%forall i:0<=i<k:res.seq[i] = s1.seq[i]) /\\ 0 <= k /\\ k <= s1.tam,\no cota s1.tam - k decreciente\nno se cumple.",
    "En la línea 229, \nel invariante (%forall i:0<=i<k:res.seq[i + s1.tam] = s2.seq[i]) /\\ 0 <= k /\\ k <= s2.tam \nno se cumple.",
    "En la línea 229, \ninvariante (%forall i:0<=i<k:res.seq[i + s1.tam] = s2.seq[i]) /\\ 0 <= k /\\ k <= s2.tam,\no cota s2.tam - k decreciente\nno se cumple.",
    "En la línea 236, \nla postcondici\ufffdn {(%forall i:0<=i<s1.tam:concat.seq[i] = s1.seq[i]) /\\ (%forall i:0<=i<s2.tam:concat.seq[s1.tam + i] = s2.seq[i]) /\\ concat.tam = s1.tam + s2.tam} \nno se cumple."
  };
  
  /**
   * Called by main; its body is empty, so main exits at once.
   */
  public static void _Seq() {
  }
  
} // Seq
