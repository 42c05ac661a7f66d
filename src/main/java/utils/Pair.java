/*
 * A two-slot cell read through car and cdr, with no setters; toString prints null slots as "#f".
 * equals and hashCode need both slots non-null.
 */
package utils;

public class Pair
{

    Object cardata;
    Object cdrdata;

    public Object car ()
    { return cardata; }

    public Object cdr ()
    { return cdrdata; }

    public String toString ()
    {
	String carstr;
	if (cardata != null)
	{ carstr = cardata.toString(); }
	else
	{ carstr = "#f"; }

	String cdrstr;
	if (cdrdata != null)
	{ cdrstr = cdrdata.toString(); }
	else
	{ cdrstr = "#f"; }

	return "("+carstr+" . "+cdrstr+')';
    }

    public boolean equals (Object p)
    {
	return (p instanceof Pair) &&
	    cardata.equals(((Pair) p).cardata) &&
	    cdrdata.equals(((Pair) p).cdrdata);
    }

    public int hashCode ()
    { return cardata.hashCode()+cdrdata.hashCode(); }

    public Object clone ()
    { return new Pair(cardata, cdrdata); }

    public Pair (Object car, Object cdr)
    { super(); cardata = car; cdrdata = cdr; }
}
