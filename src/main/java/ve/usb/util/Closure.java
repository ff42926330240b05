/*
 * Maps each key to a set of values and can close that relation transitively by treating values as
 * keys for further lookups. Entries are created by add, by get or up front by the keyed
 * constructor. transitivelyClose repeatedly merges each set's second-step values into it until a
 * pass adds nothing.
 */
package ve.usb.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Closure<K, V> {

   public Closure() {
   }

   /**
    * Pre-creates empty sets so these keys appear in keySet even without values.
    */
   public Closure(Set<K> keys) {
      this();

      Iterator<K> i = keys.iterator();
      while (i.hasNext()) {
         map.put(i.next(), new HashSet<V>());
      }
   }

   public void add(K key, V value) {
      Set<V> s = map.get(key);

      if (s == null) {
         s = new HashSet<V>();
         map.put(key, s);
      }

      s.add(value);
   }

   /**
    * Returns the stored set itself, creating one for an unknown key, so a lookup also adds the
    * key.
    */
   public Set<V> get(K key) {
      Set<V> s = map.get(key);

      if (s == null) {
         s = new HashSet<V>();
         map.put(key, s);
      }

      return s;
   }

   public void transitivelyClose() {
      boolean hasChanged = false;

      do {
         hasChanged = false;
         Iterator<Set<V>> i = map.values().iterator();
         while (i.hasNext()) {
            Set<V> s = i.next();

            if (s != null) {
               // New values are gathered in sC because adding to s while iterating it would break
               // the iterator; with a:{b} and b:{c}, one pass gives a:{b,c} and the next finds
               // nothing.
               Set<V> sC = new HashSet<V>();
               Iterator<V> j = s.iterator();
               while (j.hasNext()) {
                  V o = j.next();
                  if (o != null) {
                     Set<V> so = map.get(o);
                     if (so != null) {
                        Iterator<V> k = so.iterator();
                        while (k.hasNext()) {
                           V o2 = k.next();
                           if (o2 != null &&
                                 !s.contains(o2) &&
                                 !sC.contains(o2)) {
                              sC.add(o2);
                              hasChanged = true;
                           }
                        }
                     }
                  }
               }
               if (hasChanged) s.addAll(sC);
            }
         }
      } while (hasChanged);
   }

   public Set<K> keySet() {
      return map.keySet();
   }

   public String toString() {
      StringBuffer buff = new StringBuffer();

      // Copying into TreeSets sorts the output, so keys and values must be mutually comparable.
      Iterator<K> i = (new TreeSet<K>(map.keySet())).iterator();
      while (i.hasNext()) {
         K o = i.next();
         buff.append(o).append(":{");
         Iterator<V> j = (new TreeSet<V>(map.get(o))).iterator();
         while (j.hasNext()) {
            buff.append(j.next()).append(' ');
         }
         buff.append("} ");
      }

      return buff.toString();
   }

   protected final Map<K, Set<V>> map = new HashMap<K, Set<V>>();

}
