/*
 * Interns names: GetSymbol returns the single Symbol per string from a shared synchronized table,
 * so == compares them. equals matches a Symbol by identity or a String by its text.
 */
package utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Symbol
{

    static Map symtable;
    static boolean initialized = false;

    /**
     * Runs under GetSymbol's lock and creates the table only once.
     */
    static void init ()
    {
	if (initialized) return;

	symtable = Collections.synchronizedMap(new HashMap());

	initialized = true;
    }

    public int hashCode ()
    { return name.hashCode(); }

    public String toString ()
    { return name; }

    public boolean equals (Object o)
    {
	if (o instanceof Symbol)
	{ return (o == this); }
	if (o instanceof String)
	{ return (name.equals(o)); }
	return false;
    }

    public static synchronized Symbol GetSymbol (String s)
    {
	init();

	if (symtable.containsKey(s))
	{ return (Symbol) symtable.get(s); }

	return new Symbol(s);
    }

    private String name;

    private Symbol (String s)
    {
	name = s;
	// Registering here is what lets later lookups return this same instance.
	symtable.put(s, this);
    }
}
