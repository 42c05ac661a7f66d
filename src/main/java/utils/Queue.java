/*
 * A FIFO queue built on a sorted set: push tags each element with a rank one above the highest,
 * and pop removes the lowest rank.
 */
package utils;

import java.math.BigInteger;
import java.util.TreeSet;

public class Queue extends TreeSet
{

    public void push (Object o)
    {
	// An empty queue restarts at rank 0; pop on an empty queue throws NoSuchElementException from
	// first.
	BigInteger rank = BigInteger.ZERO;
	if (!isEmpty())
	{
	    BigInteger lastRank = (BigInteger) ((Pair) last()).car();
	    rank = lastRank.add(BigInteger.ONE);
	}
	add(new Pair(rank, o));
    }

    public Object pop ()
    {
	Object first = first();
	remove(first);
	return ((Pair) first).cdr();
    }

    public Queue ()
    { super(new QComparator()); }
}
