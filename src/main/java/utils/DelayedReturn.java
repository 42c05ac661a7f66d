/*
 * Holds a result that arrives later: each nested class accepts in send only its matching wrapper
 * type, stores it, marks itself done and notifies observers with the value. A value of any other
 * type is dropped, and done stays false. get unboxes the stored object, so it needs done to be
 * true first, or it throws NullPointerException on the null.
 */
package utils;

import java.util.Observable;

public abstract class DelayedReturn extends Observable
{

    public abstract void send (Object ret);

    public abstract boolean done ();

    /**
     * The nested names hide the java.lang types, which is why the code writes those types out in
     * full.
     */
    public static class Boolean extends DelayedReturn
    {

	Object retObj;
	boolean retDone;

	public void send (Object rno)
	{
	    if (rno instanceof java.lang.Boolean)
	    { subsend(rno); }
	}

	private void subsend (Object rno)
	{
	    retObj = rno;
	    retDone = true;

	    // Observable notifies nobody unless it is marked changed first; a later send overwrites
	    // the value and notifies again.
	    setChanged();
	    notifyObservers(rno);
	}

	public boolean done ()
	{
	    return retDone;
	}

	public boolean get ()
	{
	    return ((java.lang.Boolean) retObj).booleanValue();
	}

	private void initFields ()
	{
	    retObj = null;
	    retDone = false;
	}

	public Boolean ()
	{ initFields(); }
    }

    public static class Integer extends DelayedReturn
    {

	Object retObj;
	boolean retDone;

	public void send (Object rno)
	{
	    if (rno instanceof java.lang.Integer)
	    { subsend(rno); }
	}

	private void subsend (Object rno)
	{
	    retObj = rno;
	    retDone = true;

	    setChanged();
	    notifyObservers(rno);
	}

	public boolean done ()
	{
	    return retDone;
	}

	public int get ()
	{
	    return ((java.lang.Integer) retObj).intValue();
	}

	private void initFields ()
	{
	    retObj = null;
	    retDone = false;
	}

	public Integer ()
	{ initFields(); }
    }

    public static class Double extends DelayedReturn
    {

	Object retObj;
	boolean retDone;

	public void send (Object rno)
	{
	    if (rno instanceof java.lang.Double)
	    { subsend(rno); }
	}

	private void subsend (Object rno)
	{
	    retObj = rno;
	    retDone = true;

	    setChanged();
	    notifyObservers(rno);
	}

	public boolean done ()
	{
	    return retDone;
	}

	public double get ()
	{
	    return ((java.lang.Double) retObj).doubleValue();
	}

	private void initFields ()
	{
	    retObj = null;
	    retDone = false;
	}

	public Double ()
	{ initFields(); }
    }
}
