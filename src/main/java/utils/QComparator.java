/*
 * Orders Pairs by their BigInteger car alone, ignoring cdr; Queue relies on this ordering.
 */
package utils;

import java.math.BigInteger;
import java.util.Comparator;

class QComparator implements Comparator
 {

     public int compare (Object o1, Object o2)
     {
         return ((BigInteger) ((Pair) o1).car()).
             compareTo((BigInteger) ((Pair) o2).car());
     }

     public boolean equals (Object obj)
     {
         return (obj instanceof QComparator);
     }
 }
